/*
 * Fragment helpers for link text, back-stack position, store navigation and notification
 * permission. buildJaltaVikMessage hands a click action to buildLinkText, and that action calls
 * openAppPage. requestNotificationPermission relies on hasPermission from the Context helpers.
 */
@file:JvmName("FragmentKt")

package app.util

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import pl.melsavo.app.R

/**
 * Only the first occurrence of the link phrase in the body text is styled and made clickable.
 */
fun Fragment.buildJaltaVikMessage(): CharSequence = buildLinkText(
    context = requireActivity(),
    content = getString(R.string.bike_box_diabled_pop_up_body),
    link = "app-site.example",
    onClick = { openAppPage("pl.melsavo.android.de.prod") }
)

fun Fragment.isTopFragment(): Boolean {
    // Returns false when there is no activity; otherwise compares this fragment with the last
    // entry in the fragment manager's list.
    val stackedFragments = activity?.supportFragmentManager?.fragments ?: return false
    val lastFragment = stackedFragments[stackedFragments.size - 1]
    return lastFragment == this
}

/**
 * Tries a market intent pinned to a matching store activity, falls back to the web store page, and
 * silently ignores any exception thrown along the way.
 */
fun Fragment.openAppPage(packageName: String) {
    try {
        val marketIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
        // API 33 and above take a ResolveInfoFlags object; older levels take the plain int flag.
        val goMarket = if (Build.VERSION.SDK_INT >= 33) {
            requireActivity().packageManager.queryIntentActivities(
                marketIntent,
                PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY.toLong())
            )
        } else {
            requireActivity().packageManager.queryIntentActivities(
                marketIntent,
                PackageManager.MATCH_ALL
            )
        }
        // Prefer the Google Play store app when it can handle the market link
        for (info in goMarket) {
            val ai = info.activityInfo
            // The first activity whose class name starts with com.google.android is pinned as the
            // intent's component and launched; the loop stops there.
            if (ai.name.startsWith("com.google.android")) {
                marketIntent.component = ComponentName(
                    ai.applicationInfo.packageName,
                    ai.name
                )
                startActivity(marketIntent)
                break
            }
        }
        // A null component means no activity matched, so the web URL is opened instead.
        if (marketIntent.component == null) {
            val webIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
            )
            startActivity(webIntent)
        }
    } catch (ignored: Exception) {
    }
}

fun Fragment.requestNotificationPermission() {
    // Below API level 33 there is no runtime notification permission, so nothing is requested.
    if (Build.VERSION.SDK_INT < 33) {
        return
    }
    val context = requireContext()
    if (context.hasPermission(Manifest.permission.POST_NOTIFICATIONS)) {
        return
    }
    val launcher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { }
    launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
}
