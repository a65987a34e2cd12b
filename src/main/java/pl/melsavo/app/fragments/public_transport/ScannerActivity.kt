/*
 * A barcode capture screen that also accepts a typed code and logs the outcome to transport
 * history. onCreate wires the back button, reads the start timestamp, validity seconds, lock
 * minutes and provider id, then starts a once-a-second countdown. Confirm returns the typed code
 * with result 557. Expiry stores status 3 and shows a timeout dialog whose callback returns 556.
 * Back, from the button or the system, asks for confirmation and then stores status 4 and returns
 * 556.
 */
package pl.melsavo.app.fragments.public_transport

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.journeyapps.barcodescanner.CaptureActivity
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import pl.melsavo.app.R
import pl.melsavo.app.accessors.PublicTransportHistoryAccessor
import dialogs.DialogHelper
import dialogs.TimeoutDialogHelper

class ScannerActivity : CaptureActivity() {

    /**
     * Lock length in minutes; it fills the back-press message, is scaled to seconds for the
     * timeout dialog and to milliseconds for history.
     */
    var qrValidateLockTime = 0
        private set
    private var providerId = 0
    private var validateTime = 0
    private var startTimestamp: Long = 0
    var endTimeMillis: Long = 0
        private set

    lateinit var back: ImageView
    lateinit var timerQR: TextView
    lateinit var codeEditText: EditText
    lateinit var confirmBtn: Button
    val handler = Handler(Looper.getMainLooper())

    override fun initializeContent(): DecoratedBarcodeView {
        setContentView(R.layout.zxing_capture_2)
        timerQR = findViewById(R.id.timerQR)
        back = findViewById(R.id.back)
        codeEditText = findViewById(R.id.codeEditText)
        confirmBtn = findViewById(R.id.confirm)
        return findViewById(R.id.zxing_barcode_scanner)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = this@ScannerActivity

        // back is already found here because initializeContent fills these views.
        back.setOnClickListener{
            activity.showBackPressDialog()
        }

        startTimestamp = intent.extras?.getLong("qrStartTimestamp") ?: 0L
        validateTime = intent.extras?.getInt("QR_VALIDATE_TIME") ?: 0
        qrValidateLockTime = intent.extras?.getInt("QR_VALIDATE_LOCK_TIME") ?: 0
        providerId = intent.extras?.getInt("PROVIDER_ID") ?: 0
        // Missing extras give 0, so the countdown expires on its first tick.
        endTimeMillis = startTimestamp + (validateTime * 1000)
        startCountdown()

        // The text is sent as typed, empty included, under KEY_CODE.
        confirmBtn.setOnClickListener {
            val code = codeEditText.text.toString()
            val resultIntent = Intent().apply {
                putExtra(KEY_CODE, code)
            }
            setResult(557, resultIntent)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Like the timer in CustomCaptureActivity, but expiry records history and waits for the dialog
     * before returning a result.
     */
    private fun startCountdown() {
        handler.post(object : Runnable {
            override fun run() {
                val currentTimeMillis = System.currentTimeMillis()
                val remainingMillis = endTimeMillis - currentTimeMillis
                val remainingSeconds = remainingMillis / 1000
                // QR validity expired
                if (remainingMillis < 0) {
                    // Returning without reposting means expiry is handled once.
                    recordHistory(3)
                    val durationInMinutes = qrValidateLockTime
                    TimeoutDialogHelper.showTimeoutDialog(
                        this@ScannerActivity,
                        R.string.public_transport_buy_qr_timeout,
                        durationInMinutes * 60
                    ) { _, _ -> setResult(556, null); finish() }
                    return
                }
                // Minutes wrap at 60, so 3725 s left shows 02:05.
                val minutes = remainingSeconds / 60 % 60
                val seconds = remainingSeconds % 60
                timerQR.text = String.format("%02d:%02d", minutes, seconds)
                handler.postDelayed(this, 1000)
            }
        })
    }

    private fun showBackPressDialog() {
        // The lock minutes are the format argument of the message.
        val message = getString(R.string.public_transport_buy_qr_backpress_body1, qrValidateLockTime)
        val activity = this@ScannerActivity
        DialogHelper.showConfirmDialog(this@ScannerActivity, message) { _, _ ->
            recordHistory(4)
            activity.setResult(556, null)
            activity.finish()
        }
    }

    private fun recordHistory(status: Int) {
        // Example: a 5-minute lock stores now plus 300000 ms.
        val endTime = System.currentTimeMillis() + qrValidateLockTime * 60 * 1000
        PublicTransportHistoryAccessor.saveHistoryEntry(this, providerId, endTime, status, qrValidateLockTime)
    }

    override fun onBackPressed() {
        // System back goes through the same confirmation instead of finishing directly.
        showBackPressDialog()
    }

    companion object {
        /**
         * Extra key under which the caller finds the typed code.
         */
        const val KEY_CODE = "code"
    }

}
