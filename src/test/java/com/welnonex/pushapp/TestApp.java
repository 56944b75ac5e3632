package com.welnonex.pushapp;

import com.google.firebase.FirebaseApp;
import com.welnonex.pushapp.api.Api;
import com.welnonex.pushapp.ui.activity.MainActivity;
import com.welnonex.pushapp.utils.sp.DsedjSP;
import com.welnonex.pushapp.utils.sp.SPUtils;
import com.welnonex.pushapp.utils.sp.ServiceSP;

import java.lang.reflect.Field;

/**
 * Robolectric runs this in place of App ("Test" + the application's name). Every test starts as a
 * new process would: the statics that a process keeps are cleared before the app starts, and
 * requests go to the server stand-in.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        clear(SPUtils.class, "SP_UTILS");
        clear(DsedjSP.class, "DSEDJ_SP");
        clear(ServiceSP.class, "USER_SERVICE_SP");
        App.FIRST_BLOOD = App.SHOW_BROADCAST = App.CHECK_PORTAL = App.MAIN_ACTIVITY_ON_RESUME = false;
        MainActivity.RELOAD_USER_SERVICE = false;
        Api.CACHE_VERSION = "-1";
        FirebaseApp.clearInstancesForTest();
        AppRun.server();
        super.onCreate();
    }

    private static void clear(Class<?> cls, String field) {
        try {
            Field f = cls.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
