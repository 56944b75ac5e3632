package org.apache.cordova.dsej;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.welnonex.pushapp.ui.activity.CordovaQRCodeActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DsejQRCode extends CordovaPlugin {

    public static final String TAG = "DsejQRCode";

    // cancelled 是否取消
    // result    結果
    private static final String SCAN = "scan";

    public static final int REQUEST_CODE = 0xba7c;

    private CallbackContext callbackContext;

    CallbackContext callback = null;

    @Override
    public void onDestroy() {
        callback = null;
    }

    /**
     * Handle the results from the barcode plugin.
     *
     * @param requestCode The request code originally supplied to startActivityForResult(),
     *                    allowing you to identify who this result came from.
     * @param resultCode  The integer result code returned by the child activity through its setResult().
     * @param intent      An Intent, which can return result data to the caller (various data can be attached to Intent "extras").
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if (intent == null) {
            return;
        }
        if (requestCode != REQUEST_CODE) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("result", intent.getStringExtra("result"));
                obj.put("cancelled", false);
            } catch (JSONException e) {
                Log.d(TAG, "This should never happen");
            }
            callbackContext.success(obj);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("cancelled", true);
            } catch (JSONException e) {
                Log.d(TAG, "This should never happen");
            }
            callbackContext.success(obj);
        } else {
            callbackContext.error("Unexpected error");
        }
    }

    /**
     * Executes the request and returns PluginResult.
     *
     * @param action          The action to execute.
     * @param args            JSONArry of arguments for the plugin.
     * @param callbackContext The callback id used when calling back into JavaScript.
     * @return True if the action was valid, false otherwise.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        if (SCAN.equals(action)) {
            Intent intent = new Intent(cordova.getActivity().getBaseContext(), CordovaQRCodeActivity.class);
            cordova.startActivityForResult(this, intent, REQUEST_CODE);
        } else {
            return false;
        }

        return true;
    }

    /*
     * Restores the callback context when the activity result arrives after the plugin was recreated.
     */
    @Override
    public void onRestoreStateForActivityResult(Bundle state, CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }

}
