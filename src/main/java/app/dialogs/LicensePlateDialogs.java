/*
 * Builds the dialogs used to add and pick vehicle license plates. In either add dialog, a typed
 * plate is checked by length and non-empty validators, then sent as an AddLicensePlateRequest
 * through a RetryingRequestTask. The chooser lists the plates held by DeviceIdentity, checks the
 * saved one and saves a new pick. The static pendingPlate carries the first entry of the two-step
 * add flow into its confirmation dialog, and every call of showAddLicensePlateDialog shares it.
 */
package app.dialogs;

import validation.Validator;
import validation.MaxLengthValidator;
import validation.MinLengthValidator;
import validation.NonEmptyValidator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import pl.melsavo.app.R;
import app.callback2.ResultCallback;
import pl.melsavo.app.exceptions.NoLicensePlateException;
import pl.melsavo.app.exceptions.NoSuchLicensePlateException;
import pl.melsavo.app.exceptions.ValidationException;
import app.licenseplate.request.AddLicensePlateRequest;
import pl.melsavo.app.model.pojo.licenseplate.LicensePlate;
import pl.melsavo.app.task.AbstractAsyncTask;
import pl.melsavo.app.task.RetryingRequestTask;
import pl.melsavo.app.utils.Constants;

import device.DeviceIdentity;

public abstract class LicensePlateDialogs {
    /**
     * Null means the next save is a first entry; a non-null value is the plate awaiting
     * confirmation. It is reset on a match, a mismatch or a validation failure.
     */
    static String pendingPlate = null;

    /**
     * Maps task outcomes onto the ResultCallback. A result goes to onSuccess. An empty result
     * reopens the chooser when t is true and then reports onSuccess(null). A failure reports
     * onCancel.
     */
    private static void addLicensePlate(final String licensePlate, final Activity activity, final boolean t, final ResultCallback callback){
        AddLicensePlateRequest addLicensePlateRequest = new AddLicensePlateRequest(licensePlate);
        RetryingRequestTask addLicensePlateTask = new RetryingRequestTask(activity, addLicensePlateRequest);
        addLicensePlateTask.setMessageRes(R.string.lpd_addingLicensePlate);
        addLicensePlateTask.setToastMessageRes(R.string.lpd_licensePlateHasBeenAdded);
        addLicensePlateTask.setListener(new AbstractAsyncTask.TaskListener(){
            @Override
            public void onSuccess(Object result) {
                callback.onSuccess(result);
            }

            @Override
            public void onEmpty() {
                if (t) {
                    try {
                        // The chooser throws NoLicensePlateException when no plates are stored;
                        // that is only printed, and the callback still runs.
                        createLicensePlateChooser(activity,true, null,true).show();
                    } catch (NoLicensePlateException e) {
                        e.printStackTrace();
                    }
                }
                callback.onSuccess(null);
            }

            @Override
            public void onFailure(Exception ex) {
                callback.onCancel();
            }
        });
        addLicensePlateTask.execute();
    }

