/*
 * A barcode capture screen that counts down a QR validity window and closes itself once it runs
 * out. onCreate reads the start timestamp and the validity seconds from the intent, computes the
 * end time and starts a main-thread loop that repaints the timer once a second. When the time is
 * up, the loop returns result 555 and finishes. Back presses are ignored, and onDestroy cancels
 * the loop.
 */
package pl.melsavo.app.fragments.public_transport

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import com.journeyapps.barcodescanner.CaptureActivity
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import pl.melsavo.app.R

class CustomCaptureActivity : CaptureActivity() {
    private var startTimestamp: Long = 0
    private var validateTime: Int = 0
    var endTimeMillis: Long = 0
        private set

    lateinit var timerQR: TextView

    private val handler = Handler(Looper.getMainLooper())

    /**
     * Each tick recomputes from the wall clock rather than counting down, so delayed ticks do not
     * drift; timerQR must already be set by initializeContent.
     */
    private fun startTimer() {
        handler.post(object : Runnable {
            override fun run() {
                val currentTimeMillis = System.currentTimeMillis()
                val remainingMillis = endTimeMillis - currentTimeMillis
                val remainingSeconds = remainingMillis / 1000
                // QR validity expired
                if (remainingMillis < 0) {
                    setResult(555, null)
                    finish()
                    return
                }

                // Hours are dropped: 3725 s left shows 02:05.
                val minutes = remainingSeconds / 60 % 60
                val seconds = remainingSeconds % 60

                timerQR.text = String.format("%02d:%02d", minutes, seconds)

                // Rescheduling only on the not-expired path is what stops the loop after
                // finishing.
                handler.postDelayed(this, 1000)
            }
        })
    }

    override fun initializeContent(): DecoratedBarcodeView {
        setContentView(R.layout.zxing_capture)
        timerQR = findViewById(R.id.timerQR)
        return findViewById(R.id.zxing_barcode_scanner)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without extras both values are 0, so the end time is long past and the first tick
        // finishes at once.
        startTimestamp = intent.extras?.getLong("qrStartTimestamp") ?: 0L
        validateTime = intent.extras?.getInt("QR_VALIDATE_TIME") ?: 0
        // Example: start 1000000 ms with 300 s validity gives end 1300000.
        endTimeMillis = startTimestamp + (validateTime * 1000)
        startTimer()
    }

    override fun onDestroy() {
        // Stops the self-reposting runnable from touching the finished activity.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
    /**
     * The body is empty and super is not called, so back does not close the screen.
     */
    override fun onBackPressed() {
    }
}
