/*
 * Scans a QR code and returns the outcome to the calling activity. Back, or the left toolbar
 * button, returns RESULT_CANCELED with the original intent. A successful scan vibrates and returns
 * RESULT_OK with the text in the "result" extra.
 */
package com.welnonex.pushapp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import mo.gov.dsedj.www.R;

public class CordovaQRCodeActivity extends QRCodeActivity {
    private static final String TAG = CordovaQRCodeActivity.class.getSimpleName();

    @Override
    public void onBackPressed() {
        // The result is set before super finishes the activity, so the caller receives it.
        setResult(Activity.RESULT_CANCELED, getIntent());
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setButton(R.id.left0, R.mipmap.back_3x, v -> {
            setResult(Activity.RESULT_CANCELED, getIntent());
            finish();
        });
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        Log.i(TAG, "result:" + result);
        vibrate();
        Intent intent = getIntent();
        intent.putExtra("result", result);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
