/*
 * Forwards in-app broadcasts that carry a serialized string map to a JavaScript callback.
 * JavaScript calls execute with "receiver", which stores its callback and keeps it open. A
 * BroadcastReceiver registered on the web view's context for RECEIVE_DSEJ_AIRSHIP hands each map
 * extra to send, which turns it into JSON and delivers it on that callback. Initialize and resume
 * register the receiver, while pause and destroy unregister it, so broadcasts sent while paused
 * never reach JavaScript.
 */
package org.apache.cordova.dsejairship;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.HashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DsejAirship extends CordovaPlugin {
    public static final String TAG = "DsejAirship";
    public static final String MESSAGE = "MESSAGE";
    public static final String RECEIVE_DSEJ_AIRSHIP = "RECEIVE_DSEJ_AIRSHIP";

    /**
     * Holds the latest JavaScript callback, and a later "receiver" call replaces it. While it is
     * null, send drops every message.
     */
    CallbackContext callback = null;
    /**
     * Non-null only between registerReceiver and unregisterReceiver, because unregistering resets
     * it and the next registration builds a new instance.
     */
    BroadcastReceiver receiver = null;

    @Override
    public void onDestroy() {
        unregisterReceiver();
    }

    /**
     * Called when the activity is paused; stops listening for broadcasts.
     *
     * @param multitasking Flag indicating if multitasking is turned on for app
     */
    @Override
    public void onPause(boolean multitasking) {
        unregisterReceiver();
    }

    /**
     * Called when the activity is resumed; registers the broadcast receiver again.
     *
     * @param multitasking Flag indicating if multitasking is turned on for app
     */
    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);
        // Unregistering first stops a resume without a preceding pause from registering a second
        // time. After a pause the field is already null, so the call does nothing.
        unregisterReceiver();
        registerReceiver();

    }

    /**
     * Called after plugin construction and fields have been initialized.
     *
     * @param cordova the Cordova interface
     * @param webView the web view hosting the plugin
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView){
        super.initialize(cordova,webView);
        callback = null;
        registerReceiver();
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(RECEIVE_DSEJ_AIRSHIP);

        if(receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Object extra = intent.getSerializableExtra(MESSAGE);
                    // A missing extra or any non-HashMap extra is ignored. The cast is unchecked,
                    // so the values are not verified to be strings.
                    if (extra instanceof HashMap) {
                        HashMap<String, String> message = (HashMap<String, String>) extra;
                        send(message);
                    }
                }
            };
        }
        // From API 33 the RECEIVER_NOT_EXPORTED flag applies. Older versions instead restrict
        // senders to holders of the package-named permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            webView.getContext().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            webView.getContext().registerReceiver(receiver,intentFilter, webView.getContext().getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    private void unregisterReceiver() {
        if (receiver != null) {
            try {
                webView.getContext().unregisterReceiver(receiver);
            } catch (Exception e) {
                // Failures, such as unregistering a receiver the context does not hold, are logged
                // rather than thrown.
                LOG.e(TAG, "Error unregistering network receiver: " + e.getMessage(), e);
            } finally {
                // Clearing the field even after a failure makes the next registerReceiver create a
                // fresh receiver.
                receiver = null;
            }
        }
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if("receiver".equals(action)) {
            this.callback = callbackContext;
            // A NO_RESULT result with keepCallback set leaves the JavaScript callback open, so
            // send can deliver any number of later results to it.
            PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
            result.setKeepCallback(true);
            callbackContext.sendPluginResult(result);
            return true;
        } else {
            // Returning false tells Cordova that the action is unknown.
            return false;
        }
    }

    private void send(HashMap<String, String> message) {
        if ( webView != null && this.callback != null) {

            // Expose the Urban Airship alert text under the plain "alert" key.
            message.put("alert", message.get("com.urbanairship.push.ALERT"));

            PluginResult r = new PluginResult(PluginResult.Status.OK, new JSONObject(message));
            // Keeping the callback open lets later broadcasts reuse it.
            r.setKeepCallback(true);
            this.callback.sendPluginResult(r);
        }
    }
}
