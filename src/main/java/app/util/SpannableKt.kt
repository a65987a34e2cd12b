/*
 * Spannable helpers that style or make clickable the first occurrence of a phrase. All three find
 * the range the same way: from indexOf to indexOf plus the phrase length. For "Visit site" and the
 * phrase "site", that range is 6 to 10. If the phrase is absent, indexOf gives -1 and setSpan
 * throws. The catch swallows the exception, so the string is left unchanged.
 */
package app.util

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import androidx.annotation.ColorInt

fun SpannableString.applyBoldSpan(phrase: String) {
    try {
        val firstCharacterPosition = indexOf(phrase)
        val lastCharacterPosition = firstCharacterPosition + phrase.length
        // EXCLUSIVE_EXCLUSIVE means text inserted at either edge of the range is not absorbed into
        // the span.
        setSpan(
            StyleSpan(Typeface.BOLD),
            firstCharacterPosition,
            lastCharacterPosition,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    } catch (e: Exception) {
    }
}

fun SpannableString.applyClickSpan(
    phrase: String,
    isUnderLined: Boolean = true,
    onClick: () -> Unit
) {
    try {
        val firstCharacterPosition = indexOf(phrase)
        val lastCharacterPosition = firstCharacterPosition + phrase.length
        val clickSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                onClick()
            }

            override fun updateDrawState(ds: TextPaint) {
                // The base class applies the link color and underline first; underlining is then
                // set from isUnderLined, so false removes it.
                super.updateDrawState(ds)
                ds.isUnderlineText = isUnderLined
            }
        }
        // The click span covers exactly the phrase range; clicks outside it are not routed to
        // onClick.
        setSpan(
            clickSpan, firstCharacterPosition, lastCharacterPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    } catch (e: Exception) {
    }
}


fun SpannableString.applyColorSpan(phrase: String, @ColorInt color: Int) {
    try {
        val firstCharacterPosition = indexOf(phrase)
        val lastCharacterPosition = firstCharacterPosition + phrase.length
        setSpan(
            ForegroundColorSpan(color),
            firstCharacterPosition,
            lastCharacterPosition,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    } catch (e: Exception) {
    }
}
