/*
 * Runs the scanner for a ticket provider within a validity window, and records a timeout for that
 * provider through PublicTransportHistoryAccessor when the user gives up. The window, the lock
 * length and the provider all come from intent extras, and a main-thread runnable shows the
 * remaining mm:ss each second. When the window runs out, or the user confirms leaving after
 * pressing back, lockTicket stores the timeout and the screen finishes with result 556. Typing a
 * code and confirming instead finishes with 557 and the code extra, with no lock. onDestroy clears
 * the handler so the countdown stops.
 */
package pl.melsavo.app.fragments.public_transport.bar_code

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import dialogs.DialogUtils
import app.util.applyBarHeights
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import pl.melsavo.app.R
import pl.melsavo.app.accessors.PublicTransportHistoryAccessor

class ScannerActivity : BaseCaptureActivity() {
    private var qrStartTimestamp: Long = 0
    var endTime: Long = 0
        private set
    private var validateTime = 0
    private var providerId = 0
    var lockTimeMinutes: Int = 0
        private set
    lateinit var timerView: TextView
    lateinit var backButton: ImageView
    lateinit var codeEditText: EditText
    lateinit var confirmButton: Button
    val handler = Handler(Looper.getMainLooper())

    // Stores a provider timeout lasting lockTimeMinutes from now
    private fun lockTicket(reason: Int) {
        val lockTimestamp = System.currentTimeMillis()
        // Example: lockTimeMinutes 5 gives now + 300,000 ms. The reason value (3 on expiry, 4 on a
        // confirmed back) is passed on unchanged, together with the lock length.
        val currentTimeoutTimestamp = lockTimestamp + 60000 * lockTimeMinutes

        PublicTransportHistoryAccessor.addProviderTimeOut(
            this, providerId, currentTimeoutTimestamp, reason, lockTimeMinutes
        )

    }

    private fun startCountdown() {
        handler.post(object : Runnable {
            @SuppressLint("DefaultLocale")
            override fun run() {
                val millisLeft = endTime - System.currentTimeMillis()
                val totalSecondsLeft = millisLeft / 1000
                // On expiry the runnable returns without re-posting, so the lock is written and
                // the dialog shown only once. The dialog is given the lock length in seconds, and
                // its listener sets 556 and finishes.
                if (0 > millisLeft) {
                    lockTicket(3)
                    DialogUtils.showLockDialog(
                        this@ScannerActivity,
                        R.string.public_transport_buy_qr_timeout,
                        lockTimeMinutes * 60
                    ) { _, _ ->
                        setResult(556, null)
                        finish()
                    }
                    return
                }
                // The same mm:ss split is used here: 90 s left shows 01:30, and any whole hours
                // are dropped by the % 60.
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

        codeEditText = findViewById(R.id.codeEditText)!!
        confirmButton = findViewById(R.id.confirm)!!

        return findViewById(R.id.zxing_barcode_scanner)!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backButton.setOnClickListener { onBackPressedDispatcher.onBackPressed() }

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val body = getString(R.string.public_transport_buy_qr_backpress_body1, lockTimeMinutes)
                // Back does not leave at once. The dialog's listener is what locks with reason 4
                // and finishes, so if the listener is never invoked, scanning and the countdown
                // carry on.
                DialogUtils.showBackPressDialog(
                    this@ScannerActivity,
                    body
                ) { _, _ ->
                    lockTicket(4)
                    setResult(556, null)
                    finish()
                }
            }
        })

        qrStartTimestamp = intent.extras?.getLong("qrStartTimestamp") ?: 0
        // validateTime is in seconds and lockTimeMinutes is in minutes, and absent extras read as
        // 0. Example: a start of 1,000,000 ms and a validateTime of 120 s give an endTime of
        // 1,120,000.
        validateTime = intent.extras?.getInt("QR_VALIDATE_TIME") ?: 0
        lockTimeMinutes = intent.extras?.getInt("QR_VALIDATE_LOCK_TIME") ?: 0
        providerId = intent.extras?.getInt("PROVIDER_ID") ?: 0

        endTime = qrStartTimestamp + validateTime * 1000

        startCountdown()

        confirmButton.setOnClickListener {
            val code = codeEditText.text.toString()

            val resultIntent = Intent().putExtra("code", code)
            setResult(557, resultIntent)
            finish()
        }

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
