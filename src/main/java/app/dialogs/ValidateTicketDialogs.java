/*
 * Builds a dialog that asks for a code and reports through the callback whether the entered text
 * equals the expected code. A NonEmptyValidator and a KeypadItem validator check the input first.
 */
package app.dialogs;

import validation.KeypadItem;
import validation.Validator;
import validation.NonEmptyValidator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import pl.melsavo.app.R;
import app.callback.BooleanResultCallback;
import pl.melsavo.app.exceptions.ValidationException;

public abstract class ValidateTicketDialogs {

	public static Dialog createValidateTicketDialog(final Activity activity, final boolean cancelable, final String code, final BooleanResultCallback callback) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.dialog_validate_ticket_layout, null);
		final EditText hiddenCodeEditText = (EditText) dialogView.findViewById(R.id.hidden_code_edit_text);
		Button addButton = (Button) dialogView.findViewById(R.id.okButton);
		Button cancelButton = (Button) dialogView.findViewById(R.id.cancelButton);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCancelable(cancelable);
		builder.setTitle(R.string.input_code);
		builder.setView(dialogView);

		final AlertDialog dialog = builder.create();

		final List<Validator> validators = new ArrayList<Validator>(4);
		validators.add(new NonEmptyValidator());
		validators.add(new KeypadItem());

		addButton.setOnClickListener(v -> {

			String licensePlate = hiddenCodeEditText.getText().toString();
			try {
				for (Validator validator : validators) {
					validator.validate(activity, licensePlate);
				}

				// A wrong code still closes the dialog after reporting false; only a validation
				// failure keeps it open.
				callback.onResult(hiddenCodeEditText.getText().toString().equals(code));

				dialog.dismiss();
			} catch (ValidationException e) {
				hiddenCodeEditText.setError(e.getMessage());
				// A validation failure also reports false, so one dialog can call the callback
				// several times before it closes.
				callback.onResult(false);
			}
		});

		// Cancel reaches neither branch, so the callback gets no result when the user cancels.
		cancelButton.setOnClickListener(v -> {
			dialog.cancel();
		});

		return dialog;
	}
}
