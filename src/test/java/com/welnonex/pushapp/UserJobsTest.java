/*
 * Drives user journeys from the main screen under Robolectric. It covers the notice list with
 * pull-to-refresh, moving services between grids, and settings: push, terms, copying the channel
 * id, and restarts for language and font. It also covers About Us with the intranet login. The
 * last tests are unit checks of localization fallback, saved-service storage and theme choice.
 * Most tests reach a screen through tap, which stores the main controller in a field so later
 * steps can cycle that screen. Conditions passed to await guard every assertion that needs loaded
 * content, and AppRun.settle runs after each test.
 */
package com.welnonex.pushapp;

import static com.welnonex.pushapp.AppRun.await;
import static com.welnonex.pushapp.AppRun.next;
import static com.welnonex.pushapp.AppRun.screenText;
import static com.welnonex.pushapp.AppRun.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.urbanairship.UAirship;
import com.welnonex.pushapp.api.Api;
import com.welnonex.pushapp.entity.ServiceBean;
import com.welnonex.pushapp.ui.StyleUtils;
import com.welnonex.pushapp.ui.activity.AboutUsActivity;
import com.welnonex.pushapp.ui.activity.CordovaWebActivity;
import com.welnonex.pushapp.ui.activity.MainActivity;
import com.welnonex.pushapp.ui.activity.NoticeListActivity;
import com.welnonex.pushapp.ui.activity.ServiceActivity;
import com.welnonex.pushapp.ui.activity.SettingActivity;
import com.welnonex.pushapp.ui.activity.TermsPrivacyActivity;
import com.welnonex.pushapp.utils.LocalizationUtils;
import com.welnonex.pushapp.utils.sp.DsedjSP;
import com.welnonex.pushapp.utils.sp.SPUtils;
import com.welnonex.pushapp.utils.sp.ServiceSP;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import mo.gov.dsedj.www.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {
    /**
     * Set by tap, so it is only usable after tap has run. Tests that come back to the main screen
     * drive its lifecycle through this controller.
     */
    private ActivityController<MainActivity> main;

    @After
    public void settle() {
        AppRun.settle();
    }

    /**
     * Builds a new main screen, waits for its service tiles, then clicks the view with the given
     * id. It returns the intent that click started, or null if none. Callers hand that intent to
     * buildActivity to open the target screen.
     */
    private Intent tap(int id) {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity m = loaded(main.get());
        m.findViewById(id).performClick();
        return shadowOf(m).getNextStartedActivity();
    }

    /**
     * The common service grid gets children only once the service list has been applied, so clicks
     * wait for that. Returns the same activity for chaining.
     */
    private static MainActivity loaded(MainActivity m) {
        await(() -> ((ViewGroup) m.findViewById(R.id.common_service_layout)).getChildCount() > 0);
        return m;
    }

    private static String text(Activity a, int id) {
        return screenText(a.findViewById(id));
    }

    /**
     * Clicks the row at the given position of the most recently shown AlertDialog, which the
     * preceding click must have opened as a list dialog.
     */
    private static void pick(int item) {
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(item);
    }

    /**
     * Advances the main looper 500 ms so a delayed restart can run. It then requires that the old
     * screen is finishing and that its next intent clears the task. Finally it builds a new main
     * screen from that intent.
     */
    private static MainActivity restarted(Activity a) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent i = shadowOf(a).getNextStartedActivity();
        assertTrue(a.isFinishing() && (i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        return loaded(Robolectric.buildActivity(MainActivity.class, i).setup().get());
    }

    @Test
    public void noticeListShowsTitlesAndPullReplacesThem() throws Exception {
        // Opening the list starts a load; the spinner going off marks the first load as done.
        NoticeListActivity n = Robolectric.buildActivity(NoticeListActivity.class, tap(R.id.notice_layout)).setup().get();
        SwipeRefreshLayout swipe = n.findViewById(R.id.swipeRefreshLayout);
        await(() -> !swipe.isRefreshing());
        // The whole window reads as the title line followed by these three titles.
        String titles = "System maintenance on 8 June\n2024/2025 school registration\nTuition fee subsidy deadline\n";
        assertEquals("Notices\n" + titles, screenText(n.getWindow().getDecorView()));
        // SwipeRefreshLayout has no getter for its listener, so reflection reads the private
        // mListener to trigger what a pull would.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener pull = (SwipeRefreshLayout.OnRefreshListener) f.get(swipe);
        // setRefreshing(true) comes first because a real pull shows the spinner before onRefresh
        // runs. The await below then waits for the spinner to go off.
        swipe.setRefreshing(true);
        pull.onRefresh();
        await(() -> !swipe.isRefreshing());
        // A second load replaces the rows rather than adding to them: the list still holds exactly
        // the three titles.
        assertEquals(titles, text(n, R.id.broadcast_list));
        // Pointing dsedj.server at port 1 on loopback, where nothing answers, makes this refresh
        // fail. The finally restores the server URL so later steps and tests still reach it.
        System.setProperty("dsedj.server", "http://127.0.0.1:1");
        try {
            swipe.setRefreshing(true);
            pull.onRefresh();
            await(() -> !swipe.isRefreshing());
        } finally {
            System.setProperty("dsedj.server", server().getBaseUrl());
        }
        // The failure shows a toast and leaves the three rows already loaded in place.
        assertEquals("Request failed", ShadowToast.getTextOfLatestToast());
        assertEquals(3, ((RecyclerView) n.findViewById(R.id.broadcast_list)).getAdapter().getItemCount());
    }

    @Test
    public void servicesMoveBetweenGridsAndMainShowsTheChoiceOnReturn() {
        // The more button opens the service editor; the all-services grid filling marks loading as
        // done.
        ServiceActivity s = Robolectric.buildActivity(ServiceActivity.class, tap(R.id.more_layout)).setup().get();
        ViewGroup my = s.findViewById(R.id.my_service_layout), all = s.findViewById(R.id.all_service_layout);
        await(() -> all.getChildCount() > 0);
        assertEquals("School registration\nScan teacher card\nStudent welfare\nDSEDJ website\nContinuing education\n", screenText(my));
        // Moves the first of all services (Scholarships) into mine, then the first of mine (School
        // registration) back out. The added service lands at the end of mine, and the removed one
        // at the front of all.
        all.getChildAt(0).findViewById(R.id.button).performClick();
        my.getChildAt(0).findViewById(R.id.button).performClick();
        String mine = "Scan teacher card\nStudent welfare\nDSEDJ website\nContinuing education\nScholarships\n";
        assertEquals(mine, screenText(my));
        assertEquals("School registration\nLanguage courses\nCampus safety\nStudy guidance\n", screenText(all));
        // With no login the storage key reads default_default_default. The five ids are kept in
        // the new order of mine.
        Map<?, ?> saved = (Map<?, ?>) ServiceSP.newInstance().getSerializable("default_default_default", null);
        assertEquals("[77302, 77303, 77304, 77305, 77306]", saved.keySet().toString());
        s.finish();
        // Cycling the main controller through restart runs its resume path, which must show the
        // saved choice.
        main.pause().stop().restart().start().resume();
        assertEquals(mine, text(main.get(), R.id.common_service_layout));
    }

    @Test
    public void settingsSwitchPushShowTermsCopyChannelAndRestartInLanguageAndFont() {
        SPUtils sp = SPUtils.newInstance();
        sp.save("FIRST_BLOOD", false);
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class, tap(R.id.menu_setting)).setup().get();
        // The settings window starts in English and the Normal font size.
        assertEquals("Settings\nLanguage\nEnglish\nFont size\nNormal\nPush notifications\nTerms and Privacy\nVersion\nv 1.2.6\n",
                screenText(s.getWindow().getDecorView()));
        ViewGroup push = s.findViewById(R.id.push_layout);
        // The defaults passed to getBoolean make each check fail if PUSH_STATUS is missing.
        // Tapping the row turns push off both in storage and in the push manager.
        push.performClick();
        assertFalse(sp.getBoolean("PUSH_STATUS", true) || UAirship.shared().getPushManager().getUserNotificationsEnabled());
        // Clicking child 1 of the row directly turns push back on in both places.
        push.getChildAt(1).performClick();
        assertTrue(sp.getBoolean("PUSH_STATUS", false) && UAirship.shared().getPushManager().getUserNotificationsEnabled());

        s.findViewById(R.id.protocol_layout).performClick();
        // Opened from settings, the terms screen loads the server copy and hides text_layout.
        TermsPrivacyActivity t = next(s);
        await(() -> screenText(t.getWindow().getDecorView()).contains("Terms and Privacy Policy (server copy)"));
        assertEquals(View.GONE, t.findViewById(R.id.text_layout).getVisibility());

        ClipboardManager clip = s.getSystemService(ClipboardManager.class);
        // Six taps on the version row copy nothing; the seventh copies the push channel id to the
        // clipboard.
        for (int i = 0; i < 6; i++) s.findViewById(R.id.version_layout).performClick();
        assertFalse(clip.hasPrimaryClip());
        s.findViewById(R.id.version_layout).performClick();
        assertEquals(UAirship.shared().getChannel().getId(), clip.getPrimaryClip().getItemAt(0).getText().toString());

        s.findViewById(R.id.language_layout).performClick();
        // Row 1 of the language dialog gives Portuguese. The restarted screen text and the
        // langsel=p parameter both show it.
        pick(1);
        MainActivity m = restarted(s);
        assertTrue(screenText(m.getWindow().getDecorView()).contains("Serviços populares\nCertificados de estudante\n"));
        assertTrue(Api.setWebUrlParams(Api.NOTICE_URL).contains("&appfontsize=0&langsel=p&"));
        // A new autopilot's ready callback after the switch must leave pt as the only channel tag.
        new UAirshipAutopilot().onAirshipReady(UAirship.shared());
        assertEquals(Collections.singleton("pt"), UAirship.shared().getChannel().getTags());

        m.findViewById(R.id.menu_setting).performClick();
        SettingActivity s2 = next(m);
        s2.findViewById(R.id.font_layout).performClick();
        // Row 2 of the font dialog. hot_service text size in pixels divided by scaledDensity gives
        // 20 sp, and the URL carries appfontsize=2 while keeping langsel=p.
        pick(2);
        TextView hot = restarted(s2).findViewById(R.id.hot_service);
        assertEquals(20f, hot.getTextSize() / hot.getResources().getDisplayMetrics().scaledDensity, 0.01f);
        assertTrue(Api.setWebUrlParams(Api.NOTICE_URL).contains("&appfontsize=2&langsel=p&"));
    }

    @Test
    public void aboutUsOffersContactActionsAndIntranetByKey() {
        // Each contact row opens a list dialog. Row 0 acts (dial or open the site), and for the
        // website row 1 copies the address.
        ActivityController<AboutUsActivity> c = Robolectric.buildActivity(AboutUsActivity.class, tap(R.id.menu_about)).setup();
        AboutUsActivity a = c.get();
        a.findViewById(R.id.tel_layout).performClick();
        pick(0);
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:5550 0100", dial.getAction() + " " + dial.getDataString());
        a.findViewById(R.id.web_layout).performClick();
        pick(0);
        assertEquals("https://www.agency.example", shadowOf(a).getNextStartedActivity().getDataString());
        a.findViewById(R.id.web_layout).performClick();
        pick(1);
        assertEquals("https://www.agency.example", a.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        // With no intranet key stored, the intranet row opens the web screen on the login page.
        a.findViewById(R.id.intranet_layout).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(CordovaWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://portal.agency.example/space/inc/app_login_page.jsp", web.getStringExtra("WEB_URL"));

        // After a key and login id are stored, cycling the screen through restart makes it check
        // the key. IK-VALID-1 must be accepted: the login id and menu show, and the login row
        // hides.
        DsedjSP sp = DsedjSP.newInstance();
        sp.save("intrakey", "IK-VALID-1");
        sp.save("intra_loginid", "intratest");
        c.pause().stop().restart().start().resume();
        ViewGroup menu = a.findViewById(R.id.intranet_menu_layout);
        await(() -> menu.getChildCount() > 0);
        assertEquals("intratest\n內聯網公告\n請假申請\n通訊錄\n登出\n", text(a, R.id.intra_loginid) + screenText(menu));
        assertEquals(View.GONE, a.findViewById(R.id.intranet_layout).getVisibility());
        // Menu item 1 opens the web screen with its own title and a URL carrying its mid.
        menu.getChildAt(1).performClick();
        web = shadowOf(a).getNextStartedActivity();
        assertEquals("請假申請 https://portal.dsej.gov.mo/webdsejspace/pages/intranet.html?mid=77502",
                web.getStringExtra("WEB_TITLE") + " " + web.getStringExtra("WEB_URL"));
        // Item 3, the last, logs out: the login row shows again and the stored key is removed.
        menu.getChildAt(3).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.intranet_layout).getVisibility());
        assertNull(sp.getString("intrakey"));

        // An expired key fails the check on resume. The screen then removes the stored key, shows
        // the login row and hides the menu.
        sp.save("intrakey", "IK-EXPIRED");
        c.pause().stop().restart().start().resume();
        await(() -> sp.getString("intrakey") == null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.intranet_layout).getVisibility());
        assertEquals(View.GONE, menu.getVisibility());
    }

    @Test
    public void localizationTakesTraditionalWhenSimplifiedIsNull() {
        // Under Simplified Chinese a null simplified text falls back to the traditional one, while
        // a present one is used.
        LocalizationUtils.setLanguage(Locale.SIMPLIFIED_CHINESE);
        assertEquals("tw cn", LocalizationUtils.get("tw", null, "en", "pt") + " " + LocalizationUtils.get("tw", "cn", "en", "pt"));
        // zh-Hans-MO counts as simplified by its script, even though its region is MO.
        LocalizationUtils.setLanguage(Locale.forLanguageTag("zh-Hans-MO"));
        assertEquals("cn", LocalizationUtils.get("tw", "cn", "en", "pt"));
        LocalizationUtils.setLanguage(Locale.TRADITIONAL_CHINESE);
        assertEquals("tw", LocalizationUtils.get("tw", "cn", "en", "pt"));
    }

    @Test
    public void savedServicesRoundTripPerUserKey() {
        // The user key joins portal_loginid, gid and ocode with underscores. The save made before
        // those values exist goes under another key, so the first read after they are set returns
        // the passed default object itself.
        ServiceSP sp = ServiceSP.newInstance();
        Map<Long, ServiceBean> chosen = new LinkedHashMap<>(), common = new LinkedHashMap<>();
        for (long id : new long[]{9, 3, 7}) {
            ServiceBean bean = new ServiceBean();
            bean.id = id;
            bean.e_title = "S" + id;
            chosen.put(id, bean);
        }
        sp.saveUserService(chosen);
        DsedjSP.newInstance().save("portal_loginid", "testuser");
        DsedjSP.newInstance().save("gid", "G001");
        DsedjSP.newInstance().save("ocode", "T0001");
        assertEquals("testuser_G001_T0001", sp.getUserKey());
        assertSame(common, sp.getUserService(common));
        // The round trip keeps insertion order 9, 3, 7 of the LinkedHashMap and the beans' titles.
        sp.saveUserService(chosen);
        Map<Long, ServiceBean> back = sp.getUserService(common);
        assertEquals("[9, 3, 7] S3", back.keySet() + " " + back.get(3L).getfitTitle());
        // A value under the user key that is not a saved map makes getUserService return the
        // default instead of throwing.
        sp.save(sp.getUserKey(), "not a saved map");
        assertSame(common, sp.getUserService(common));
        sp.saveUserService(chosen);
        // clear removes the saved services, but the user key is unchanged because its parts live
        // in DsedjSP.
        sp.clear();
        assertEquals("testuser_G001_T0001", sp.getUserKey());
        assertSame(common, sp.getUserService(common));
    }

    @Test
    public void fontSizePicksTheTheme() {
        // FONT_SIZE 0, 1 and 2 give the normal, medium and large themes. 3, past that range, gets
        // the normal theme.
        int[] themes = {R.style.AppTheme, R.style.Medium_AppTheme, R.style.Large_AppTheme, R.style.AppTheme};
        for (int size = 0; size < themes.length; size++) {
            SPUtils.newInstance().save("FONT_SIZE", size);
            assertEquals(themes[size], StyleUtils.getTheme());
        }
    }
}
