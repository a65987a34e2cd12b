/*
 * Each broadcast's context and intent go to a new IntentNotificationHandler, whose handle call
 * does all the work.
 */
package pl.melsavo.app.utils.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ma.IntentNotificationHandler;

public class MyNotificationPublisher extends BroadcastReceiver {
    @Override
    public void onReceive(Context aContext, Intent aIntent) {
        IntentNotificationHandler intentNotificationHandler = new IntentNotificationHandler(aContext, aIntent);
        intentNotificationHandler.handle();
    }
}
