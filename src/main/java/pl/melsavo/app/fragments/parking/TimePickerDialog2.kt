/*
 * Shows a time-picker dialog whose selection may not be earlier than five minutes from now. `show`
 * inflates the binding and creates the dialog, which later calls rely on. The floor is enforced
 * two ways: when the user changes the time, and by a handler task on the main looper that
 * re-checks every five seconds until the dialog is dismissed. Confirming passes the selected time
 * in epoch milliseconds.
 */
package pl.melsavo.app.fragments.parking

import android.app.AlertDialog
import android.os.Handler
import android.os.Looper
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.widget.TimePicker
import androidx.fragment.app.FragmentActivity
import app.binding.EndTimePickerDialogBinding
import java.util.Calendar

class TimePickerDialog2 {

    private var binding: EndTimePickerDialogBinding? = null
    private var dialog: AlertDialog? = null
    /**
     * Holds today's date with the chosen hour and minute and seconds fixed at 59; a correction
     * replaces it with the minimum time.
     */
    var selectedTime: Calendar = Calendar.getInstance()
        private set

    fun show(
        activity: FragmentActivity?,
        close: () -> Unit,
        confirm: (Long) -> Unit,
    ) {
        // With no activity, nothing is shown and neither callback ever runs.
        if (activity == null) {
            return
        }
        binding = EndTimePickerDialogBinding.inflate(LayoutInflater.from(activity.baseContext))
        binding?.timePicker?.setOnTimeChangedListener(createTimeChangedListener())
        binding?.timePicker?.setIs24HourView(DateFormat.is24HourFormat(activity))
        with(binding) {
            this?.closeButton?.setOnClickListener { onCloseClick(close, this@TimePickerDialog2, it) }
            this?.confirmButton?.setOnClickListener {
                onConfirmClick(
                    confirm,
                    this@TimePickerDialog2,
                    it
                )
            }
        }
        val builder = AlertDialog.Builder(activity)
        builder.setView(binding?.root)
        // Cancelling by back or an outside tap only dismisses the dialog; neither `close` nor
        // `confirm` is called.
        builder.setCancelable(true)

        dialog = builder.create()
        dialog?.show()
        // The watcher is started after `create`, because it attaches its stop hook to the dialog's
        // dismiss listener.
        startTimeWatcher()
    }

    // Every 5 seconds moves the selection forward if it fell behind the minimum time.
    private fun startTimeWatcher() {
        val handler = Handler(Looper.getMainLooper())
        val refreshTask: Runnable = object : Runnable {
            override fun run() {
                if (selectedTime.before(computeMinimumTime())) {
                    updatePicker()
                }
                // The task reposts itself until the dismiss listener removes it.
                handler.postDelayed(this, 5000)
            }
        }
        dialog?.setOnDismissListener { handler.removeCallbacks(refreshTask) }
        // The first run happens at once. Because `selectedTime` starts at construction time, which
        // is below the floor, the picker jumps straight to the minimum.
        handler.post(refreshTask)
    }

    private fun computeMinimumTime(): Calendar {
        // Example: at 14:02:10, the minimum is 14:07:59.
        val minuteIncreased = Calendar.getInstance()
        minuteIncreased.add(Calendar.MINUTE, 5)
        minuteIncreased[Calendar.SECOND] = 59
        return minuteIncreased
    }

    private fun createTimeChangedListener(): TimePicker.OnTimeChangedListener {
        return TimePicker.OnTimeChangedListener { view, hourOfDay, minute ->
            onTimeChanged(this, view, hourOfDay, minute)
        }
    }

    private fun updatePicker() {
        // The listener is detached so that setting the hour and minute does not call
        // `onTimeChanged` again while correcting.
        binding?.timePicker?.setOnTimeChangedListener(null)
        selectedTime = computeMinimumTime()
        setPickerTime(
            selectedTime[Calendar.HOUR_OF_DAY], selectedTime[Calendar.MINUTE]
        )
        binding?.timePicker?.setOnTimeChangedListener(createTimeChangedListener())
    }

    private fun setPickerTime(hour: Int, min: Int) {
        binding?.timePicker?.hour = hour
        binding?.timePicker?.minute = min
    }

    companion object {
        private fun onCloseClick(close: () -> Unit, dialog: TimePickerDialog2, v: View) {
            close()
            dialog.dialog?.dismiss()
        }

        private fun onConfirmClick(confirm: (Long) -> Unit, dialog: TimePickerDialog2, v: View) {
            // The value passed on includes the date part of `selectedTime`, not just the hour and
            // minute.
            confirm(dialog.selectedTime.timeInMillis)
            dialog.dialog?.dismiss()
        }

        private fun onTimeChanged(
            dialog: TimePickerDialog2,
            view: TimePicker?,
            hourOfDay: Int,
            minute: Int,
        ) {
            // The new selection starts from the current date and time. For example, at 10:00,
            // picking 10:03 gives 10:03:59. That is before 10:05:59, so the picker is reset to
            // 10:05.
            dialog.selectedTime = Calendar.getInstance()
            dialog.selectedTime[Calendar.HOUR_OF_DAY] = hourOfDay
            dialog.selectedTime[Calendar.MINUTE] = minute
            dialog.selectedTime[Calendar.SECOND] = 59
            if (dialog.selectedTime.before(dialog.computeMinimumTime())) {
                dialog.updatePicker()
            }
        }
    }
}
