/*
 * Pair of style references for the normal and highlighted states, both nullable.
 */
package pl.melsavo.app.model.pojo.parking

data class StyleMapHash(
    val normal: String? = null,
    val highlight: String? = null
)
