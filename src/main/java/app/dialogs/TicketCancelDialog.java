/*
 * Prompts for a line number when a ticket is cancelled a second time, cleans the input and passes
 * it to the callback. It re-prompts until a usable value is entered or the user cancels.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;

import app.callback.StringCallback;

public abstract class TicketCancelDialog {

	public static void askLineNumber(final Activity activity, final String ticketName, final boolean showNewTicket, final StringCallback onLineNumer){
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Drugie kasowanie biletu");
		builder.setMessage("Wprowadź nr linii:");

		final EditText input = new EditText(activity);
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		builder.setView(input);

		builder.setPositiveButton("OK", (dialog, which) -> {
			String lineNumber = input.getText().toString();
			lineNumber = lineNumber.replace(";", "");
			lineNumber = lineNumber.replace(",", "");
			lineNumber = lineNumber.replace("'", "");
			lineNumber = lineNumber.replace("\"", "");
			lineNumber = lineNumber.replaceAll("\\s", "");
			// This last pass removes every character outside ASCII letters and digits, so " 12 a;"
			// becomes "12a"; letters with diacritics are removed as well.
			lineNumber = lineNumber.replaceAll("[^a-zA-Z0-9]", "");

			dialog.cancel();
			// Accepts 1 to 9 characters after cleaning. An empty result, or 10 or more characters,
			// shows a non-cancelable error whose OK reopens this prompt with the same arguments.
			if (!lineNumber.trim().isEmpty() && lineNumber.length() < 10) {
				onLineNumer.onResult(lineNumber);
			} else {
				AlertDialog.Builder b = new AlertDialog.Builder(activity);
				b.setTitle("Błędny numer linii");
				b.setMessage("Aby skasować ponownie bilet, wprowadź prawidłowy numer linii.");
				b.setCancelable(false);
				b.setPositiveButton("OK", (dialog1, which1) -> {
					dialog1.dismiss();
					askLineNumber(activity, ticketName, showNewTicket, onLineNumer);
				});
				b.show();
			}
		});
		builder.setNegativeButton("Anuluj", (dialog, which) -> dialog.cancel());

		builder.show();
	}


}
