/*
 * Small Context helpers: the device's ANDROID_ID, text from a resource id or string, and a
 * permission check.
 */
package app.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import androidx.core.content.ContextCompat

/**
 * A null receiver yields an empty string instead of querying settings.
 */
fun Context?.getDeviceId(): String = if (this == null)
    ""
else
    Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)

/**
 * An Int is treated as a string resource id; any other type, including null, gives "".
 */
fun Context.resolveText(value: Any?): String = when (value) {
    is Int -> getString(value)
    is String -> value
    else -> ""
}

fun Context.hasPermission(permission: String): Boolean = when {
    // Below API level 29, background location is reported as granted without asking the system.
    permission == Manifest.permission.ACCESS_BACKGROUND_LOCATION &&
            Build.VERSION.SDK_INT < 29 -> true

    else -> ContextCompat.checkSelfPermission(this, permission) ==
            PackageManager.PERMISSION_GRANTED
}
