/*
 * Checks the Cordova plugins of the web screen and the FCM-to-Airship push path under Robolectric.
 * Each test instance builds a CordovaWebActivity on the portal login page, a created
 * MessagingService, and a CallbackContext that collects plugin results in a list instead of
 * sending them to the page. call() runs a plugin found by its service name through the web view's
 * plugin manager and returns the message of the latest result. scan() carries the QR plugin's
 * activity-for-result round trip, and push() feeds an FCM message with an alert into the service,
 * so a page subscribed through DsejAirship's receiver action sees it as a new result.
 */
package com.welnonex.pushapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushMessage;
import com.welnonex.pushapp.ui.activity.CordovaQRCodeActivity;
import com.welnonex.pushapp.ui.activity.CordovaWebActivity;
import com.welnonex.pushapp.utils.LocalizationUtils;
import com.welnonex.pushapp.utils.sp.DsedjSP;
import com.welnonex.pushapp.utils.sp.SPUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import mo.gov.dsedj.www.R;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The page's part: plugins through the plugin manager by config.xml's names; FCM's: pushes. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
    /**
     * JUnit creates a new instance for each test, so every test gets its own screen, service and
     * result list.
     */
    ActivityController<CordovaWebActivity> screen = Robolectric.buildActivity(CordovaWebActivity.class,
            new Intent().putExtra("WEB_URL", "https://portal.dsej.gov.mo/portalspace/portal/app_login_page.jsp")).setup();
    CordovaWebActivity web = screen.get();
    MessagingService fcm = Robolectric.buildService(MessagingService.class).create().get();
    List<PluginResult> results = new ArrayList<>();
    CallbackContext page = new CallbackContext("page", web.appView) {
        @Override
        public void sendPluginResult(PluginResult result) {
            results.add(result);
        }
    };

    /**
     * Gives "" when no result has arrived, so a contains check on a push the page never got is
     * simply false.
     */
    String last() {
        return results.isEmpty() ? "" : results.get(results.size() - 1).getMessage();
    }

    String call(String service, String action, String args) throws Exception {
        web.appView.getPluginManager().getPlugin(service).execute(action, new JSONArray(args), page);
        return last();
    }

    /** DsejQRCode scan; the scanner takes the step, its result goes back. */
    String scan(Consumer<CordovaQRCodeActivity> step) throws Exception {
        // The plugin starts the scanner for a result; that Intent builds a real
        // CordovaQRCodeActivity, step decides how it ends, and its result code and Intent go back
        // to the web screen, whose plugin answers the page.
        call("DsejQRCode", "scan", "[]");
        Intent intent = shadowOf(web).getNextStartedActivityForResult().intent;
        CordovaQRCodeActivity scanner = Robolectric.buildActivity(CordovaQRCodeActivity.class, intent).setup().get();
        step.accept(scanner);
        assertTrue(scanner.isFinishing());
        shadowOf(web).receiveResult(intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        return last();
    }

    String push(String alert) {
        Bundle data = new Bundle();
        // The alert key is the one Airship reads from FCM data.
        data.putString("com.urbanairship.push.ALERT", alert);
        fcm.onMessageReceived(new RemoteMessage(data));
        AppRun.await(() -> true);
        return last();
    }

    @Test
    public void pageStoresTheUserScansGetsPushesAndCloses() throws Exception {
        // set stores into DsedjSP, where native screens read it; get answers the value
        // JSON-quoted.
        call("DsejUtils", "set", "[\"portalkey\",\"PK-VALID-1\"]");
        call("DsejUtils", "set", "[\"action\",\"loginPortal\"]");
        assertEquals("loginPortal", DsedjSP.newInstance().getString("action"));
        assertEquals("\"PK-VALID-1\"", call("DsejUtils", "get", "[\"portalkey\"]"));
        AppRun.await(() -> UAirship.shared().getChannel().getId() != null);
        // getRegId answers Airship's channel id, JSON-quoted, once Airship has assigned one.
        assertEquals(JSONObject.quote(UAirship.shared().getChannel().getId()), call("DsejUtils", "getRegId", "[]"));
        assertEquals("{\"result\":\"T123456\",\"cancelled\":false}", scan(s -> s.onScanQRCodeSuccess("T123456")));
        call("DsejAirship", "receiver", "[]");
        assertTrue(push("Typhoon").contains("\"alert\":\"Typhoon\""));
        assertTrue(push("Rain").contains("\"alert\":\"Rain\""));
        call("DsejUtils", "close", "[]");
        assertTrue(web.isFinishing());
    }

    @Test
    public void scannerLeftWithoutACodeAnswersCancelled() throws Exception {
        // Both the back key and the left0 button end the scanner without a code, and the page is
        // told cancelled true.
        assertEquals("{\"cancelled\":true}", scan(Activity::onBackPressed));
        assertEquals("{\"cancelled\":true}", scan(s -> s.findViewById(R.id.left0).performClick()));
    }

    @Test
    public void receiverStopsOnPauseAndListensAgainOnResume() throws Exception {
        call("DsejAirship", "receiver", "[]");
        // While the screen is paused, pushes do not reach the page; after resume they reach it
        // again.
        screen.pause();
        assertFalse(push("Paused").contains("Paused"));
        screen.resume();
        assertTrue(push("Back").contains("\"alert\":\"Back\""));
    }

    @Test
    public void fcmMessageAndTokenReachAirshipAndTheApp() {
        UAirship airship = UAirship.shared();
        AppRun.await(() -> airship.getChannel().getId() != null);
        String channel = airship.getChannel().getId();
        // Once the channel exists, its id is saved as channelId, the channel carries the current
        // language as its only tag, and user notifications are on.
        assertEquals(channel, SPUtils.newInstance().getString("channelId"));
        assertEquals(Collections.singleton("en"), airship.getChannel().getTags());
        assertTrue(airship.getPushManager().getUserNotificationsEnabled());

        List<PushMessage> pushes = new ArrayList<>();
        airship.getPushManager().addPushListener((message, posted) -> pushes.add(message));
        // A push sets PUSH_NOW back to true and sends RECEIVE_DSEJ_AIRSHIP limited to the app's
        // own package, with the push data as the MESSAGE map.
        SPUtils.newInstance().save("PUSH_NOW", false);
        push("Typhoon");
        assertEquals("Typhoon", pushes.get(0).getAlert());
        assertTrue(SPUtils.newInstance().getBoolean("PUSH_NOW", false));
        List<Intent> sent = shadowOf(web.getApplication()).getBroadcastIntents();
        assertEquals("RECEIVE_DSEJ_AIRSHIP " + web.getPackageName(), sent.get(0).getAction() + " " + sent.get(0).getPackage());
        assertEquals(Collections.singletonMap("com.urbanairship.push.ALERT", "Typhoon"), sent.get(0).getSerializableExtra("MESSAGE"));

        // After channelId is cleared, a new token makes the app save the channel id again.
        SPUtils.newInstance().save("channelId", "");
        fcm.onNewToken("new token");
        AppRun.await(() -> channel.equals(SPUtils.newInstance().getString("channelId")));
    }

    @Test
    public void airshipReadyFollowsTheStoredPushSettingAndLanguage() {
        // onAirshipReady applies PUSH_STATUS false by turning user notifications off and tags the
        // channel with the stored language, here "pt".
        SPUtils.newInstance().save("PUSH_STATUS", false);
        LocalizationUtils.setLanguage(LocalizationUtils.PT_LOCALE);
        new UAirshipAutopilot().onAirshipReady(UAirship.shared());
        assertEquals(Collections.singleton("pt"), UAirship.shared().getChannel().getTags());
        assertFalse(UAirship.shared().getPushManager().getUserNotificationsEnabled());
    }
}
