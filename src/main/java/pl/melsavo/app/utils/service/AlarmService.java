/*
 * Handles the parking alarm broadcast. It initialises the app, clears the existing parking
 * notifications and loads the cached notification model. If a model is cached, it shows an
 * ending-soon dialog and then a notification built from that model.
 */
package pl.melsavo.app.utils.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import dialogs.DialogUtils;

import ja.AppInitializer;

import pl.melsavo.app.R;
import pl.melsavo.app.model.notifications.NotificationModel;

import ya.ParkingNotificationBuilder;

/**
 * Alarm service for sending parking alarm notifications.
 */
public class AlarmService extends BroadcastReceiver {
    @Override
    public void onReceive(Context aContext, Intent aIntent) {
        AppInitializer.init(aContext.getApplicationContext());

        // Clearing runs before the cache check, so when nothing is cached the old notifications
        // are still removed and no new one is shown.
        ParkingNotificationBuilder.clearAll(aContext);

        NotificationModel lNotificationModel = NotificationModel.loadCached(aContext);
        if (lNotificationModel == null) {
            return;
        }

        DialogUtils.show(aContext, R.string.apt_parkingEndSoon);
        int lDrawableId;
        // Lollipop and later devices get one icon; older devices get a different one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            lDrawableId = R.drawable.ic_action_powiadom_i_aktual_park;
        } else {
            lDrawableId = R.drawable.ico_region_parking;
        }
        final ParkingNotificationBuilder lNotificationBuilder = new ParkingNotificationBuilder(
                aContext, lNotificationModel, lDrawableId);
        lNotificationBuilder.show();
    }
}
