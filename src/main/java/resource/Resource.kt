package resource

import pl.melsavo.app.view.payu.util.Status

/**
 * The outcome of one request for the PayU card screens: a value on success, the exception on
 * failure.
 */
class Resource<out T>(val status: Status, val value: T?, val error: Exception?) {

    companion object {
        fun <T> success(value: T): Resource<T> = Resource(Status.SUCCESS, value, null)

        fun <T> failure(error: Exception): Resource<T> = Resource(Status.FAILED, null, error)
    }
}
