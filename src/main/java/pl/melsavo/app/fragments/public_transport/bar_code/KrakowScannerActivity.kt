/*
 * Runs the scanner under a deadline taken from the launching intent. endTime is the start
 * timestamp plus a duration in seconds, and a main-thread runnable refreshes an mm:ss timer once a
 * second until that time passes. Expiry and the back action both end the screen with result 0
 * (RESULT_CANCELED) and no data. createScannerView, called from the base onCreate, binds the timer
 * and the back button before this onCreate uses them. onDestroy clears the handler so the
 * countdown stops.
 */
package pl.melsavo.app.fragments.public_transport.bar_code

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import app.util.applyBarHeights
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import pl.melsavo.app.R

class KrakowScannerActivity : BaseCaptureActivity() {
    private var startTime: Long = 0
    var endTime: Long = 0
        private set
    private var inputTimeInSec = 0
    lateinit var timerView: TextView
    lateinit var backButton: ImageView
    val handler = Handler(Looper.getMainLooper())

    private fun startCountdown() {
        handler.post(object : Runnable {
            @SuppressLint("DefaultLocale")
            override fun run() {
                val millisLeft = endTime - System.currentTimeMillis()
                val totalSecondsLeft = millisLeft / 1000
                if (0 > millisLeft) {
                    setResult(0, null)
                    finish()
                    return
                }
                // Example: 125 s left gives 2 and 5, shown as 02:05. The % 60 on minutes drops
                // whole hours, so 3725 s also shows 02:05. From 999 ms down to 0 the display reads
                // 00:00, and the next tick closes the screen.
                val minutes = totalSecondsLeft / 60 % 60
                val seconds = totalSecondsLeft % 60
                timerView.text = String.format("%02d:%02d", minutes, seconds)
                handler.postDelayed(this, 1000)

            }
        })
    }

    override fun createScannerView(): DecoratedBarcodeView {
        setContentView(R.layout.zxing_capture_2)
        timerView = findViewById(R.id.timerQR)!!
        backButton = findViewById(R.id.back)!!
        findViewById<ConstraintLayout>(R.id.bottomSheet)!!.visibility = View.GONE
        return findViewById(R.id.zxing_barcode_scanner)!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backButton.setOnClickListener { onBackPressedDispatcher.onBackPressed() }

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                setResult(0, null)
                finish()
            }
        })

        // Missing extras read as 0, which makes endTime 0, so the first tick finds the deadline
        // already past and finishes at once.
        inputTimeInSec = intent.extras?.getInt("inputTimeInSec") ?: 0
        startTime = intent.extras?.getLong("startTime") ?: 0

        endTime = startTime + inputTimeInSec * 1000

        startCountdown()

        applyBarHeights(
            listOf(findViewById(R.id.statusBar)!!),
            findViewById(R.id.navigationBar)!!
        )

    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }

    companion object
}
