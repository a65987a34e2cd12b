/*
 * Dismisses a dialog when the activity that owns it is destroyed. attachToDialog builds a listener
 * bound to both, and it registers itself for activity lifecycle callbacks on that activity's
 * Application. Every activity in the app then reports to it, so onActivityDestroyed ignores all
 * but the owner, and every other callback is empty. When the owner goes, it dismisses the dialog
 * if shown, clears the reference and unregisters.
 */
package com.payu.android.front.sdk.payment_add_card_module.cvv_validation;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;

public class DialogLifecycleListener implements Application.ActivityLifecycleCallbacks {

    /**
     * Not final so it can be cleared after the owner is destroyed, which stops the listener from
     * keeping the dialog reachable.
     */
    private MaterialDialog materialDialog;
    /**
     * Kept so unregistering uses the same Application the callbacks were registered on.
     */
    private final Application application;
    private final Activity owner;

    private DialogLifecycleListener(MaterialDialog materialDialog, Activity activity) {
        this.materialDialog = materialDialog;
        this.application = (activity).getApplication();
        this.owner = activity;
        setupListener();
    }

    public static void attachToDialog(MaterialDialog materialDialog, Activity activity) {
        new DialogLifecycleListener(materialDialog, activity).start();
    }

    private void setupListener() {
        application.registerActivityLifecycleCallbacks(this);
    }

    private void start() {
        setupListener();
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Compares by reference, so destroying any other activity leaves the dialog alone.
        if (activity != owner) {
            return;
        }
        // Skips a dialog already closed, or a reference cleared by an earlier destroy callback.
        if (materialDialog != null && materialDialog.isShowing()) {
            materialDialog.dismiss();
        }
        // Runs once the owner is destroyed, so the listener drops the dialog and detaches then.
        materialDialog = null;
        application.unregisterActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
