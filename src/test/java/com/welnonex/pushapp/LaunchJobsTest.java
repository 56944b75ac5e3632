/*
 * Drives the app under Robolectric along its launch path (terms screen, broadcast list, main
 * screen) and checks what each screen shows and where each tap leads, along with the Api helpers
 * those screens read from. Most tests start from AppRun.launch or main(), then read the next
 * started Intent with opened() or build the next screen from it with go(). data() serves an edited
 * copy of the server data from a fresh DsejServer and points the dsedj.server property at it, and
 * restore() undoes that after every test. Preferences saved through SPUtils, DsedjSP and ServiceSP
 * before launch choose which branch the app takes.
 */
package com.welnonex.pushapp;

import static com.welnonex.pushapp.AppRun.await;
import static com.welnonex.pushapp.AppRun.launch;
import static com.welnonex.pushapp.AppRun.next;
import static com.welnonex.pushapp.AppRun.screenText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.welnonex.pushapp.api.Api;
import com.welnonex.pushapp.entity.Broadcast;
import com.welnonex.pushapp.entity.MainData;
import com.welnonex.pushapp.entity.ServiceBean;
import com.welnonex.pushapp.stub.DsejServer;
import com.welnonex.pushapp.ui.activity.BroadcastListActivity;
import com.welnonex.pushapp.ui.activity.MainActivity;
import com.welnonex.pushapp.ui.activity.SplashActivity;
import com.welnonex.pushapp.utils.LocalizationUtils;
import com.welnonex.pushapp.utils.net.SimpleCallback;
import com.welnonex.pushapp.utils.sp.DsedjSP;
import com.welnonex.pushapp.utils.sp.SPUtils;
import com.welnonex.pushapp.utils.sp.ServiceSP;
import com.youth.banner.Banner;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import mo.gov.dsedj.www.R;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1-5 and 14 of JOBS.md, and the Api rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class LaunchJobsTest {
    /**
     * Expected start of opened() for web pages: the simple class name, a space, then the WEB_URL
     * prefix, to which the tests append the page path.
     */
    static final String WEB = "CordovaWebActivity https://portal.dsej.gov.mo/";
    /**
     * Relative folder of list pages in the server data; tests add an id and ".json" to name one
     * page file, as in data() and its callers.
     */
    static final String LIST = "webdsejspace/api/jsonp/gen/JSONP_mobilelist_page.jsp/";
    static DsejServer own;

    /** Serves the data with (path, content) pairs written (null: deleted). */
    static File data(String... files) throws Exception {
        // Each call copies the data into a new temporary folder under target, so edits never touch
        // stubs/server/data or leak into other tests.
        File dir = Files.createTempDirectory(new File("target").toPath(), "data").toFile();
        FileUtils.copyDirectory(new File("stubs/server/data"), dir);
        // Arguments are read as (path, content) pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException on files[i + 1]; for example data(LIST + "18218.json",
        // null) deletes that one page.
        for (int i = 0; i < files.length; i += 2) {
            File f = new File(dir, files[i]);
            if (files[i + 1] == null) f.delete(); else FileUtils.writeStringToFile(f, files[i + 1], "UTF-8");
        }
        // Port 0 lets the server take a free port, and its base URL goes into the property the app
        // reads for its server address.
        own = DsejServer.start(dir, 0);
        System.setProperty("dsedj.server", own.getBaseUrl());
        return dir;
    }

    @After
    public void restore() {
        // AppRun.settle runs first, while this test's own server is still up.
        AppRun.settle();
        if (own != null) own.stop();
        own = null;
        // The property is reset even when data() was never called, so the next test always starts
        // against AppRun's shared server.
        System.setProperty("dsedj.server", AppRun.server().getBaseUrl());
    }

    /** Builds the app's screen that from started next. */
    static <T extends Activity> ActivityController<T> go(Activity from) throws Exception {
        Intent i;
        // Skips started Intents that name no component, such as action or address Intents, until
        // one names an activity class; if none is left, getNextStartedActivity returns null and
        // the loop throws NullPointerException.
        do i = shadowOf(from).getNextStartedActivity(); while (i.getComponent() == null);
        // The activity is built with the same Intent, so its extras reach the new screen, and
        // setup() takes it through create, start and resume; the cast is unchecked, so the
        // caller's T must match the started class.
        return Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup();
    }

    /** Launcher, broadcast list, back: main screen. */
    static ActivityController<MainActivity> main() throws Exception {
        // FIRST_BLOOD false skips the terms screen, so launch() lands on the broadcast list, whose
        // left0 button then opens the main screen.
        SPUtils.newInstance().save("FIRST_BLOOD", false);
        Activity list = launch();
        list.findViewById(R.id.left0).performClick();
        ActivityController<MainActivity> c = go(list);
        // Returns only once the main screen's progress dialog has closed, so callers inspect the
        // screen after that dialog is gone.
        await(() -> !c.get().getProgressDialog().isShowing());
        return c;
    }

    /** The class and WEB_URL, or the address, started next. */
    static String opened(Activity a) {
        // Consumes one started Intent: null when none is left, the data string when it names no
        // component (a plain address), otherwise the simple class name and the WEB_URL extra,
        // which reads "null" when absent, as in "MainActivity null".
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent() == null ? i.getDataString()
                : i.getComponent().getClassName().replaceAll(".*\\.", "") + " " + i.getStringExtra("WEB_URL");
    }

    /**
     * The SecurityManager permits every permission check but turns System.exit into a
     * SecurityException carrying the status, so the test survives the exit; fail() catches a click
     * that does not exit, only status 0 passes, and the manager is removed in finally because the
     * empty checkPermission lets that reset through.
     */
    static void assertExits(View button) {
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission p) {
            }

            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            button.performClick();
            fail();
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
    }

    /**
     * idleFor moves Robolectric's main looper clock forward and runs delayed posts that fall due
     * in that time; idle(0) runs only what is already due.
     */
    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Stores a single service with id 1 as the user's own services; the main screen's common
     * section shows it first, as the "Scan" and "Mine" checks show.
     */
    static void mine(String title, String digest) {
        ServiceBean bean = new ServiceBean();
        bean.e_title = title;
        bean.msg_digest = digest;
        Map<Long, ServiceBean> mine = new LinkedHashMap<>();
        mine.put(1L, bean);
        ServiceSP.newInstance().saveUserService(mine);
    }

    static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Text of the i-th child view, trimmed of the surrounding whitespace that screenText adds.
     */
    static String title(ViewGroup grid, int i) {
        return screenText(grid.getChildAt(i)).trim();
    }

    @Test
    public void firstRunTermsOkOpensBroadcastListCancelExits() {
        // With no FIRST_BLOOD stored, launch shows the terms screen; cancel is tried first and
        // must exit with status 0, then ok stores FIRST_BLOOD false, finishes the terms screen and
        // opens the broadcast list with the First extra true.
        Activity terms = launch();
        assertExits(terms.findViewById(R.id.cancel));
        terms.findViewById(R.id.ok).performClick();
        assertFalse(SPUtils.newInstance().getBoolean("FIRST_BLOOD", true));
        assertTrue(terms.isFinishing());
        Activity list = next(terms);
        assertTrue(list instanceof BroadcastListActivity && list.getIntent().getBooleanExtra("First", false));
    }

    @Test
    public void laterStartListsBroadcastsTouchStopsCountdown() {
        SPUtils.newInstance().save("FIRST_BLOOD", false);
        // PUSH_NOW true is consumed by the launch, which sets it back to false.
        SPUtils.newInstance().save("PUSH_NOW", true);
        Activity list = launch();
        assertTrue(list.getIntent().getBooleanExtra("First", false));
        assertFalse(SPUtils.newInstance().getBoolean("PUSH_NOW", true));
        RecyclerView rows = list.findViewById(R.id.broadcast_list);
        // The served broadcast data yields four rows.
        await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 4);
        // Measuring and laying out give the RecyclerView a size so it creates row views; without
        // this getChildAt returns null, and the 5000-pixel height leaves room for all four rows.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 5000);
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.image).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.image).getVisibility());
        // Tapping row 3 opens nothing, while row 0 opens its news page in the web screen.
        rows.getChildAt(3).performClick();
        assertNull(opened(list));
        rows.getChildAt(0).performClick();
        assertEquals(WEB + "webdsejspace/pages/news.html?nid=1", opened(list));
        // A touch stops the countdown: six seconds later nothing has opened and the number is
        // hidden, whereas untouched the list shows "0" after four seconds and opens the main
        // screen a second later (see the background test).
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle(6);
        assertNull(opened(list));
        assertEquals(View.GONE, list.findViewById(R.id.numberText).getVisibility());
        list.findViewById(R.id.left0).performClick();
        assertEquals("MainActivity null", opened(list));
    }

    @Test
    public void mainScreenKeepsLoadedSectionsAndOpensTaps() throws Exception {
        // With list page 18218 deleted, the banner gets no adapter while the other sections still
        // load.
        data(LIST + "18218.json", null);
        mine("Scan", "[SCANTEACHCODE]");
        MainActivity m = main().get();
        // The main screen first asks for POST_NOTIFICATIONS; the empty loop then drains every
        // Intent started so far, so later opened() calls see only what the taps start.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(m).getLastRequestedPermission().requestedPermissions[0]);
        while (opened(m) != null) ;
        // With the rationale flag set, requestNotificationPermission opens the app's notification
        // settings instead of asking again.
        shadowOf(m.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
        MainActivity.requestNotificationPermission(m);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(m).getNextStartedActivity().getAction());
        assertNull(((Banner) m.findViewById(R.id.banner)).getAdapter());
        ViewGroup hot = m.findViewById(R.id.hot_service_layout), common = m.findViewById(R.id.common_service_layout);
        ViewGroup drawer = m.findViewById(R.id.drawer_top);
        assertEquals(4, hot.getChildCount());
        assertEquals("Scan", title(common, 0));
        assertEquals(3, ((ViewGroup) m.findViewById(R.id.marquee_view)).getChildCount());
        String menus = "";
        // Drawer children 3 to 6 are the menu entries loaded for the drawer.
        for (int i = 3; i < 7; i++) menus += title(drawer, i) + ",";
        assertEquals("News,Schools,FAQ,DSEDJ website,", menus);
        View push = m.findViewById(R.id.right1);
        // right1's tag marks a pending push: false at start, true once PUSH_NOW is set and the
        // RECEIVE_DSEJ_AIRSHIP broadcast has been delivered by idle(0).
        assertEquals(false, push.getTag());
        SPUtils.newInstance().save("PUSH_NOW", true);
        m.sendBroadcast(new Intent("RECEIVE_DSEJ_AIRSHIP"));
        idle(0);
        assertEquals(true, push.getTag());
        // Each receiver registered for that action must require the package's
        // DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION.
        for (ShadowApplication.Wrapper w : shadowOf(m.getApplication()).getRegisteredReceivers()) {
            if (w.intentFilter.hasAction("RECEIVE_DSEJ_AIRSHIP")) assertEquals(m.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", w.broadcastPermission);
        }

        // The Scan tile opens nothing while CAMERA is missing; after the grant, delivering request
        // code 1001 opens the scanner.
        common.getChildAt(0).performClick();
        assertNull(opened(m));
        grant();
        m.onRequestPermissionsResult(1001, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        assertEquals("QRCodeActivity null", opened(m));
        hot.getChildAt(0).performClick();
        assertEquals(WEB + "webdsejspace/pages/service.html?sid=77201", opened(m));
        drawer.getChildAt(6).performClick();
        assertEquals("https://www.dsedj.gov.mo/", opened(m));
        // taps and to are parallel arrays: each tap's opened() result must equal the entry at the
        // same index.
        int[] taps = {R.id.right0, R.id.right1, R.id.more_layout, R.id.menu_setting, R.id.menu_about, R.id.menu_index, R.id.notice_layout};
        String[] to = {WEB + "webdsejspace/internet/Inter_search_page.jsp", "BroadcastListActivity null", "ServiceActivity null",
                "SettingActivity null", "AboutUsActivity null", "https://www.dsedj.gov.mo/", "NoticeListActivity null"};
        for (int i = 0; i < taps.length; i++) {
            m.findViewById(taps[i]).performClick();
            assertEquals(to[i], opened(m));
        }
    }

    @Test
    public void versionCheckPrompts() throws Exception {
        // data() with no pairs serves an untouched copy; each case rewrites the version file, then
        // opens a fresh main screen that reads it.
        File dir = data();
        String[][] cases = {{"1.2", "0"}, {"11", "0"}, {"1.1.10", "0"}, {"1.10", "0"}, {"12", "0"}, {"12", "1"}};
        for (String[] c : cases) {
            FileUtils.writeStringToFile(new File(dir, "dsedjapp/version_android.txt"),
                    "{\"Data\":{\"Version\":\"" + c[0] + "\",\"Link\":\"https://x/\",\"ForceUpdate\":\"" + c[1] + "\"}}", "UTF-8");
            MainActivity m = main().get();
            Dialog d = ShadowDialog.getLatestDialog();
            // c[0] is the failure message; an AlertDialog is expected only for version "1.10" or
            // ForceUpdate "1", so {"12","1"} expects one and {"12","0"} does not.
            assertEquals(c[0], c[0].equals("1.10") || c[1].equals("1"), d instanceof AlertDialog);
            if (c[0].equals("1.10")) {
                ((AlertDialog) d).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
                idle(0);
                assertTrue(SPUtils.newInstance().getBoolean("CANCEL_UPDATE", false));
            } else if (c[1].equals("1")) {
                while (opened(m) != null) ;
                ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                idle(0);
                assertEquals("https://x/", opened(m));
                assertTrue(d.isShowing());
                assertExits(((AlertDialog) d).getButton(AlertDialog.BUTTON_NEGATIVE));
            }
        }
    }

    @Test
    public void portalLoginStateInTheDrawer() throws Exception {
        DsedjSP user = DsedjSP.newInstance();
        // Each comma-separated entry is split at "=" into a key and a value and stored, giving a
        // logged-in portal user.
        for (String kv : "portalkey=PK-VALID-1,portal_loginid=t,gid=G1,ocode=O1,name_e=Tess,gidname_e=Teacher".split(",")) {
            user.save(kv.split("=")[0], kv.split("=")[1]);
        }
        mine("Mine", null);
        grant();
        ActivityController<MainActivity> c = main();
        MainActivity m = c.get();
        ViewGroup common = m.findViewById(R.id.common_service_layout);
        // The user area lists the logout label, name_e, ocode and gidname_e, one per line.
        assertEquals("Log out\nTess\nO1\nTeacher\n", screenText(m.findViewById(R.id.user_layout)));
        assertEquals("Mine", title(common, 0));
        while (opened(m) != null) ;
        ((ViewGroup) ((Banner) m.findViewById(R.id.banner)).getViewPager2().getChildAt(0)).getChildAt(0).performClick();
        assertEquals(WEB + "webdsejspace/pages/news.html?nid=3", opened(m));
        m.findViewById(R.id.gidname_layout).performClick();
        assertEquals(WEB + "portalspace/portal/app_changerole_page.jsp", opened(m));
        // The web page reports a role change by saving the new role with action "changeRole"; the
        // stop/restart cycle makes the screen show it and clear the action.
        user.save("gidname_e", "Principal");
        user.save("action", "changeRole");
        c.pause().stop().restart().resume();
        assertEquals("Principal\n", screenText(m.findViewById(R.id.gidname)));
        assertNull(user.getString("action"));

        // Confirming logout clears portalkey, shows the login menu, and the common section then
        // starts with "School registration" instead of the stored service.
        m.findViewById(R.id.logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        await(() -> !m.getProgressDialog().isShowing());
        assertNull(user.getString("portalkey"));
        assertEquals(View.VISIBLE, m.findViewById(R.id.menu_login).getVisibility());
        assertEquals("School registration", title(common, 0));

        // Login works the same way: a saved portalkey with action "loginPortal" and a restart show
        // the user area again and clear the action.
        m.findViewById(R.id.menu_login).performClick();
        assertEquals(WEB + "portalspace/portal/app_login_page.jsp", opened(m));
        user.save("portalkey", "PK-VALID-1");
        user.save("action", "loginPortal");
        c.pause().stop().restart().resume();
        assertEquals(View.VISIBLE, m.findViewById(R.id.user_layout).getVisibility());
        assertNull(user.getString("action"));
    }

    @Test
    public void backgroundCycleShowsBroadcastsOnceThenChecksPortalKey() throws Exception {
        SPUtils.newInstance().save("FIRST_BLOOD", false);
        DsedjSP.newInstance().save("portalkey", "PK-REVOKED");
        // PK-REVOKED is the stored key that the portal check later removes.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash screen opens the broadcast list; its countdown shows "0" after four seconds,
        // and one more second opens the main screen.
        ActivityController<BroadcastListActivity> list = go(splash.get());
        splash.pause().stop().destroy();
        idle(4);
        assertEquals("0\n", screenText(list.get().findViewById(R.id.numberText)));
        idle(1);
        ActivityController<MainActivity> c = go(list.get());
        list.pause().stop().destroy();
        MainActivity m = c.get();
        // App.FIRST_BLOOD turns true once the main screen is up, before the background checks
        // start.
        await(() -> App.FIRST_BLOOD);
        // Left from a screen over the main one: no flags.
        m.findViewById(R.id.right1).performClick();
        list = go(m);
        c.pause().stop();
        list.pause().stop();
        // Neither flag is set when the app goes to the background from the list opened over the
        // main screen, and coming back opens nothing new.
        assertFalse(App.SHOW_BROADCAST || App.CHECK_PORTAL);
        list.restart().resume().pause();
        c.restart().resume();
        list.stop().destroy();
        assertNull(opened(m));
        // Left from the main one: broadcasts once, then the key check.
        c.pause().stop();
        // Stopping the main screen itself sets both flags; on return the broadcast list opens
        // once, and after it closes the revoked key is cleared and the login menu shows.
        assertTrue(App.SHOW_BROADCAST && App.CHECK_PORTAL);
        c.restart().resume();
        list = go(m);
        c.pause().stop();
        list.pause();
        c.restart().resume();
        list.stop().destroy();
        await(() -> DsedjSP.newInstance().getString("portalkey") == null);
        assertEquals(View.VISIBLE, m.findViewById(R.id.menu_login).getVisibility());
        assertNull(opened(m));
    }

    /**
     * Turns a callback-style Api call into a direct one: onSuccess stores the data in a one-slot
     * array that the anonymous class can write to, and await polls until it is set, so only a
     * non-null result ends the wait.
     */
    static <T> T call(Consumer<SimpleCallback<T>> api) {
        Object[] out = new Object[1];
        api.accept(new SimpleCallback<T>(null) {
            @Override
            public void onSuccess(String message, T data) {
                out[0] = data;
            }
        });
        await(() -> out[0] != null);
        return (T) out[0];
    }

    @Test
    public void mainApiSectionsAndCacheVersion() throws Exception {
        // Removes the cache version file and writes three list pages: empty rows, an empty object,
        // and rows with ids 1, 2, 3 and a second 2.
        File dir = data("dsedjapp/cacheversion.txt", null, LIST + "18218.json", "{\"rows\":[]}", LIST + "77162.json", "{}",
                LIST + "77171.json", "{\"rows\":[{\"id\":1},{\"id\":2,\"title\":\"a\"},{\"id\":3},{\"id\":2,\"title\":\"c\"}]}");
        File version = new File(dir, "dsedjapp/cacheversion.txt");
        // With no version file, getCacheVersion gives "-1"; " 7 \n" becomes "7" once getMainApi
        // has run.
        assertEquals("-1", Api.getCacheVersion());
        FileUtils.writeStringToFile(version, " 7 \n", "UTF-8");
        MainData main = call(Api::getMainApi);
        assertEquals("7", Api.CACHE_VERSION);
        assertTrue(main.bannerBeans.isEmpty());
        assertNull(main.menus);
        // Common services come out as ids [2, 3], with id 1 absent and the repeated id 2 holding
        // the later row's title "c".
        assertEquals("[2, 3]", main.commonService.keySet().toString());
        assertEquals("c", main.commonService.get(2L).title);
        // A blank or missing version file leaves the last value, here "6", in place.
        FileUtils.writeStringToFile(version, " \n", "UTF-8");
        Api.CACHE_VERSION = "6";
        assertEquals("6", Api.getCacheVersion());
        version.delete();
        assertEquals("6", Api.getCacheVersion());
    }

    @Test
    public void webUrlParams() {
        // Parameters start right after the "?", which is added when the URL has none.
        assertTrue(Api.setWebUrlParams("https://h/p").startsWith("https://h/p?isapp=1&"));
        String u = Api.setWebUrlParams("https://h/p?");
        // Without a login both keys read NOLOGIN, the font size is 0, langsel is "e", and time is
        // a run of digits.
        assertTrue(u, u.matches("https://h/p\\?isapp=1&clienttype=android&portalkey=NOLOGIN&intrakey=NOLOGIN"
                + "&version=1\\.2\\.6&appfontsize=0&langsel=e&time=\\d+"));
        DsedjSP user = DsedjSP.newInstance();
        user.save("portalkey", "k 1&");
        user.save("intrakey", " ");
        user.save("gid", "G/1");
        SPUtils.newInstance().save("FONT_SIZE", 2);
        LocalizationUtils.setLanguage(LocalizationUtils.PT_LOCALE);
        // Existing langsel parameters become renamelangsel, values are URL-encoded ("k 1&" gives
        // k%201%26, "G/1" gives G%2F1), a blank intrakey counts as NOLOGIN, gid is added when set,
        // and the Portuguese locale gives langsel=p.
        u = Api.setWebUrlParams("https://h/p?langsel=C&a=1&langsel=D");
        assertTrue(u, u.matches("https://h/p\\?renamelangsel=C&a=1&renamelangsel=D&isapp=1&clienttype=android"
                + "&portalkey=k%201%26&intrakey=NOLOGIN&gid=G%2F1&version=1\\.2\\.6&appfontsize=2&langsel=p&time=\\d+"));
    }

    @Test
    public void broadcastsWithoutImageFlag() throws Exception {
        // displayImage answers action false; each en.txt row is an array, the first with two
        // entries and the second with five.
        File dir = data("typhoon/api/displayImage", "{\"action\":false}",
                "dsedjapp/en.txt", "[[\"d1\",\"a1\"],[\"d2\",\"a2\",\"u\",\"b\",\"img\"]]");
        // The second pass runs after displayImage has been deleted and must give the same rows, so
        // images stay null with either answer.
        for (int i = 0; i < 2; i++) {
            List<Broadcast> rows = call(Api::getBroadcastList);
            assertEquals(2, rows.size());
            // A row with two entries has no url or button; the five-entry row gives url "u",
            // button "b", alert from its second entry "a2", and no image.
            assertEquals("null null", rows.get(0).url + " " + rows.get(0).button);
            assertEquals("u b a2 null", rows.get(1).url + " " + rows.get(1).button + " " + rows.get(1).alert + " " + rows.get(1).image);
            new File(dir, "typhoon/api/displayImage").delete();
        }
    }
}
