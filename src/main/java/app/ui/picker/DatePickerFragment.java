package app.ui.picker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    final Calendar calendar = Calendar.getInstance();
    public DateSetCallback callback;

    public interface DateSetCallback {
        void onDateSelected(int year, int month, int day, String tag);
    }

    /**
     * Opens on the calendar's date. That is the creation time, or the date last set, because
     * onDateSet writes back into it.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        // callback should be assigned before showing; after recreation it falls back to a host that
        // implements DateSetCallback, if any. month is zero-based, as in Calendar.
        if (callback == null) {
            if (getParentFragment() instanceof DateSetCallback) {
                callback = (DateSetCallback) getParentFragment();
            } else if (getActivity() instanceof DateSetCallback) {
                callback = (DateSetCallback) getActivity();
            }
        }
        if (callback != null) {
            callback.onDateSelected(year, month, day, this.getTag());
        }
    }

}
