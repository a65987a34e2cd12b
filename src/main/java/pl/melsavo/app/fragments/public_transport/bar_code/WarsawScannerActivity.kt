/*
 * Runs a timed barcode-scanning screen. onCreate turns a start timestamp and a validity in seconds
 * from the intent extras into a deadline, then starts a self-reposting main-looper task that
 * writes mm:ss into timerQR each second. Once the deadline passes, the screen ends with result
 * code 556. onDestroy clears the handler so the loop stops, and the back button is swallowed.
 */
package pl.melsavo.app.fragments.public_transport.bar_code

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import app.util.applyInsetPadding
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import pl.melsavo.app.R

class WarsawScannerActivity : CustomCaptureActivity() {
    private var startTimestamp: Long = 0
    private var validateTime = 0

    var deadline: Long = 0
        private set
    lateinit var timerQR: TextView
    private val countdownHandler = Handler(Looper.getMainLooper())

    private fun startCountdown() {
        val handler = countdownHandler
        handler.post(object : Runnable {
            override fun run() {
                // This is negative once the deadline has passed; with both extras missing the
                // deadline is 0, so the first tick ends the screen.
                val remainingTime = deadline - System.currentTimeMillis()
                val remainingSeconds = remainingTime / 1000
                if (remainingTime < 0) {
                    setResult(556, null)
                    finish()
                } else {
                    // Example: 61500 ms left gives 61 s, shown as 01:01; minutes wrap at 60, so
                    // whole hours are not shown.
                    val minutes = (remainingSeconds / 60) % 60
                    val seconds = remainingSeconds % 60
                    timerQR.text = String.format("%02d:%02d", minutes, seconds)
                    handler.postDelayed(this, 1000)
                }
            }
        })
    }

    override fun createScannerView(): DecoratedBarcodeView {
        setContentView(R.layout.zxing_capture)
        timerQR = findViewById(R.id.timerQR)!!
        return findViewById<View>(R.id.zxing_barcode_scanner) as DecoratedBarcodeView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startTimestamp = intent.extras?.getLong("qrStartTimestamp") ?: 0
        validateTime = intent.extras?.getInt("QR_VALIDATE_TIME") ?: 0
        // Seconds are scaled to milliseconds to match currentTimeMillis; a validity of 90 gives
        // the start plus 90000.
        deadline = startTimestamp + (validateTime * 1000)

        startCountdown()

        val rootView = window.decorView.rootView
        applyInsetPadding(rootView)

        val backCallback = BackPressCallback()
        onBackPressedDispatcher.addCallback(this, backCallback)
    }

    override fun onDestroy() {
        countdownHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    class BackPressCallback : OnBackPressedCallback(true) {

        override fun handleOnBackPressed() {
            //do nothing
        }
    }

    companion object
}