    /**
     * Single-step add dialog with buttons from its own layout. It allows at most 10 characters and
     * passes the task outcome to AddLicensePlateCallback, which handles any reopening of the
     * chooser.
     */
    public static Dialog createAddLicensePlateDialog(final Activity activity, boolean cancelable, final boolean t) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_add_license_plate_layout, null);
        final EditText licensePlateEditText = (EditText) dialogView.findViewById(R.id.addlic_licensePlateEditText);
        Button addButton = (Button) dialogView.findViewById(R.id.addlic_addButton);
        Button cancelButton = (Button) dialogView.findViewById(R.id.addlic_cancelButton);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(cancelable);
        builder.setTitle(R.string.lpd_addLicensePlate_title);
        builder.setView(dialogView);

        final AlertDialog dialog = builder.create();

        final List<Validator> validators = new ArrayList<Validator>(4);
        validators.add(new MaxLengthValidator(10));
        validators.add(new MinLengthValidator(1));
        validators.add(new NonEmptyValidator());

        addButton.setOnClickListener(v -> {
            String licensePlate = licensePlateEditText.getText().toString();
            try {
                for (Validator validator : validators) {
                    validator.validate(activity, licensePlate);
                }

                AddLicensePlateRequest addLicensePlateRequest = new AddLicensePlateRequest(licensePlate);
                RetryingRequestTask addLicensePlateTask = new RetryingRequestTask(activity, addLicensePlateRequest);
                addLicensePlateTask.setMessageRes(R.string.lpd_addingLicensePlate);
                addLicensePlateTask.setToastMessageRes(R.string.lpd_licensePlateHasBeenAdded);
                addLicensePlateTask.setListener(new AddLicensePlateCallback(activity, t));
                addLicensePlateTask.execute();
            } catch (ValidationException e) {
                licensePlateEditText.setError(e.getMessage());
            }
        });

        cancelButton.setOnClickListener(v -> dialog.cancel());

        return dialog;
    }

    /**
     * Two-step add flow. The first valid entry is stored in pendingPlate and a confirmation dialog
     * opens. A matching second entry is sent; a different one shows an error toast and drops both
     * entries. The confirmation dialog is opened with t false, and that is the t addLicensePlate
     * receives.
     */
    public static void showAddLicensePlateDialog(final Activity activity, boolean cancelable, final boolean t, final ResultCallback callback) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_add_license_plate, null);
        final EditText licensePlateEditText = dialogView.findViewById(R.id.addlic_licensePlateEditText);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(cancelable);
        if (pendingPlate == null) {
            builder.setTitle(R.string.add_new_license_plate_number);
        } else {
            builder.setTitle(R.string.confirm_new_license_plate_number);
        }
        builder.setView(dialogView);

        final List<Validator> validators = new ArrayList<Validator>(4);

        // With Constants.firstRun set, up to 12 characters are accepted, otherwise up to 10; at
        // least one non-empty character is needed in both cases.
        if (Constants.firstRun) {
            validators.add(new MaxLengthValidator(12));
            validators.add(new MinLengthValidator(1));
            validators.add(new NonEmptyValidator());
        } else {
            validators.add(new MaxLengthValidator(10));
            validators.add(new MinLengthValidator(1));
            validators.add(new NonEmptyValidator());
        }

        // The real listener is attached after show. A listener set on the builder would close the
        // dialog even when validation fails, and getButton returns the button only once the dialog
        // is shown.
        builder.setPositiveButton(R.string.button_save, null);
        if (cancelable){
            // Only a cancelable dialog gets a cancel button; the first step uses the caller's
            // flag, and the confirmation step always passes true.
            builder.setNegativeButton(R.string.button_cancel, (dialog, which) -> {
                callback.onCancel();
                dialog.cancel();
            });
        }

        final AlertDialog dialog = builder.create();
        dialog.show();

        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(v -> {
            String licensePlate = licensePlateEditText.getText().toString();
            try {
                for (Validator validator : validators) {
                    validator.validate(activity, licensePlate);
                }
                // Dismissed before branching, so the confirmation dialog or the toast replaces
                // this one.
                dialog.dismiss();
                if (pendingPlate == null) {
                    pendingPlate = licensePlate;
                    showAddLicensePlateDialog(activity, true, false, callback);
                } else if (pendingPlate.equals(licensePlate)) {
                    pendingPlate = null;
                    addLicensePlate(licensePlate, activity, t, callback);
                } else {
                    pendingPlate = null;
                    Toast.makeText(activity, activity.getString(R.string.add_new_license_plate_number_error), Toast.LENGTH_LONG).show();
                }
            } catch (ValidationException e) {
                // A failed check also drops the pending plate, and this dialog stays open. The
                // next valid entry in it then counts as a first entry: "ABC123" is stored, an
                // 11-character confirmation fails, and typing "ABC123" again opens a new
                // confirmation.
                pendingPlate = null;
                licensePlateEditText.setError(e.getMessage());
            }
        });
    }

    /**
     * Throws NoLicensePlateException for a null or empty stored list. With
     * enableAddNewLicensePlate, a neutral button opens the single-step add dialog with t true, so
     * an empty add result reloads the plates and reopens this chooser.
     */
    public static AlertDialog createLicensePlateChooser(Activity activity, boolean cancelable, LicensePlateListener licensePlateListener,
                                                        boolean enableAddNewLicensePlate) throws NoLicensePlateException {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        List<LicensePlate> licensePlates = DeviceIdentity.getLicensePlates(activity);
        if (licensePlates == null || licensePlates.isEmpty()) {
            throw new NoLicensePlateException();
        }

        // -1 leaves no row checked in the single-choice list.
        int checkedItem = findSelectedPlateIndex(activity, licensePlates);

        builder.setCancelable(cancelable);
        final ArrayAdapter<LicensePlate> arrayAdapter = new ArrayAdapter<>(activity, android.R.layout.select_dialog_singlechoice, licensePlates);
        builder.setTitle(R.string.npc_dialog_chooseLicensePlate);
        if (enableAddNewLicensePlate) {
            builder.setNeutralButton(R.string.lpd_addNewVehicleButton, (dialog, which) -> createAddLicensePlateDialog(activity, true, true).show());
        }
        // Tapping a row saves it as selected, notifies the listener if one is given and closes the
        // chooser; there is no separate confirm step.
        builder.setSingleChoiceItems(arrayAdapter, checkedItem, (dialog, which) -> {
            LicensePlate licensePlate = arrayAdapter.getItem(which);
            DeviceIdentity.saveSelectedLicensePlate(activity, licensePlate);
            if (licensePlateListener != null) {
                licensePlateListener.onLicensePlateSelected(licensePlate);
            }
            dialog.dismiss();
        });

        return builder.create();
    }

    /**
     * Finds index of currently saved license plate in given list
     * @return -1 if not found
     */
    private static int findSelectedPlateIndex(Context context, List<LicensePlate> licensePlates) {
        try {
            LicensePlate currentLicensePlate = DeviceIdentity.getSelectedLicensePlate(context);
            if (currentLicensePlate != null){
                for (int i = 0; i < licensePlates.size(); i++) {
                    // Ids are compared as primitive long values, so two equal Long objects match
                    // even when they are different instances.
                    if (licensePlates.get(i).getId().longValue() == currentLicensePlate.getId().longValue()) {
                        return i;
                    }
                }
            }
        } catch(NoSuchLicensePlateException e){
            // A missing saved plate is treated the same as no match.
            return -1;
        }
        return -1;
    }

    /**
     * Receives the plate picked in the chooser, after it has been saved through DeviceIdentity.
     */
    public static interface LicensePlateListener {

        public void onLicensePlateSelected(LicensePlate selectedPlate);

    }

}
