/*
 * Caches the display width in pixels that init reads, and widthPixels stays 0 until init is
 * called.
 */
package com.welnonex.pushapp.utils;

import android.content.Context;

public class ScreenUtils {
    public static int widthPixels;

    public static void init(Context context) {
        widthPixels = context.getResources().getDisplayMetrics().widthPixels;
    }
}
