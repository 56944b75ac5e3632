/*
 * Cordova plugin that lets JavaScript store and read string values by key in DsedjSP. It can also
 * fetch the stored "channelId" value and finish the host activity. Actions other than the four
 * handled return false.
 */
package org.apache.cordova.dsej;

import android.util.Log;

import com.welnonex.pushapp.utils.sp.DsedjSP;
import com.welnonex.pushapp.utils.sp.SPUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class DsejUtils extends CordovaPlugin {

    public static final String TAG = "DsejUtils";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        Log.d(TAG, "action:" + action);
        if ("set".equals(action)) {
            set(args, callbackContext);
            return true;
        } else if ("get".equals(action)) {
            get(args, callbackContext);
            return true;
        } else if ("getRegId".equals(action)) {
            getRegId(callbackContext);
            return true;
        } else if ("close".equals(action)) {
            close(callbackContext);
            return true;
        }
        return false;  // Returning false results in a "MethodNotFound" error.
    }

    /**
     * Ends the host activity, which tears down the web view that made the call.
     */
    private void close(CallbackContext callbackContext) {
        cordova.getActivity().finish();
    }

    /**
     * Expects args as [key, value]; if either is missing, getString throws JSONException out of
     * execute.
     */
    private void set(JSONArray args, CallbackContext callbackContext) throws JSONException {
        String key = args.getString(0);
        String value = args.getString(1);
        Log.d(TAG, "set key:" + key);
        DsedjSP.newInstance().save(key, value);
        callbackContext.success();
    }

    private void get(JSONArray args, CallbackContext callbackContext) throws JSONException {
        String key = args.getString(0);
        Log.d(TAG, "key:" + key);
        // "" is passed as the default for keys never set.
        callbackContext.success(DsedjSP.newInstance().getString(key, ""));
    }

    private void getRegId(CallbackContext callbackContext) {
        // Reads through SPUtils.newInstance() rather than DsedjSP, with "" as the default.
        callbackContext.success(SPUtils.newInstance().getString("channelId", ""));
    }
}
