/*
 * Hosts a zxing scanner view on an edge-to-edge screen and forwards its lifecycle, key and
 * permission callbacks to a CaptureManager. It matches BaseCaptureActivity, except that onKeyDown
 * accepts a null key event. createScannerView is the hook subclasses use to supply their own
 * layout. onCreate calls it, builds the manager from the intent and any saved state, and starts
 * decoding.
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

open class CustomCaptureActivity : AppCompatActivity() {
    private var captureManager: CaptureManager? = null
    private var barcodeView: DecoratedBarcodeView? = null

    /**
     * This is the default layout. It is called once from onCreate, before the manager exists.
     */
    protected open fun createScannerView(): DecoratedBarcodeView {
        setContentView(R.layout.zxing_capture)
        return findViewById(R.id.zxing_barcode_scanner)!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge(SystemBarStyle.light(0, 0), SystemBarStyle.light(0, 0))
        super.onCreate(savedInstanceState)

        val insetsController = WindowInsetsControllerCompat(window, window.decorView)
        insetsController.isAppearanceLightStatusBars = false
        insetsController.isAppearanceLightNavigationBars = true

        barcodeView = createScannerView()
        // The manager is created only here, so the !! calls in the other callbacks need onCreate
        // to have completed.
        captureManager = CaptureManager(this, barcodeView)
        captureManager!!.initializeFromIntent(intent, savedInstanceState)
        captureManager!!.decode()

    }

    override fun onDestroy() {
        super.onDestroy()
        captureManager!!.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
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

    /**
     * Resume and pause are forwarded so that scanning follows the activity's foreground state.
     */
    override fun onResume() {
        super.onResume()
        captureManager!!.onResume()
    }

    /**
     * The manager adds its own entries to the bundle, which initializeFromIntent reads back when
     * the activity is recreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        captureManager!!.onSaveInstanceState(outState)
    }
}
