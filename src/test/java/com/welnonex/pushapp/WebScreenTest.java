/*
 * Tests the web screen that services open in. The loaded URL carries the app's parameters, the
 * toolbar icons and title follow the page, and the toolbar buttons reload, go back, open a browser
 * and close. Page events are simulated by calling the shadow web view's chrome and view clients
 * directly, since Robolectric loads no real page.
 */
package com.welnonex.pushapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.welnonex.pushapp.ui.activity.CordovaWebActivity;
import com.welnonex.pushapp.utils.sp.DsedjSP;

import mo.gov.dsedj.www.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebScreenTest {
    /**
     * Compares toolbar icons by the resource id their drawable was created from.
     */
    static int icon(Activity web, int id) {
        return shadowOf(((ImageView) web.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static String title(Activity web) {
        return AppRun.screenText(web.findViewById(R.id.toolbar_title)).trim();
    }

    @Test
    public void serviceOpensTheWebScreenWhoseControlsFollowThePage() {
        Activity main = QrScanTest.main();
        QrScanTest.tile(main, "School registration").performClick();
        CordovaWebActivity web = AppRun.next(main);
        WebView view = (WebView) web.appView.getView();
        ShadowWebView page = shadowOf(view);
        // The time parameter changes on each load, so the URL is matched by a pattern ending in
        // digits. The service id and defaults are fixed: no login, font 0, English.
        assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().matches("https://portal.dsej.gov.mo/webdsejspace/pages/service.html\\?sid=77301"
                + "&isapp=1&clienttype=android&portalkey=NOLOGIN&intrakey=NOLOGIN&version=1.2.6&appfontsize=0&langsel=e&time=\\d+"));
        // With no history yet, the back icon shows its disabled image.
        assertEquals(R.mipmap.back_disable_3x, icon(web, R.id.left1));

        // What the web view reports while pages load (the host's part).
        page.getWebChromeClient().onReceivedTitle(view, "Other title");
        page.getWebChromeClient().onProgressChanged(view, 100);
        View bar = web.findViewById(R.id.webProgress);
        assertEquals(View.GONE, bar.getVisibility());
        // Two history entries make going back possible. onPageStarted then shows the progress bar
        // and switches the back icon to its enabled image.
        page.pushEntryToHistory("http://127.0.0.1/a.html");
        page.pushEntryToHistory("http://127.0.0.1/b.html");
        page.getWebViewClient().onPageStarted(view, "http://127.0.0.1/b.html", null);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(R.mipmap.back_default_3x, icon(web, R.id.left1));
        // The service name stays as the title despite the reported Other title.
        assertEquals("School registration", title(web));

        web.findViewById(R.id.right0).performClick();
        assertEquals("javascript:window.location.reload()", page.getLastLoadedUrl());
        web.findViewById(R.id.left1).performClick();
        assertEquals(1, page.getGoBackInvocations());
        // After the back tap moved to a.html, the browser button opens that current entry in a
        // view intent.
        web.findViewById(R.id.right1).performClick();
        Intent browser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1/a.html", browser.getDataString());
        web.findViewById(R.id.left0).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void withoutFixedTitleThePageTitleShowsAndTheUrlCarriesTheUser() {
        // The space, slash and plus in this key check URL encoding; it appears as PK%201%2F%2B.
        DsedjSP.newInstance().save("portalkey", "PK 1/+");
        DsedjSP.newInstance().save("gid", "G1");
        DsedjSP.newInstance().save("intrakey", "IK-VALID-1");
        CordovaWebActivity web = Robolectric.buildActivity(CordovaWebActivity.class, new Intent()
                .putExtra("WEB_URL", "https://portal.dsej.gov.mo/a.jsp?langsel=C")).setup().get();
        WebView view = (WebView) web.appView.getView();
        String url = shadowOf(view).getLastLoadedUrl();
        // The page's own langsel becomes renamelangsel, so the app's appended langsel=e is the
        // only one. gid and intrakey appear because they are stored.
        assertTrue(url, url.startsWith("https://portal.dsej.gov.mo/a.jsp?renamelangsel=C&isapp=1&clienttype=android"
                + "&portalkey=PK%201%2F%2B&intrakey=IK-VALID-1&gid=G1&version=1.2.6&appfontsize=0&langsel=e&time="));
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "News");
        assertEquals("News", title(web));
        // A reported title that is just a URL is dropped, leaving the toolbar title empty.
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "https://portal.dsej.gov.mo/a.jsp");
        assertEquals("", title(web));
    }
}
