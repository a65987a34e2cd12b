/*
 * Builds a styled clickable span, parses date strings to epoch milliseconds, and computes keyed
 * hashes as lowercase hex.
 */
package pl.melsavo.app.utils.extension

import android.content.Context
import android.text.SpannableString
import androidx.core.content.ContextCompat
import pl.melsavo.app.R
import java.text.SimpleDateFormat
import java.util.Locale
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

fun getTextWithLink(
    context: Context,
    content: String,
    link: String,
    onClick: () -> Unit
): SpannableString {
    // The click, color and underline helpers all receive the same link text, so the styling lands
    // on the part that is clickable.
    val spannableString = SpannableString(content)

    // Make it clickable and set color
    spannableString.setClickableSpan(link) {
        onClick()
    }
    spannableString.setForegroundColor(
        link,
        ContextCompat.getColor(
            context,
            R.color.melsavo_blue
        )
    )
    spannableString.setUnderline(link)

    return spannableString
}


fun String.parseToMillis(format: String): Long {
    // Parsing uses the device's default locale, and unparseable input throws ParseException.
    return SimpleDateFormat(format, Locale.getDefault()).parse(this)!!.time
}


/**
 * Key and data are both encoded as UTF-8. HmacSHA256, for example, yields 32 bytes, which toHex
 * turns into 64 characters.
 */
fun hmac(algorithm: String?, data: String, key: String): String {
    val secretKey = SecretKeySpec(key.toByteArray(Charsets.UTF_8), algorithm)
    val mac = Mac.getInstance(algorithm)
    mac.init(secretKey)
    val raw = mac.doFinal(data.toByteArray(Charsets.UTF_8))
    return raw.toHex()
}
