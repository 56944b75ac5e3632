/*
 * Hosts a Cordova web view that loads the "WEB_URL" extra after Api.setWebUrlParams adjusts it.
 * The view sits inside a layout with toolbar buttons for close, history back, reload and opening
 * the page in an external browser. A page-start listener and a chrome client drive the progress
 * bar and swap the back icon between enabled and disabled states. The page's own title fills the
 * toolbar only when no "WEB_TITLE" extra was given.
 */
package com.welnonex.pushapp.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.welnonex.pushapp.BasicCordovaActivity;
import com.welnonex.pushapp.api.Api;
import com.welnonex.pushapp.ui.WebProgress;

import mo.gov.dsedj.www.R;

import org.apache.commons.lang3.StringUtils;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;

public class CordovaWebActivity extends BasicCordovaActivity  {
    private static final String TAG = CordovaWebActivity.class.getSimpleName();

    ViewGroup container = null;
    WebProgress webProgress;
    String title = null;
    long lastTime = 0;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // enable Cordova apps to be started in the background
        Bundle extras = getIntent().getExtras();
        // With "cdvStartInBackground" set, the task is sent behind other apps while the page still
        // loads.
        if (extras != null && extras.getBoolean("cdvStartInBackground", false)) {
            moveTaskToBack(true);
        }
        System.out.println("launchUrl" + launchUrl);

        String url = getIntent().getStringExtra("WEB_URL");
        url = Api.setWebUrlParams(url);
        loadUrl(url);
    }

    @Override
    public void createViews() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        appView.getView().setId(100);
        appView.getView().setLayoutParams(layoutParams);

        setContentView(R.layout.activity_login);
        container = findViewById(R.id.container);
        webProgress = findViewById(R.id.webProgress);
        webProgress.setColor("#2483D9");
        // Index 0 puts the web view beneath the container's other children, such as the progress
        // bar.
        container.addView(appView.getView(), 0);
        if(getIntent().hasExtra("WEB_TITLE")) {
            // A caller-supplied title stays fixed; while title is null, onReceivedTitle sets the
            // toolbar instead.
            title = getIntent().getStringExtra("WEB_TITLE");
            setToolbarTitle(title);
        }

        if (preferences.contains("BackgroundColor")) {
            try {
                int backgroundColor = preferences.getInteger("BackgroundColor", Color.BLACK);
                appView.getView().setBackgroundColor(backgroundColor);
            }
            catch (NumberFormatException e){
                e.printStackTrace();
            }
        }

        setBack(R.mipmap.close_3x);
        // Steps back only when the history allows it. The icon starts disabled and is refreshed on
        // page start and on full progress.
        setButton(R.id.left1, R.mipmap.back_disable_3x, v -> {
            if(appView.canGoBack()) {
                appView.backHistory();
            }
        });
        setButton(R.id.right0, R.mipmap.btn_refresh, v -> {
            try {
                // Reloads the page currently shown, not the URL first passed in.
                appView.loadUrl("javascript:window.location.reload()");
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        setButton(R.id.right1, R.mipmap.btn_browser, v -> {
            // Opens the current page in an external viewer; a blank URL does nothing.
            String url = appView.getUrl();
            if(StringUtils.isNotBlank(url)) {
                Uri uri = Uri.parse(url);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        });

        SystemWebView view = (SystemWebView)appView.getEngine().getView();
        appView.setPageListener(() -> {
            Log.d(TAG, "onPageStart");
            webProgress.show();
            setButton(R.id.left1, appView.canGoBack()?R.mipmap.back_default_3x:R.mipmap.back_disable_3x);
        });

        view.setWebChromeClient(new SystemWebChromeClient((SystemWebViewEngine) appView.getEngine()) {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if(CordovaWebActivity.this.title == null) {
                    CordovaWebActivity.this.setToolbarTitle(StringUtils.startsWithAny(title, "http://", "https://")?"":title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the bar hides and the back icon is re-checked against the now-updated
                // history; setProgress still receives the 100.
                if(newProgress == 100) {
                    webProgress.hide();
                    setButton(R.id.left1, appView.canGoBack()?R.mipmap.back_default_3x:R.mipmap.back_disable_3x);
                }
                webProgress.setProgress(newProgress);
            }
        });

        appView.getView().requestFocusFromTouch();
    }
}
