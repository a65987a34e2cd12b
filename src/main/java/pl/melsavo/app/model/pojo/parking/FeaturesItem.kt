/*
 * Holds one GeoJSON-shaped feature with its geometry, type string and display properties, all
 * optional.
 */
package pl.melsavo.app.model.pojo.parking

data class FeaturesItem(
    val geometry: Geometry? = null,
    val type: String? = null,
    val properties: Properties? = null
)
