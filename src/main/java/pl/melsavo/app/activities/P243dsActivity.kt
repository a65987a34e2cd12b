/*
 * Hosts a payment web page and reports the outcome to the activity that started it. start launches
 * it for result with request code 9990 and the URL in the ACTION_GO_TO_URL extra. A
 * paymentFinished URL ends it with result 1, while a paymentError URL or Back ends it with result
 * 2. A change to the ACTION_CLOSE preference ends it with result 3, but only between onResume and
 * onPause.
 */
package pl.melsavo.app.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.OnBackPressedCallback
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import app.binding.Activity3dsBinding
import app.util.applyInsetPadding

class P243dsActivity : AppCompatActivity(), SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * First used in onResume, so the default shared preferences are not fetched before the
     * activity resumes.
     */
    private val prefs by lazy { createPrefs(this@P243dsActivity) }

    private lateinit var binding: Activity3dsBinding

    private fun createPrefs(activity: P243dsActivity): SharedPreferences {
        return PreferenceManager.getDefaultSharedPreferences(activity)
    }

    companion object {
        private val TAG: String = P243dsActivity::class.java.simpleName
        /**
         * Finishes the activity this context started with request code 9990, the code start uses;
         * the context must be an Activity or the cast throws.
         */
        fun closeActivity(context: Context) {
            (context as Activity).finishActivity(9990)
        }

        @JvmStatic
        fun start(context: Context, url: String) {
            val intent = Intent(context, P243dsActivity::class.java)
            intent.putExtra("ACTION_GO_TO_URL", url)
            (context as Activity).startActivityForResult(intent, 9990)
        }
    }

    private fun setupWebView() {
        binding.webView.webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView, url: String) {
                when {
                    // Matched anywhere in the URL by contains, so a marker followed by a query
                    // string still ends the activity with result 1.
                    url.contains("lib.welrilin://paymentFinished") -> {
                        val url_success = Uri.parse(url)

                        setResult(1)
                        finish()
                    }

                    url.contains("lib.welrilin://paymentError") -> {
                        setResult(2)
                        finish()
                    }
                }
                super.onPageFinished(view, url)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge(SystemBarStyle.auto(0, 0), SystemBarStyle.auto(0, 0))
        super.onCreate(savedInstanceState)

        binding = Activity3dsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // With no URL extra the WebView stays blank, and only Back or the preference signal can
        // close the activity.
        val url = intent.getStringExtra("ACTION_GO_TO_URL")
        url?.let {
            binding.webView.webViewClient = WebViewClient()
            setupWebView()

            binding.webView.loadUrl(it)
        }
        binding.webView.settings.javaScriptEnabled = true

        val root = window.decorView.rootView
        applyInsetPadding(root)

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                setResult(2)
                finish()
            }
        })

    }

    override fun onPause() {
        super.onPause()
        prefs.unregisterOnSharedPreferenceChangeListener(this@P243dsActivity)
    }

    override fun onResume() {
        super.onResume()
        prefs.registerOnSharedPreferenceChangeListener(this@P243dsActivity)
    }

    /**
     * Any write to the ACTION_CLOSE key, whatever its value, finishes with result 3; other keys
     * are ignored.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        if (key == "ACTION_CLOSE") {
            setResult(3)
            finish()
        }
    }

}
