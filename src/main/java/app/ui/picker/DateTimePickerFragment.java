/*
 * Shows a dialog with two read-only fields for the date and the time, both backed by one Calendar.
 * Focusing a field opens a DatePickerFragment or TimePickerFragment with this fragment as its
 * callback. The picked values are written into the calendar and the matching field is redrawn. If
 * a DateTimeSource was assigned before showing, it seeds the calendar, title, message and
 * last-date line. The confirm button hands the calendar's time to the DateConsumer and then closes
 * the dialog.
 */
package app.ui.picker;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import pl.melsavo.app.R;

public class DateTimePickerFragment extends DialogFragment implements DatePickerFragment.DateSetCallback, TimePickerFragment.TimeSetCallback {

    /**
     * Working value: starts at creation time, is replaced by the source date in onCreateDialog,
     * then edited by the picker callbacks.
     */
    final Calendar calendar = Calendar.getInstance();
    /**
     * Day and month are always two digits and the year is four.
     */
    DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    DateFormat timeFormat = new SimpleDateFormat("HH:mm");
    public DateConsumer callback;
    public DateTimeSource source;
    private EditText dateEdit;
    private EditText timeEdit;

    /**
     * callback is set before showing; a recreated dialog has none. It receives the source date,
     * or the creation time, with any picker changes applied.
     */
    private void onConfirm(View view, AlertDialog dialog) {
        if (callback != null) callback.onDateConfirmed(calendar.getTime());
        dialog.dismiss();
    }

    private void updateDateText() {
        dateEdit.setText(dateFormat.format(calendar.getTime()));
    }

    private void updateTimeText() {
        // Appends " Uhr", so 14:05 is shown as "14:05 Uhr".
        timeEdit.setText(timeFormat.format(calendar.getTime()).concat(" Uhr"));
    }

    public interface DateTimeSource {
        String getDisplayDate();

        Date getDate();

        String getTitle();
    }

    public interface DateConsumer {
        void onDateConfirmed(Date date);
    }

    private void onDateFocusChanged(View v, boolean hasFocus) {
        // The picker opens only when focus is gained, so tapping a field that already has focus
        // does not reopen it.
        if (hasFocus) {
            DatePickerFragment picker = new DatePickerFragment();
            picker.callback = this;
            // Both pickers use the same tag, which they pass back; onDateSelected and onTimeChosen
            // ignore it.
            picker.show(getFragmentManager(), "XD");
        }

    }

    private void onTimeFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            TimePickerFragment picker = new TimePickerFragment();
            picker.callback = this;
            picker.show(getFragmentManager(), "XD");
        }
    }

    @Override
    public void onDateSelected(int year, int month, int day, String tag) {
        // Changes only the year, month and day, keeping the chosen hour and minute. The month is
        // zero-based, as DatePickerDialog reports it.
        calendar.set(year, month, day);
        updateDateText();
    }

    @Override
    public void onTimeChosen(int hour, int minute, String tag) {
        // Writes the current date fields back unchanged and replaces the hour and minute; seconds
        // and milliseconds stay as they were.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), hour, minute);
        updateTimeText();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        View dialogView = View.inflate(getActivity(), R.layout.date_time_picker, null);
        TextView lastDate = dialogView.findViewById(R.id.first_date);
        TextView title = dialogView.findViewById(R.id.title);
        TextView message = dialogView.findViewById(R.id.message);
        Button btn = dialogView.findViewById(R.id.date_time_set);
        // the time_edit_text field shows the date, the date_edit_text field the time
        dateEdit = dialogView.findViewById(R.id.time_edit_text);
        timeEdit = dialogView.findViewById(R.id.date_edit_text);
        dateEdit.setOnFocusChangeListener(this::onDateFocusChanged);
        timeEdit.setOnFocusChangeListener(this::onTimeFocusChanged);
        // With TYPE_NULL the fields take no typed input, so their text changes only through the
        // pickers.
        dateEdit.setRawInputType(InputType.TYPE_NULL);
        dateEdit.setTextIsSelectable(true);
        timeEdit.setRawInputType(InputType.TYPE_NULL);
        timeEdit.setTextIsSelectable(true);


        btn.setText("Bestätigen");
        btn.setOnClickListener(v -> onConfirm(v, dialog));
        // Without a source, the calendar keeps the creation time, the fields stay empty until a
        // picker is used, and the title and message keep their layout text.
        if (source != null) {
            calendar.setTime(source.getDate());
            // Label, then the source date as date, time and " Uhr", separated by spaces.
            lastDate.setText(getString(R.string.jaltavik_last_date) + " " + dateFormat.format(source.getDate()).concat(" ").concat(timeFormat.format(source.getDate()).concat(" Uhr")));
            updateDateText();
            updateTimeText();
            title.setText(source.getTitle());
            message.setText(source.getDisplayDate());
        }
        dialog.setView(dialogView);
        return dialog;
    }
}
