/*
 * Top-level parking area collection: a nullable list of possibly null features plus a type string.
 */
package pl.melsavo.app.model.pojo.parking

data class GeoData(
    val features: List<FeaturesItem?>? = null,
    val type: String? = null
)
