/*
 * Builds two PIN dialogs: one sets a new PIN and chooses whether it guards the app, chosen
 * transport providers or both, and the other checks an entered PIN on an on-screen keypad. Both
 * keep the caller's FlagMessageCallback in a static field, and the checking dialog also keeps its
 * input field statically, so creating a new dialog redirects the handlers of an older one. The
 * stored PIN, its scope and the remaining-attempts counter live in EncryptedPreferenceStore. A
 * wrong PIN costs one of three attempts, and running out ends with the result (false,
 * "LOG_IN_WITH_NEW_USER").
 */
package app.dialogs;

import validation.MinLengthValidator;
import validation.NonEmptyValidator;
import validation.PinMatchValidator;
import validation.KeypadItem;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import device.identity.SelectedProvidersStore;

import pl.melsavo.app.R;
import pl.melsavo.app.exceptions.ValidationException;
import pl.melsavo.app.model.pojo.publictransport.TransportProvider;
import pl.melsavo.app.model.pojo.publictransport.TransportProvidersList;
import pl.melsavo.app.utils.Constants;

import dialogs.DialogUtils;

import adapters.DialogKeyAdapter;

import app.callback.ContextCallback;
import app.callback.FlagMessageCallback;

import app.settings.EncryptedPreferenceStore;
import app.settings.PreferenceStore;

import app.ticket2.TransportProvidersUpdater;

public abstract class PinDialogs {

    /**
     * Read at click time through getCallback, so the setter dialog's OK button reports to
     * whichever callback the latest create call stored.
     */
    private static FlagMessageCallback callback;
    static FlagMessageCallback getCallback() { return callback; }
    /**
     * Points at the input of the most recently built validation dialog; appendDigit, onPinEntered
     * and the text watcher all act on it.
     */
    private static EditText pinInput;
    static EditText getPinInput() { return pinInput; }

