/*
 * Keeps the latest text in the shared slot and, after each edit, writes it back with the cursor at
 * its end.
 */
package pl.melsavo.app.view.auto_suggest

import android.text.Editable
import android.text.TextWatcher

class TextSyncWatcher(private val ss: Array<String>, private val view: AutoSuggestTextView) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        ss[0] = s.toString()
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        ss[0] = s.toString()
    }

    override fun afterTextChanged(s: Editable) {
        // Detaching first stops setText from calling this watcher again in a loop.
        view.removeTextChangedListener(this)
        view.setText(ss[0])
        view.setSelection(ss[0].length)
        view.addTextChangedListener(this)
    }
}
