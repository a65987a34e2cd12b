/*
 * Shows a zxing barcode scanner on an edge-to-edge screen, with the scanning itself run by a
 * CaptureManager. onCreate builds the view through the overridable createScannerView, wraps it in
 * the manager and starts decoding. The later lifecycle, key and permission callbacks are then
 * passed on to the manager or the view. Both fields are set only in onCreate, so the !! calls in
 * those callbacks depend on onCreate having run first.
 */
package pl.melsavo.app.fragments.public_transport.bar_code

import android.os.Bundle
import android.view.KeyEvent
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowInsetsControllerCompat
import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import pl.melsavo.app.R

/**
 * Hosts the scanner view and forwards each lifecycle callback to a CaptureManager.
 */
open class BaseCaptureActivity : AppCompatActivity() {
    private var captureManager: CaptureManager? = null
    private var barcodeView: DecoratedBarcodeView? = null

    /**
     * Subclasses override this to use their own layout. Because it runs inside onCreate, any views
     * they bind here exist by the time super.onCreate returns.
     */
    protected open fun createScannerView(): DecoratedBarcodeView {
        setContentView(R.layout.zxing_capture)
        return findViewById(R.id.zxing_barcode_scanner)!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // This is called before super.onCreate, and both bars get transparent scrims (colour 0).
        // The controller below then asks for light status-bar icons and dark navigation-bar icons.
        enableEdgeToEdge(SystemBarStyle.light(0, 0), SystemBarStyle.light(0, 0))
        super.onCreate(savedInstanceState)

        val insetsController = WindowInsetsControllerCompat(window, window.decorView)
        insetsController.isAppearanceLightStatusBars = false
        insetsController.isAppearanceLightNavigationBars = true

        barcodeView = createScannerView()
        captureManager = CaptureManager(this, barcodeView)
        captureManager!!.initializeFromIntent(intent, savedInstanceState)
        captureManager!!.decode()
    }

    override fun onDestroy() {
        super.onDestroy()
        captureManager!!.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return barcodeView!!.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        captureManager!!.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        captureManager!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        captureManager!!.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        captureManager!!.onSaveInstanceState(outState)
    }
}