    /**
     * Twelve keys whose indexes match the grid positions handled in createPinValidationDialog: 9
     * is the back key and 11 the OK key. Index 9 is overwritten with a localized label on each
     * validation dialog, and since the array is static the change persists.
     */
    private static final String[] keypadLabels = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "Wróć", "0", "Ok"};

    public static Dialog createPinSetterDialog(final Context context, final int providerId, final FlagMessageCallback callback) {
        PinDialogs.callback = callback;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.dialog_pincode_setter_layout, null);

        final EditText pinCode1 = dialogLayout.findViewById(R.id.pin_code_1);
        final EditText pinCode2 = dialogLayout.findViewById(R.id.pin_code_2);
        pinCode1.setTransformationMethod(PasswordTransformationMethod.getInstance());
        pinCode2.setTransformationMethod(PasswordTransformationMethod.getInstance());
        pinCode1.setTransformationMethod(PasswordTransformationMethod.getInstance());
        pinCode2.setTransformationMethod(PasswordTransformationMethod.getInstance());
        Button okButton = dialogLayout.findViewById(R.id.okButton);
        Button cancelButton = dialogLayout.findViewById(R.id.cancelButton);
        final CheckBox checkPinApp = (CheckBox)dialogLayout.findViewById(R.id.checkPinApp);
        final CheckBox checkPinProvider = (CheckBox)dialogLayout.findViewById(R.id.checkPinProvider);
        final PreferenceStore store = new EncryptedPreferenceStore(context);
        // The saved scope sets both checkboxes; for an empty or unknown value only the app box is
        // cleared and the provider box keeps its layout default.
        String pinType = store.getString(PreferenceStore.pinCodeTypeKey, "");
        if ("STATE_APP_PROVIDER".equals(pinType))
        {
            checkPinApp.setChecked(true);
            checkPinProvider.setChecked(true);
        }
        else if ("STATE_APP".equals(pinType))
        {
            checkPinApp.setChecked(true);
            checkPinProvider.setChecked(false);
        }
        else if ("STATE_PROVIDER".equals(pinType))
        {
            checkPinApp.setChecked(false);
            checkPinProvider.setChecked(true);
        }
        else
        {
            checkPinApp.setChecked(false);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setCancelable(true);
        builder.setTitle(R.string.fms_pin_security_dialog_header);
        builder.setView(dialogLayout);
        final AlertDialog dialog = builder.create();
        // Checks run in order: first PIN 1 is not empty and has at least 4 characters, then PIN 2
        // likewise, then both are equal; the first failure shows its message on that field and
        // returns, leaving the dialog open.
        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final String code1 = pinCode1.getText().toString();
                final String code2 = pinCode2.getText().toString();
                NonEmptyValidator nev = new NonEmptyValidator();
                MinLengthValidator mlv = new MinLengthValidator(4);
                PinMatchValidator pmv = new PinMatchValidator();
                try
                {
                    nev.validate(context, code1);
                    mlv.validate(context, code1);
                }
                catch (ValidationException ex)
                {
                    pinCode1.setError(ex.getMessage());
                    return;
                }
                try
                {
                    nev.validate(context, code2);
                    mlv.validate(context, code2);
                }
                catch (ValidationException ex)
                {
                    pinCode2.setError(ex.getMessage());
                    return;
                }
                try
                {
                    pmv.validate(context, code1, code2);
                }
                catch (ValidationException ex)
                {
                    pinCode2.setError(ex.getMessage());
                    return;
                }
                // Both boxes give STATE_APP_PROVIDER, one box gives STATE_PROVIDER or STATE_APP,
                // and neither leaves the type empty.
                String type = "";
                if (checkPinProvider.isChecked() && checkPinApp.isChecked())
                    type = "STATE_APP_PROVIDER";
                else if (checkPinProvider.isChecked())
                    type = "STATE_PROVIDER";
                else if (checkPinApp.isChecked())
                    type = "STATE_APP";
                // An empty type fails the non-empty check, which starts a provider refresh that
                // warns if providerId is among the user's selected providers; the catch does not
                // return, so the empty type is still stored and the dialog still closes with a
                // success result.
                try
                {
                    nev.validate(context, type);
                }
                catch(ValidationException ve)
                {
                    // pobierz providerów, którzy będą podlegać pinowi

                    TransportProvidersUpdater.saveProviders(context, new ContextCallback() {
                        @Override
                        public void onSaved(Context context, String message) {

                        }

                        @Override
                        public void onUpdated( final Context context, final Object data, final String message) {
                            if (data instanceof TransportProvidersList) {
                                SelectedProvidersStore.fetchSelectedTransportProviders(context, (TransportProvidersList) data, this);
                            }
                        }

                        @Override
                        public void onListUpdated( final Context callbackContext, final List data, final String message) {
                            // Only a non-empty list with that message is checked; an error naming
                            // the provider is shown for each entry whose id equals providerId,
                            // using the context passed to createPinSetterDialog rather than
                            // callbackContext.
                            if (data instanceof List && message.equals("USER_SELECTED_PROVIDERS_FETCHED") && data.size() > 0) {
                                List<TransportProvider> transportProvidersList = data;
                                for (TransportProvider provider : transportProvidersList) {
                                    if (providerId == provider.getId()) {
                                        DialogUtils.showError(context, context.getString(pl.melsavo.app.R.string.blockade_provider_need_pin, provider.getName()));
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Context context, Exception exception) {}

                        @Override
                        public void onRemoved(Context context, String message) {}
                    });
                }

                store.putString(PreferenceStore.pinCodeTypeKey, type);
                dialog.dismiss();
                // jako value zwracany jest pin
                PinDialogs.getCallback().onResult(true, code1);
            }
        });
        cancelButton.setOnClickListener(v -> {
            dialog.dismiss();
            // Cancelling reports failure with an empty message and leaves the stored PIN settings
            // untouched.
            PinDialogs.callback.onResult(false, "");
        });
        return dialog;
    }

    /**
     * With isHome false the labels are copied without the last entry, so the grid has 11 keys and
     * position 11, the OK key, cannot be tapped; entry then relies on the text watcher alone.
     */
    public static Dialog createPinValidationDialog(final Context context, final FlagMessageCallback callback, boolean isHome) {
        keypadLabels[9] = context.getString(R.string.go_back);
        String[] labels = keypadLabels;
        if (!isHome) {
            // without the last ("Ok") key
            labels = new String[keypadLabels.length - 1];
            for (int i = 0; i < keypadLabels.length - 1; i++) {
                labels[i] = keypadLabels[i];
            }
        }
        PinDialogs.callback = callback;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.dialog_validate_pincode_layout, null);

        pinInput = dialogLayout.findViewById(R.id.pin_code_input);
        pinInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        final GridView gridView = (GridView) dialogLayout.findViewById(R.id.gridView1);
        final DialogKeyAdapter adapter = new DialogKeyAdapter(context, labels);
        gridView.setAdapter(adapter);
        Button pinClear = (Button)dialogLayout.findViewById(R.id.pin_code_clear);
        // Deletes the last character; an empty field is left as it is.
        pinClear.setOnClickListener(v -> {
            String value = pinInput.getText().toString();
            if (value.length() > 0) {
                value = value.substring(0, value.length() - 1);
                pinInput.setText(value);
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Not cancelable, so the dialog closes only through the back key, a correct PIN or running
        // out of attempts.
        builder.setCancelable(false);
        builder.setView(dialogLayout);
        final AlertDialog dialog = builder.create();
        List keyValidators = new ArrayList<>(4);
        keyValidators.add(new NonEmptyValidator());
        keyValidators.add(new KeypadItem());
        // position 9 is the back key, position 11 the OK key
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            if (position == 9) {
                dialog.dismiss();
                callback.onResult(false, "");
            } else if (position == 11) {
                onPinEntered(context, callback, dialog);
            } else {
                // Any other position is a digit key whose adapter label is appended, e.g. position
                // 10 appends "0".
                appendDigit(adapter.getItem(position));
            }
        });

        final PreferenceStore store = new EncryptedPreferenceStore(context);
        // Holds the stored PIN, or "****" when none is saved, for the text watcher to compare
        // against on every change.
        Constants.maskedValue = store.getString(PreferenceStore.pinCodeValueKey, "****");
        pinInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Runs on every change, including those from appendDigit and the clear button. A match
            // grants access and resets the counter to 3, and a mismatch of the same length uses
            // one attempt. With a 4-digit stored PIN and a counter of 3, the first wrong 4-digit
            // entry leaves 2 and clears the field. The third wrong entry reaches 0, disables the
            // PIN, resets the counter to 3 and reports LOG_IN_WITH_NEW_USER. Shorter input is
            // ignored until it reaches full length.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String pin = PinDialogs.getPinInput().getText().toString();
                if (pin.equals(pl.melsavo.app.utils.Constants.maskedValue)) {
                    store.putInt(PreferenceStore.wrongPinCounterKey, 3);
                    DialogUtils.showSuccess(context, pl.melsavo.app.R.string.fms_access_granted);
                    dialog.dismiss();
                    callback.onResult(true, pin);
                } else if (pin.length() == pl.melsavo.app.utils.Constants.maskedValue.length()) {
                    int wrongPinCounter = store.getInt(PreferenceStore.wrongPinCounterKey, 3);
                    if (--wrongPinCounter == 0) {
                        // The message is formatted with the remaining count, which is 0 here.
                        String msg = context.getResources().getString(pl.melsavo.app.R.string.fms_wrong_pin, wrongPinCounter);
                        DialogUtils.showError(context, msg);
                        PinDialogs.getPinInput().setText("");
                        dialog.dismiss();
                        store.putBoolean(PreferenceStore.pinCodeEnabledKey, false);
                        store.putInt(PreferenceStore.wrongPinCounterKey, 3);

                        pl.melsavo.app.utils.Constants.debugLogging = false;
                        callback.onResult(false, "LOG_IN_WITH_NEW_USER");
                    } else {
                        String msg = context.getResources().getString(pl.melsavo.app.R.string.fms_wrong_pin, wrongPinCounter);
                        store.putInt(PreferenceStore.wrongPinCounterKey, wrongPinCounter);
                        DialogUtils.showWarning(context, msg);
                        // Clearing the field fires this watcher again; with a non-empty stored PIN
                        // the empty text matches neither branch, so no extra attempt is counted.
                        PinDialogs.getPinInput().setText("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return dialog;
    }

    /**
     * The setText call fires the text watcher, so a PIN is checked as soon as its last digit is
     * added.
     */
    private static void appendDigit(String item) {
        pinInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        pinInput.setText(pinInput.getText().toString() + item);
        pinInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    /**
     * Reached from the OK key, so it sees input of any length; e.g. with stored 1234 and input 12,
     * the counter drops from 3 to 2, the field clears and the callback gets (false, "") while the
     * dialog stays open. Unlike the watcher's lockout, running out here resets the counter without
     * disabling the PIN or touching debugLogging.
     */
    private static void onPinEntered(final Context context, final FlagMessageCallback callback, AlertDialog dialog) {
        PreferenceStore store = new EncryptedPreferenceStore(context);
        // Reads the stored PIN afresh instead of using Constants.maskedValue, with the same "****"
        // default.
        String pin = store.getString(PreferenceStore.pinCodeValueKey, "****");
        String input = pinInput.getText().toString();
        int wrongPinCounter = store.getInt(PreferenceStore.wrongPinCounterKey, 3);
        if (pin.equals(input)) {
            store.putInt(PreferenceStore.wrongPinCounterKey, 3);
            DialogUtils.showSuccessMessage(context, pl.melsavo.app.R.string.fms_access_granted);
            dialog.dismiss();
            callback.onResult(true, input);
        } else if (--wrongPinCounter == 0) {
            String msg = context.getResources().getString(pl.melsavo.app.R.string.fms_wrong_pin, wrongPinCounter);
            store.putInt(PreferenceStore.wrongPinCounterKey, 3);
            DialogUtils.showWarning(context, msg);
            pinInput.setText("");
            dialog.dismiss();
            callback.onResult(false, "LOG_IN_WITH_NEW_USER");
        } else {
            String msg = context.getResources().getString(pl.melsavo.app.R.string.fms_wrong_pin, wrongPinCounter);
            store.putInt(PreferenceStore.wrongPinCounterKey, wrongPinCounter);
            DialogUtils.showWarning(context, msg);
            pinInput.setText("");
            callback.onResult(false, "");
        }
    }
}
