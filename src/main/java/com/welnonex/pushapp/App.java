package com.welnonex.pushapp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.multidex.MultiDexApplication;

import com.akexorcist.localizationactivity.core.LocalizationApplicationDelegate;
import com.blankj.utilcode.util.Utils;
import com.google.firebase.FirebaseApp;
import com.urbanairship.Autopilot;
import com.welnonex.pushapp.ui.StyleUtils;
import com.welnonex.pushapp.utils.ContextUtils;
import com.welnonex.pushapp.utils.LocalizationUtils;
import com.welnonex.pushapp.utils.ScreenUtils;

/**
 * Application subclass holding process-wide flags. They are static, so they are shared across all
 * activities and last until the process dies.
 */
public class App extends MultiDexApplication {
    private static final String TAG = App.class.getSimpleName();

    public static boolean FIRST_BLOOD = false, SHOW_BROADCAST = false, CHECK_PORTAL = false;
    public static boolean MAIN_ACTIVITY_ON_RESUME = false;

    private final LocalizationApplicationDelegate localizationDelegate = new LocalizationApplicationDelegate();

    @Override
    public void onCreate() {
        super.onCreate();
        ContextUtils.init(this);
        ScreenUtils.init(this);
        // No manifest merger runs here, so the start that the libraries' providers would do is
        // done by hand: utilcode's Utils, Firebase, then Airship's takeoff through the manifest's
        // autopilot.
        Utils.init(this);
        FirebaseApp.initializeApp(this);
        Autopilot.automaticTakeOff(this);

        setTheme(StyleUtils.getTheme());

        // Counts started activities to detect foreground/background transitions
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                // Each started activity raises count. Going from 0 to 1 means the first activity
                // became visible, so the app moved to the foreground.
                if (count++==0)
                    Log.v(TAG,">>>>>>>>>>>>>>>>>>>App切到前台");
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                // Reaching 0 means no started activity remains, so the app moved to the
                // background.
                if (--count==0) {
                    Log.v(TAG, ">>>>>>>>>>>>>>>>>>>App切到后台");
                    // The flags are set only when both conditions hold, and nothing in this class
                    // clears them.
                    if (App.FIRST_BLOOD && App.MAIN_ACTIVITY_ON_RESUME) {
                        App.SHOW_BROADCAST = true;
                        App.CHECK_PORTAL = true;
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
            }
        });
    }

    public int count=0;

    @Override
    public void attachBaseContext(Context base) {
        // The default language must be set before the base context is wrapped, so that the wrapped
        // context picks it up.
        localizationDelegate.setDefaultLanguage(base, LocalizationUtils.getAppDefaultLocale(base));
        super.attachBaseContext(localizationDelegate.attachBaseContext(base));
    }

}
