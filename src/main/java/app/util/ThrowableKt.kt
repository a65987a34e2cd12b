/*
 * Turns a null or empty message into null, otherwise returns it.
 */
package app.util

fun Throwable.getMessageOrNull(): String? {
    return if (message.isNullOrEmpty()) null else message
}
