/*
 * Shows a URL in a full-screen WebView with edge-to-edge layout and JavaScript on, started as a
 * plain activity that returns no result. start passes the URL in the ACTION_GO_TO_URL extra, which
 * onCreate reads and loads through NavigationWebViewClient. Back walks the WebView history first
 * and finishes the activity only when no history is left.
 */
package pl.melsavo.app.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebViewClient
import androidx.activity.OnBackPressedCallback
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import app.binding.Activity3dsBinding
import app.util.applyInsetPadding

class WebViewActivity : AppCompatActivity() {

    private lateinit var binding: Activity3dsBinding

    companion object {
        private val TAG: String = WebViewActivity::class.java.simpleName

        @JvmStatic
        fun start(context: Context, url: String) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("ACTION_GO_TO_URL", url)
            context.startActivity(intent)
        }
    }

    private fun setupWebView() {
        binding.webView.webViewClient = NavigationWebViewClient()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge(SystemBarStyle.auto(0, 0), SystemBarStyle.auto(0, 0))
        super.onCreate(savedInstanceState)

        binding = Activity3dsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing extra leaves the page blank, and Back then finishes at once because there is
        // no history.
        val url = intent.getStringExtra("ACTION_GO_TO_URL")
        url?.let {
            binding.webView.webViewClient = WebViewClient()
            setupWebView()

            binding.webView.loadUrl(it)
        }
        binding.webView.settings.javaScriptEnabled = true

        val root = window.decorView.rootView
        applyInsetPadding(root)

        // Registered with this activity as lifecycle owner, so the callback is removed on destroy;
        // passing true enables it immediately.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (binding.webView.canGoBack()) {
                    binding.webView.goBack()
                } else {
                    finish()
                }
            }
        })

    }
}
