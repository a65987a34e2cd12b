package pl.melsavo.app.view.payu.util

/**
 * State of a PayU card request, carried by Resource.
 */
enum class Status {
    RUNNING,
    SUCCESS,
    FAILED
}
