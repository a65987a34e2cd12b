/*
 * Extension on HttpURLConnection with an empty body; calling it changes nothing.
 */
package app.util

import java.net.HttpURLConnection

fun HttpURLConnection.prepareConnection() {
    // no-op
}
