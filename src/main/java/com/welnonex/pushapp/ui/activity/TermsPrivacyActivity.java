/*
 * Shows the terms and privacy text by placing a message body into a bundled HTML template. On
 * first run, when FIRST_BLOOD is true or unset, it shows the accept and decline bar, hides left0,
 * and reads the text from the bundled terms_privacy JSON. Otherwise it hides the bar and fetches
 * the text with Api.getTermsPrivacy. Accepting clears FIRST_BLOOD and opens BroadcastListActivity
 * with "First" set to true. Declining exits the process.
 */
package com.welnonex.pushapp.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welnonex.pushapp.BasicActivity;
import com.welnonex.pushapp.api.Api;
import com.welnonex.pushapp.entity.TermsPrivacyBean;
import com.welnonex.pushapp.utils.annotation.InjectView;
import com.welnonex.pushapp.utils.net.SimpleCallback;
import com.welnonex.pushapp.utils.sp.SPUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import mo.gov.dsedj.www.R;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class TermsPrivacyActivity extends BasicActivity {

    @InjectView(value = R.id.webview)
    WebView webview;

    @InjectView(value = R.id.text_layout)
    View text_layout;

    @InjectView(value = R.id.ok)
    TextView ok;

    @InjectView(value = R.id.cancel)
    TextView cancel;


    public void setHtml(TermsPrivacyBean bean) {
        try (InputStreamReader reader = new InputStreamReader(getResources().openRawResource(R.raw.template), StandardCharsets.UTF_8)) {
            String html = IOUtils.toString(reader);
            // Every "###content###" in the template is replaced by the body; a null or blank body
            // leaves an empty page.
            String body = StringUtils.replace(html, "###content###", StringUtils.isNotBlank(bean.getFit_msg_body()) ? bean.getFit_msg_body() : "");
            webview.loadDataWithBaseURL("", body, "text/html", "UTF-8", "");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_privacy);
        setToolbarTitle(getString(R.string.setting_protocol));
        // A transparent background lets the layout behind the WebView show through.
        webview.setBackgroundColor(Color.TRANSPARENT);
        // The first-run flag is read once here; clicking ok later saves false for the next launch.
        boolean first = SPUtils.newInstance().getBoolean("FIRST_BLOOD", true);
        ok.setOnClickListener((view) -> {
            SPUtils.newInstance().save("FIRST_BLOOD", false);
            Intent intent = new Intent();
            intent.putExtra("First", true);
            intent.setClass(TermsPrivacyActivity.this, BroadcastListActivity.class);
            startActivity(intent);
            // Finishes after starting the list screen, so going back does not return to the terms.
            finish();
        });
        cancel.setOnClickListener((view) -> {
            // Ends the whole process, not just this activity, when the terms are declined.
            System.exit(0);
        });

        if (first) {
            text_layout.setVisibility(View.VISIBLE);
            findViewById(R.id.left0).setVisibility(View.INVISIBLE);
            try (InputStreamReader reader = new InputStreamReader(getResources().openRawResource(R.raw.terms_privacy), StandardCharsets.UTF_8)) {
                String json = IOUtils.toString(reader);
                // Takes element 0 of the "rows" array; the bundled file must have at least one
                // row.
                TermsPrivacyBean bean = JSONObject.parseObject(json).getJSONArray("rows").getJSONObject(0).toJavaObject(TermsPrivacyBean.class);
                setHtml(bean);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            text_layout.setVisibility(View.GONE);
            // The ok and cancel listeners stay attached, but their bar is hidden on this path.
            Api.getTermsPrivacy(new SimpleCallback<TermsPrivacyBean>(this) {
                @Override
                public void onSuccess(String R_Code, TermsPrivacyBean result) {
                    setHtml(result);
                }
            });
        }
    }
}
