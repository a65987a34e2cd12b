/*
 * Builds styled clickable link text, parses timestamps into epoch milliseconds, and computes HMAC
 * signatures returned as lowercase hex.
 */
@file:JvmName("LinkTextKt")

package app.util

import android.content.Context
import android.text.SpannableString
import androidx.core.content.ContextCompat
import pl.melsavo.app.R
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Adds a click span, a color span and a bold span over the same first occurrence of the link
 * phrase.
 */
fun buildLinkText(
    context: Context,
    content: String,
    link: String,
    onClick: () -> Unit
): SpannableString {
    val linkText = SpannableString(content)
    linkText.applyClickSpan(link, onClick = { onClick() })
    val blueMelsavo = ContextCompat.getColor(context, R.color.melsavo_blue)
    linkText.applyColorSpan(link, blueMelsavo)
    linkText.applyBoldSpan(link)
    return linkText
}

// The date is always parsed with the fixed pattern, the given format is not applied
fun String.parseDateMillis(format: String): Long {
    // Parsing uses the device's default locale; unparsable input makes parse throw.
    val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    return dateFormat.parse(this)!!.time
}

@Throws(IOException::class)
fun computeHmac(algorithm: String?, data: String, key: String): String {
    val signingKey = SecretKeySpec(key.toByteArray(Charsets.UTF_8), algorithm)
    val mac = Mac.getInstance(algorithm)
    mac.init(signingKey)
    val rawHmac = mac.doFinal(data.toByteArray(Charsets.UTF_8))
    return rawHmac.toHex()
}
