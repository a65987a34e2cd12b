/*
 * Reloads the license plates of a SelectLicensePlatesFragment when the result it listens for
 * succeeds; a cancel does nothing.
 */
package pl.melsavo.app.fragments.parking;

import app.callback2.ResultCallback;

class ReloadCallback implements ResultCallback {
    final SelectLicensePlatesFragment fragment;

    ReloadCallback(SelectLicensePlatesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Object result) {
        fragment.reloadLicensePlates();
    }

    @Override
    public void onCancel() {

    }
}
