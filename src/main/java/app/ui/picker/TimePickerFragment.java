package app.ui.picker;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    final Calendar calendar = Calendar.getInstance();
    public TimeSetCallback callback;

    public interface TimeSetCallback {
        void onTimeChosen(int hour, int minute, String tag);
    }

    /**
     * Opens in 24-hour mode at the hour and minute of this fragment's calendar, which is its
     * creation time.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current time as the default values for the picker
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this, hour, minute,
                true);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        // callback should be set before showing; after recreation it falls back to a host that
        // implements TimeSetCallback, if any. The tag given to show is passed back.
        if (callback == null) {
            if (getParentFragment() instanceof TimeSetCallback) {
                callback = (TimeSetCallback) getParentFragment();
            } else if (getActivity() instanceof TimeSetCallback) {
                callback = (TimeSetCallback) getActivity();
            }
        }
        if (callback != null) {
            callback.onTimeChosen(hourOfDay, minute, this.getTag());
        }
    }

}
