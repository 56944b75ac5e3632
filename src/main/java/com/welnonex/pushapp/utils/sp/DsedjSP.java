/*
 * Lazily created singleton over the private "PREFERENCES_DSEDJ" store, with methods that remove
 * groups of keys. These groups are the "action" key, the intra login keys and the portal user
 * profile keys. ServiceSP reads "portal_loginid", "gid" and "ocode" from this store to build its
 * per-user key.
 */
package com.welnonex.pushapp.utils.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.welnonex.pushapp.utils.ContextUtils;

public class DsedjSP extends SPUtils {
    public static final String TAG = DsedjSP.class.getName();
    private static DsedjSP DSEDJ_SP = null;

    /**
     * Synchronized, so concurrent first calls create one instance and one preferences handle.
     */
    public static synchronized DsedjSP newInstance() {
        if (DSEDJ_SP == null) {
            DSEDJ_SP = new DsedjSP();
            // The inherited preferences field is set only here, so instances must come from
            // newInstance.
            DSEDJ_SP.sharedPreferences = ContextUtils.getContext().getSharedPreferences("PREFERENCES_DSEDJ", Context.MODE_PRIVATE);
        }
        return DSEDJ_SP;
    }

    public void displayDsedjInfo() {
    }

    public void clearAction() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("action");
        editor.apply();
        editor.commit();
    }

    public void clearIntraUser() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("intrakey");
        editor.remove("intra_loginid");
        editor.apply();
        editor.commit();
    }

    /**
     * After this, ServiceSP.getUserKey sees "default" for the login id, gid and ocode.
     */
    public void clearDsedjUser() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("portalkey");
        editor.remove("gid");
        editor.remove("ocode");
        editor.remove("portal_loginid");
        editor.remove("name_c");
        editor.remove("name_e");
        editor.remove("name_p");
        editor.remove("gidname_c");
        editor.remove("gidname_e");
        editor.remove("gidname_p");
        editor.apply();
        editor.commit();
    }



}
