/*
 * Extension helpers for an Activity that run work on the UI thread and react to window insets.
 * Both inset helpers do nothing when TestEnvironment.isEspressoPresent() is true. Otherwise each
 * installs a listener on the window's decor view. A view holds only one such listener, so
 * whichever helper is called last replaces the other's. Each inset pass replaces a zero
 * measurement with 1. Each listener returns the insets it received without consuming them.
 */
@file:JvmName("ActivityUiKt")

package app.util

import android.app.Activity
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.support.BarHeights
import app.support.TestEnvironment

/**
 * With a null receiver the safe call skips runOnUiThread, so the callback never runs.
 */
fun Activity?.postToUiThread(callback: () -> Unit) {
    this?.runOnUiThread {
        callback()
    }
}

fun Activity.applyInsetPadding(view: View) {
    if (TestEnvironment.isEspressoPresent()) {
        return
    }

    // The padding is captured once, when the listener is installed, so every inset pass adds to
    // the original values rather than to padding set by an earlier pass.
    val initialTopPadding = view.paddingTop
    val initialBottomPadding = view.paddingBottom

    ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { _, insets ->
        val statusTop = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
        val navigationBottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
        val imeBottom = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
        val nextTop = initialTopPadding + statusTop
        // The keyboard inset takes precedence over the navigation bar inset
        val nextBottom = if (imeBottom > 0) {
            initialBottomPadding + imeBottom
        } else {
            val padded = initialBottomPadding + navigationBottom
            // A zero total falls back to 1; for example, zero bottom padding with no navigation
            // bar gives 1, while padding 8 with a navigation inset of 48 gives 56.
            if (padded > 0) padded else 1
        }
        view.setPadding(
            view.paddingStart,
            if (nextTop > 0) nextTop else 1,
            view.paddingEnd,
            nextBottom
        )
        insets
    }
}

/**
 * The resolved heights are stored in BarHeights first, then applied to every status-bar view and
 * to the navigation-bar view.
 */
fun Activity.applyBarHeights(statusBarViewList: List<View>, navigationBarView: View) {
    if (TestEnvironment.isEspressoPresent()) {
        return
    }

    ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { _, insets ->
        val statusTop = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
        val navigationBottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
        val resolvedStatusHeight = if (statusTop > 0) statusTop else 1
        val imeBottom = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
        // The keyboard inset wins over the navigation bar; for example, ime 300 and navigation 48
        // resolve to 300, and both zero resolve to 1.
        val resolvedNavigationHeight = when {
            imeBottom > 0 -> imeBottom
            navigationBottom > 0 -> navigationBottom
            else -> 1
        }
        BarHeights.setStatusBarHeight(resolvedStatusHeight)
        BarHeights.setNavigationBarHeight(resolvedNavigationHeight)
        statusBarViewList.forEach { view ->
            view.layoutParams.height = resolvedStatusHeight
        }
        navigationBarView.layoutParams.height = resolvedNavigationHeight
        insets
    }
}
