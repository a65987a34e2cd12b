/*
 * Shape of a feature; coordinates nest three lists deep, with null allowed at the middle level.
 */
package pl.melsavo.app.model.pojo.parking

data class Geometry(
    val coordinates: List<List<List<Double>>?>? = null,
    val type: String? = null
)
