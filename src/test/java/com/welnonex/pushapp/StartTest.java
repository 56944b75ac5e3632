/*
 * Checks the first screen of a fresh start. The launched activity must be the terms screen. Its
 * visible text must include the start of the bundled terms body, and both buttons must be visible.
 */
package com.welnonex.pushapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.welnonex.pushapp.entity.TermsPrivacyBean;
import com.welnonex.pushapp.ui.activity.TermsPrivacyActivity;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import mo.gov.dsedj.www.R;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherShowsBundledTermsOnFirstRun() throws Exception {
        Activity screen = AppRun.launch();
        assertTrue(screen instanceof TermsPrivacyActivity);
        String json = IOUtils.toString(new InputStreamReader(screen.getResources().openRawResource(R.raw.terms_privacy), StandardCharsets.UTF_8));
        // The expected text is read from the first row of the bundled raw JSON, so it follows that
        // resource rather than a copy kept in the test.
        TermsPrivacyBean bundled = JSONObject.parseObject(json).getJSONArray("rows").getJSONObject(0).toJavaObject(TermsPrivacyBean.class);
        String text = AppRun.screenText(screen.getWindow().getDecorView());
        // Strips HTML tags and collapses whitespace so the body can match rendered text. Only the
        // first 20 characters are compared, so the body needs at least 20 characters or substring
        // throws.
        String body = bundled.getFit_msg_body().replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim();
        assertTrue(text, text.contains(body.substring(0, 20)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ok).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cancel).getVisibility());
    }
}
