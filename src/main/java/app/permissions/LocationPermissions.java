package app.permissions;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import pl.melsavo.app.activities.MainMenuActivity;

/**
 * Continues the charging flow once a location permission has been granted.
 */
public abstract class LocationPermissions {

    public static void enableLocation(MainMenuActivity activity, String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            activity.requestChargingStatus();
        }
    }
}
