/*
 * Scanner screen with a manual-entry fallback and no deadline. The layout's bottom sheet is
 * hidden. The back action finishes with result code 558 and no data, while the confirm button
 * finishes with 557 and an intent whose code extra holds the typed text. Views are bound in
 * createScannerView, which the parent's onCreate calls, so they are ready when this onCreate
 * attaches its listeners.
 */
package pl.melsavo.app.fragments.public_transport.bar_code

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import app.util.applyBarHeights
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import pl.melsavo.app.R

class RybnikScannerActivity : CustomCaptureActivity() {
    lateinit var timerView: TextView
    lateinit var backButton: ImageView
    lateinit var codeEditText: EditText
    lateinit var confirmButton: Button


    override fun createScannerView(): DecoratedBarcodeView {
        setContentView(R.layout.zxing_capture_2)
        findViewById<ConstraintLayout>(R.id.bottomSheet)!!.visibility = View.GONE
        timerView = findViewById(R.id.timerQR)!!
        backButton = findViewById(R.id.back)!!

        codeEditText = findViewById(R.id.codeEditText)!!
        confirmButton = findViewById(R.id.confirm)!!

        return findViewById(R.id.zxing_barcode_scanner)!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backButton.setOnClickListener { onBackPressedDispatcher.onBackPressed() }

        // The on-screen back button and system back share this callback, because the button just
        // routes through the dispatcher.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                setResult(558, null)
                finish()
            }
        })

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

    companion object
}
