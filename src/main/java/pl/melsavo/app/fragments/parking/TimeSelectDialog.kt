/*
 * Shows a four-button dialog offering to pick a time, finish in five minutes, finish now, or
 * close. Each option button runs its callback and then dismisses the dialog. All handlers act on
 * the shared `currentDialog`, which points at the most recently shown dialog.
 */
package pl.melsavo.app.fragments.parking

import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.binding.DialogFinishLaterBinding

object TimeSelectDialog {
    /**
     * The click handlers dismiss whichever dialog this points to when they run.
     */
    private var currentDialog: AlertDialog? = null

    @JvmStatic
    fun show(
        activity: FragmentActivity?,
        selectTime: () -> Unit,
        inFiveMinutes: () -> Unit,
        now: () -> Unit,
    ) {
        if (activity == null) {
            return
        }
        val binding = DialogFinishLaterBinding.inflate(LayoutInflater.from(activity.baseContext))
        val builder = AlertDialog.Builder(activity)
        with(binding) {
            close.setOnClickListener { onCloseClick(it) }
            buttonSelectTime.setOnClickListener { onSelectTimeClick(selectTime, it) }
            buttonInFive.setOnClickListener { onInFiveMinutesClick(inFiveMinutes, it) }
            buttonNow.setOnClickListener { onNowClick(now, it) }
        }
        builder.setView(binding.root)
        builder.setCancelable(true)
        val dialog = builder.create()
        // The reference is cleared only if it still points at this dialog, so dismissing an older
        // dialog does not drop a newer one.
        dialog.setOnDismissListener { if (currentDialog === dialog) currentDialog = null }
        currentDialog = dialog
        currentDialog?.show()
    }

    private fun onCloseClick(v: View) {
        currentDialog?.dismiss()
    }

    private fun onSelectTimeClick(selectTime: () -> Unit, v: View) {
        // The callback runs before the dismissal.
        selectTime()
        currentDialog?.dismiss()
    }

    private fun onInFiveMinutesClick(inFiveMinutes: () -> Unit, v: View) {
        inFiveMinutes()
        currentDialog?.dismiss()
    }

    private fun onNowClick(now: () -> Unit, v: View) {
        now()
        currentDialog?.dismiss()
    }
}
