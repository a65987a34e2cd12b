package plates;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import app.callback.ContextCallback;
import app.dialogs.LicensePlateDialogs;
import app.licenseplate.request.GetLicensePlatesRequest;
import device.DeviceIdentity;

import pl.melsavo.app.R;
import pl.melsavo.app.exceptions.FatalException;
import pl.melsavo.app.exceptions.NoLicensePlateException;
import pl.melsavo.app.model.pojo.licenseplate.LicenscePlates;
import pl.melsavo.app.model.pojo.licenseplate.LicensePlate;
import pl.melsavo.app.task.AbstractAsyncTask;
import pl.melsavo.app.task.RetryingRequestTask;

/**
 * Loads the user's licence plates from the server into DeviceIdentity and lets the user choose one.
 * Results go to a ContextCallback: plates and choices through onUpdated, failures through onError,
 * and "no plate at all" through onRemoved with NO_SELECTED_LICENSE_PLATE.
 */
public abstract class LicensePlatePicker {

    public static final String NO_SELECTED_LICENSE_PLATE = "NO_SELECTED_LICENSE_PLATE";
    public static final String FETCH_LICENSE_PLATE = "FETCH_LICENSE_PLATE";

    /**
     * Fetches the plates and stores them; a non-empty LicenscePlates goes to onUpdated.
     */
    public static void loadLicensePlates(final Activity activity, final ContextCallback callback) {
        RetryingRequestTask task = new RetryingRequestTask(activity, new GetLicensePlatesRequest());
        task.setMessageRes(R.string.lpd_fetching_license_plates);
        task.setListener(new AbstractAsyncTask.TaskListener() {
            @Override
            public void onSuccess(Object result) {
                LicenscePlates plates = (LicenscePlates) result;
                try {
                    DeviceIdentity.saveLicensePlates(activity, plates);
                } catch (FatalException e) {
                    callback.onError(activity, e);
                    return;
                }
                if (plates.getPlates() == null || plates.getPlates().length == 0) {
                    callback.onRemoved(activity, NO_SELECTED_LICENSE_PLATE);
                } else {
                    callback.onUpdated(activity, plates, "");
                }
            }

            @Override
            public void onEmpty() {
                callback.onRemoved(activity, NO_SELECTED_LICENSE_PLATE);
            }

            @Override
            public void onFailure(Exception exception) {
                callback.onError(activity, exception);
            }
        });
        task.execute();
    }

    public static void fetchLicensePlates(Activity activity, ContextCallback callback) {
        loadLicensePlates(activity, callback);
    }

    /**
     * Reports the selected plate's text through onUpdated with FETCH_LICENSE_PLATE. With none
     * selected the plates are fetched and the first one becomes the selected plate.
     */
    public static void fetchSelectedPlate(final Activity activity, final ContextCallback callback) {
        String selected = DeviceIdentity.getSelectedPlate(activity);
        if (selected != null && !selected.isEmpty()) {
            callback.onUpdated(activity, selected, FETCH_LICENSE_PLATE);
            return;
        }
        loadLicensePlates(activity, new ContextCallback() {
            @Override
            public void onUpdated(Context context, Object value, String name) {
                LicensePlate first = ((LicenscePlates) value).getPlates()[0];
                DeviceIdentity.saveSelectedPlate(activity, first);
                callback.onUpdated(context, first.getData(), FETCH_LICENSE_PLATE);
            }

            @Override
            public void onRemoved(Context context, String name) {
                callback.onRemoved(context, name);
            }

            @Override
            public void onError(Context context, Exception exception) {
                callback.onError(context, exception);
            }

            @Override
            public void onSaved(Context context, String name) {
            }

            @Override
            public void onListUpdated(Context context, List list, String name) {
            }
        });
    }

    /**
     * Shows the plate chooser (which can also add a plate); the chosen LicensePlate is stored as
     * selected by the chooser and goes to onUpdated. Without stored plates onError gets
     * NoLicensePlateException.
     */
    public static void selectLicensePlate(final Activity activity, boolean cancelable, final ContextCallback callback) {
        try {
            LicensePlateDialogs.createLicensePlateChooser(activity, cancelable,
                    plate -> callback.onUpdated(activity, plate, ""), true).show();
        } catch (NoLicensePlateException e) {
            callback.onError(activity, e);
        }
    }

    public static void pickLicensePlate(Activity activity, boolean cancelable, ContextCallback callback) {
        selectLicensePlate(activity, cancelable, callback);
    }
}
