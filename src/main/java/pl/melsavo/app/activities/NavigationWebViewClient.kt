/*
 * A WebViewClient whose onPageFinished only calls the base class, adding no handling.
 */
package pl.melsavo.app.activities

import android.webkit.WebView
import android.webkit.WebViewClient

class NavigationWebViewClient internal constructor() : WebViewClient() {
    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
    }
}
