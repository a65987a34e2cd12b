/*
 * Handles the outcome of removing a license plate for SelectLicensePlatesFragment and owns closing
 * its confirmation dialog. On success it clears the device's stored selected plate if the removed
 * plate equals the fragment's chosen plate number, clears the selection and reloads the list. An
 * empty result only dismisses the dialog and reloads. A failure does nothing, so the dialog stays
 * open.
 */
package pl.melsavo.app.fragments.parking;

import android.content.DialogInterface;

import device.DeviceIdentity;
import pl.melsavo.app.task.AbstractAsyncTask;

class RemovePlateCallback implements AbstractAsyncTask.TaskListener {
    final SelectLicensePlatesFragment fragment;
    final DialogInterface dialog;

    RemovePlateCallback(SelectLicensePlatesFragment fragment, DialogInterface dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(Object value) {
        if (fragment.getUserChosenLicensePlate().equals(fragment.getSelectedLicensePlate().getData())) {
            DeviceIdentity.clearSelectedPlate(fragment.getActivity());
        }
        fragment.setSelectedLicensePlate(null);
        dialog.dismiss();
        fragment.reloadLicensePlates();
    }

    @Override
    public void onEmpty() {
        dialog.dismiss();
        fragment.reloadLicensePlates();
    }

    @Override
    public void onFailure(Exception exception) {

    }
}
