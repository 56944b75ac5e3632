package com.welnonex.pushapp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welnonex.pushapp.utils.sp.SPUtils;

/**
 * Launcher: the first run shows the terms, later runs the broadcast list as first screen.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent;
        if (SPUtils.newInstance().getBoolean("FIRST_BLOOD", true)) {
            intent = new Intent(this, TermsPrivacyActivity.class);
        } else {
            intent = new Intent(this, BroadcastListActivity.class);
            intent.putExtra("First", true);
        }
        startActivity(intent);
        finish();
    }
}
