/*
 * Shows the server's content for a scanned code inside a WebView. onCreate sets up the WebView:
 * JavaScript on, no cache, the system user agent, single-column layout and DOM storage. It then
 * reads the "result" extra, shows the progress dialog and calls Api.getScanContent, rendering the
 * returned string as HTML. The dialog is dismissed in onFinally. The scan-again button reopens the
 * scanner and closes this screen.
 */
package com.welnonex.pushapp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welnonex.pushapp.BasicActivity;
import com.welnonex.pushapp.api.Api;
import com.welnonex.pushapp.utils.annotation.InjectView;
import com.welnonex.pushapp.utils.net.SimpleCallback;

import mo.gov.dsedj.www.R;

/**
 * 二维码结果
 */
public class QRCodeResultActivity extends BasicActivity {

    @InjectView(value = R.id.webview)
    WebView webview;
    @InjectView(value = R.id.scan_again)
    TextView scan_again;

    public void setWebView(String content) {
        // The server string is loaded as an HTML document in UTF-8 rather than as a URL.
        webview.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code_result);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.getSettings().setUserAgentString(System.getProperty("http.agent"));
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webview.getSettings().setDomStorageEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            //网页处理
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Clicked links load inside this same WebView; returning true tells the WebView
                // the navigation was handled here.
                view.loadUrl(url);
                return true;
            }
        });
        String result = getIntent().getStringExtra("result");
        progressDialog.show();
        Api.getScanContent(result, new SimpleCallback<String>(this) {
            @Override
            public void onSuccess(String R_Code, String json) {
                setWebView(json);
            }

            @Override
            public void onCatchExceptionAfter(Exception exception) {

            }

            @Override
            public void onFinally() {
                progressDialog.dismiss();
            }
        });
        scan_again.setOnClickListener((view) -> {
            // Opens a fresh scanner and finishes this result screen, so scanning again does not
            // stack result pages.
            startActivity(new Intent(this, QRCodeActivity.class));
            finish();
        });
    }
}
