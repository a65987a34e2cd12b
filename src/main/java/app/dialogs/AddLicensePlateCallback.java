/*
 * Task listener that reacts to an empty result of the add-plate request by reloading the stored
 * license plates through LicensePlatePicker. When the reload reports an update or a list update
 * and t is true, it reopens the plate chooser. The chooser comes from
 * LicensePlateDialogs.createLicensePlateChooser, which throws NoLicensePlateException when no
 * plates are stored; here that exception is only printed. Success, failure and the other reload
 * callbacks have empty bodies.
 */
package app.dialogs;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import app.callback.ContextCallback;
import pl.melsavo.app.exceptions.NoLicensePlateException;
import pl.melsavo.app.task.AbstractAsyncTask;

import plates.LicensePlatePicker;

class AddLicensePlateCallback implements AbstractAsyncTask.TaskListener {

    final Activity activity;
    /**
     * Decides whether the chooser is reopened once the reload answers; it is fixed per instance by
     * the constructor.
     */
    final boolean t;

    AddLicensePlateCallback(Activity activity, boolean t) {
        this.activity = activity;
        this.t = t;
    }


    @Override
    public void onSuccess(Object result) {

    }

    @Override
    public void onEmpty() {
        LicensePlatePicker.loadLicensePlates(activity, new ContextCallback() {
            @Override
            public void onSaved(Context context, String message) {

            }

            @Override
            public void onUpdated(Context context, Object res, String message) {
                if(t) {
                    try {
                        LicensePlateDialogs.createLicensePlateChooser(activity, true, null, true).show();
                    } catch (NoLicensePlateException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Context context, Exception e) {

            }

            @Override
            public void onRemoved(Context context, String message) {

            }

            // Same reaction as onUpdated, so either reload notification can reopen the chooser.
            @Override
            public void onListUpdated(Context context, List list, String message) {
                if(t) {
                    try {
                        LicensePlateDialogs.createLicensePlateChooser(activity, true, null, true).show();
                    } catch (NoLicensePlateException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onFailure(Exception ex) {

    }
}
