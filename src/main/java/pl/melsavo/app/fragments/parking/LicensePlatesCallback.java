/*
 * Result handler for the add-plate dialog. On success it loads the plates and hands them to a
 * LicensePlateSelectionListener bound to this callback. On cancel it closes the preview.
 */
package pl.melsavo.app.fragments.parking;

import plates.LicensePlatePicker;

import app.callback2.ResultCallback;

class LicensePlatesCallback implements ResultCallback {
    final NewParkingTicketPreviewFragment fragment;

    LicensePlatesCallback(NewParkingTicketPreviewFragment outer) {
        this.fragment = outer;
    }

    @Override
    public void onSuccess(Object result) {
        LicensePlatePicker.loadLicensePlates(fragment.getActivity(), new LicensePlateSelectionListener(this));
    }

    @Override
    public void onCancel() {
        this.fragment.dismissAndNotify();
    }
}
