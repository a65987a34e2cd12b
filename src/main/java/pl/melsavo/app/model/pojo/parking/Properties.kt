/*
 * Style and area attributes of one parking feature, with every field nullable and defaulting to
 * null, so any subset may be given.
 */
package pl.melsavo.app.model.pojo.parking

data class Properties(
    val strokeOpacity: Int? = null,
    val styleMapHash: StyleMapHash? = null,
    val city: String? = null,
    val subarea: String? = null,
    val styleHash: String? = null,
    val styleUrl: String? = null,
    val strokeWidth: Double? = null,
    val fill: String? = null,
    val stroke: String? = null,
    val fillOpacity: Double? = null
)
