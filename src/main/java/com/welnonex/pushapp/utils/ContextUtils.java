package com.welnonex.pushapp.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Keeps the application context for code that has no context of its own.
 */
public class ContextUtils {
    private static Context context;

    public static void init(Context context) {
        ContextUtils.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The installed versionCode as text, "0" if the package cannot be read.
     */
    public static String getAppVersionCode() {
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "0";
        }
    }
}
