/*
 * Handles the plate list loaded after a plate is added. onUpdated takes the first plate from
 * LicenscePlates, stores it as the device's active plate and redraws the favorite ticket preview
 * of the fragment held by the enclosing LicensePlatesCallback. Errors and removals close the
 * preview with dismissAndNotify. Saves and list updates are ignored.
 */
package pl.melsavo.app.fragments.parking;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

import pl.melsavo.app.model.pojo.licenseplate.LicenscePlates;
import pl.melsavo.app.model.pojo.licenseplate.LicensePlate;

import device.DeviceIdentity;

import app.callback.ContextCallback;

class LicensePlateSelectionListener implements ContextCallback {


        final LicensePlatesCallback callback;

    LicensePlateSelectionListener(LicensePlatesCallback outer) {
        this.callback = outer;
    }


    @Override
        public void onSaved(Context ctx, String id) {
        }

        @Override
        public void onError(Context ctx, Exception exception) {
            LicensePlateSelectionListener.this.callback.fragment.dismissAndNotify();
        }

        @Override
        public void onRemoved(Context ctx, String id) {
            LicensePlateSelectionListener.this.callback.fragment.dismissAndNotify();
        }

        @Override
        public void onUpdated(Context ctx, Object data, String id) {
            LicenscePlates plates = (LicenscePlates) data;
            LicensePlate plate = plates.getPlates()[0];
            // The plate is stored first because the price request that showFavoriteTicket starts
            // reads the active plate from DeviceIdentity.
            DeviceIdentity.setActiveLicensePlate(callback.fragment.getActivity(), plate);
            callback.fragment.showFavoriteTicket((ViewGroup) callback.fragment.getView());
        }

        @Override
        public void onListUpdated(Context ctx, List data, String id) {

        }

}
