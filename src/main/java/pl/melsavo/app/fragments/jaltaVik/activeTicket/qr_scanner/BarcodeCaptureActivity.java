/*
 * Starts a single-shot decode on the scanner view when created, asks for the camera permission if
 * it is not granted, and ties the camera to onResume and onPause. The first decoded text is
 * wrapped in a Barcode and put under BarcodeObject with RESULT_OK, and then the activity finishes.
 */
package pl.melsavo.app.fragments.jaltaVik.activeTicket.qr_scanner;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.vision.barcode.Barcode;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import pl.melsavo.app.R;

/**
 * Scans one QR code with the camera and returns it to the caller as a Barcode under "Barcode".
 */
public class BarcodeCaptureActivity extends AppCompatActivity {
    public static final String BarcodeObject = "Barcode";

    private DecoratedBarcodeView barcodeView;

    private void onScanned(BarcodeResult result) {
        Intent data = new Intent();
        data.putExtra(BarcodeObject, new Barcode(result.getText()));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zxing_capture);
        barcodeView = findViewById(R.id.zxing_barcode_scanner);
        // decodeSingle delivers one result, so onScanned runs at most once for this view, and it
        // fires only after onResume has started the camera.
        barcodeView.decodeSingle(this::onScanned);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The scanner view opens the camera here and not in onCreate, so preview and decoding
        // follow the visible lifecycle.
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing releases the camera while the activity is in the background.
        barcodeView.pause();
    }
}
