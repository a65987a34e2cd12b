/*
 * Base for notification data that can be saved to and restored from a cache. Subclasses supply the
 * description, title resource, timestamp, priority and intent setup. The alarm and keep flags both
 * start false, and subclasses set them through the setters. loadCached reads the model from
 * "nmodel.cache" through CachedModel.load, and a missing file, a serialization error or a fatal
 * error all make it return null.
 */
package pl.melsavo.app.model.notifications;

import android.content.Context;
import android.content.Intent;

import java.io.FileNotFoundException;
import java.io.Serializable;

import o9.CachedModel;

import pl.melsavo.app.exceptions.FatalException;
import pl.melsavo.app.exceptions.SerializationException;

/**
 * Abstract model object for notification data.
 * State of object can be cached.
 */
public abstract class NotificationModel extends CachedModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private boolean alarmNotification = false;

    /**
     * False by default, so a subclass must set it explicitly if the notification should be kept.
     */
    private boolean keepNotification = false;

    /**
     * Load cached NotificationModel - returns null if there is none.
     */
    public static NotificationModel loadCached(final Context aContext) {
        try {
            return (NotificationModel) CachedModel.load(aContext, "nmodel.cache");
        } catch (FatalException | FileNotFoundException | SerializationException e) {
            return null;
        }
    }

    public abstract void configureIntent(final Intent aIntent);

    public void setAlarmNotification(final boolean aAlarmNotification) {
        this.alarmNotification = aAlarmNotification;
    }

    public void setKeepNotification(final boolean aKeepNotification) {
        this.keepNotification = aKeepNotification;
    }

    public abstract String getDescription();

    public abstract int getTitleResId();

    public abstract Long getTimestamp();

    public abstract int getPriority();

    public boolean isAlarmNotification() {
        return alarmNotification;
    }

    public boolean isKeepNotification() {
        return keepNotification;
    }
}
