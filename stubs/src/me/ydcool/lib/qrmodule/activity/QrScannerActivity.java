package me.ydcool.lib.qrmodule.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the qrmodule library's camera scanner (a device; no registry serves it): a plain
 * activity that returns no scan. A scan would come back as RESULT_OK with the scanned text in
 * the extra QR_SCAN_RESULT.
 */
public class QrScannerActivity extends Activity {

    public static final String QR_SCAN_RESULT = "QR_SCAN_RESULT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
