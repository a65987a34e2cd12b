/*
 * Renders each byte as two lowercase hex digits; byte 10 becomes "0a".
 */
package app.util

fun ByteArray.toHex(): String = joinToString(separator = "") { byteValue ->
    "%02x".format(byteValue)
}
