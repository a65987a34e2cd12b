/*
 * An auto-complete field that, on gaining focus, drops from its adapter's items whatever text the
 * other fields from cityProvider hold, then refilters by its own text. A one-slot array is shared
 * with a TextSyncWatcher, which writes the text back after each edit.
 */
package pl.melsavo.app.view.auto_suggest

import adapters.TicketSpinnerAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.AutoCompleteTextView
import app.func.Supplier

@SuppressLint("AppCompatCustomView")
class AutoSuggestTextView(context: Context, attrs: AttributeSet) : AutoCompleteTextView(context, attrs) {
    var cityProvider = Supplier { emptyList<AutoSuggestTextView>() }

    init {
        val ss = arrayOf("")
        onFocusChangeListener = OnFocusChangeListener { _: View?, hasFocus: Boolean -> handleFocusChange(this, hasFocus) }
        addTextChangedListener(TextSyncWatcher(ss, this))
    }

    companion object {
        private fun handleFocusChange(view: AutoSuggestTextView, hasFocus: Boolean) {
            // An empty field is set to a space and back to empty, so text-change listeners run
            // twice and the text still ends empty.
            if (hasFocus && view.text.toString() == "") {
                view.setText(" ")
                view.setText("")
            }
            if (hasFocus) {
                // Hide suggestions already entered in the other linked fields
                val linesFromCities = mutableListOf<String>()
                (view.cityProvider.get() as List<AutoSuggestTextView>).forEach { cv: AutoSuggestTextView -> if (cv != view) linesFromCities.add(cv.text.toString()) }
                val adapter = view.adapter as TicketSpinnerAdapter?
                val predefinedLines = adapter?.getAllItems()?.toMutableList()
                predefinedLines?.removeAll(linesFromCities)
                adapter?.setItems(predefinedLines ?: ArrayList())
                adapter?.filter?.filter(view.text.toString())
            }
        }
    }
}
