/*
 * Helpers for fragments: a lock message whose link opens a store listing, a store opener that
 * prefers a Google app handling market URIs and otherwise falls back to the web listing, and a
 * wrapper that swallows any failure of that opener. There is also a check for whether this
 * fragment is the last one in its activity's fragment list, and a notification permission request
 * on API 33 and above.
 */
package pl.melsavo.app.utils.extension

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import pl.melsavo.app.R

/**
 * Only the "melsavo.de" part of the body text becomes the clickable link.
 */
fun Fragment.getLockMsgDE(): CharSequence =
    getTextWithLink(
        requireActivity(), getString(R.string.bike_box_diabled_pop_up_body),
        "melsavo.de"
    ) { openPlayStoreSafely("pl.melsavo.android.de.prod") }


/**
 * The query call depends on SDK level: 33+ passes MATCH_DEFAULT_ONLY through ResolveInfoFlags,
 * 23–32 pass MATCH_ALL, and older levels pass 0.
 */
private fun resolveActivities(pm: PackageManager, intent: Intent): List<ResolveInfo> {
    return when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> pm.queryIntentActivities(intent, PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY.toLong()))
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> pm.queryIntentActivities(intent, PackageManager.MATCH_ALL)
        else -> pm.queryIntentActivities(intent, 0)
    }
}

/**
 * With no activity, the chain yields null, and null never equals this, so the result is false.
 */
val Fragment.isTopFragment: Boolean
    get() = activity?.supportFragmentManager?.fragments?.let {
        it[it.size - 1]
    } == this


private fun Fragment.openPlayStore(packageName: String) {
    val uri = Uri.parse("market://details?id=$packageName")
    val intent = Intent(Intent.ACTION_VIEW, uri)
    val pm = requireActivity().packageManager

    // The first resolved activity whose class name starts with com.google.android becomes the
    // explicit target. If none matches, component stays null, and that triggers the browser
    // fallback below.
    for (info in resolveActivities(pm, intent)) {
        val activityInfo = info.activityInfo
        if (activityInfo.name.startsWith("com.google.android")) {
            intent.component = ComponentName(
                activityInfo.applicationInfo.packageName,
                activityInfo.name
            )
            startActivity(intent)
            break
        }
    }

    // If Google Play was not found on phone, open Play in browser
    if (intent.component == null) {
        val webUri = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
        startActivity(Intent(Intent.ACTION_VIEW, webUri))
    }
}

/**
 * Every Exception from the lookup or either startActivity call is swallowed, so callers get no
 * signal of failure.
 */
fun Fragment.openPlayStoreSafely(packageName: String) {
    try {
        openPlayStore(packageName)
    } catch (_: Exception) {
    }
}

fun Fragment.requestNotificationPermission() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        val granted = requireContext().hasPermission(Manifest.permission.POST_NOTIFICATIONS)
        // The request launches only when the permission is missing, and the result callback
        // ignores the answer.
        if (!granted) {
            registerForActivityResult(ActivityResultContracts.RequestPermission()) { }
                .launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }
}
