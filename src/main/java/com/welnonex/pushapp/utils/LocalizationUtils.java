package com.welnonex.pushapp.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;

import com.akexorcist.localizationactivity.core.LanguageSetting;

import java.util.Locale;

/**
 * The app speaks Traditional Chinese (default), English and Portuguese. The chosen language is
 * kept by the Localization library's LanguageSetting.
 */
public class LocalizationUtils {
    public static final Locale PT_LOCALE = new Locale("pt", "PT");

    /**
     * Picks the value for the current language. cn is only used for Simplified Chinese, and a null
     * cn falls back to tw.
     */
    public static <T> T get(T tw, T cn, T en, T pt) {
        Locale locale = LanguageSetting.getLanguage(ContextUtils.getContext());
        String language = locale.getLanguage();
        if (Locale.ENGLISH.getLanguage().equals(language)) {
            return en;
        }
        if (PT_LOCALE.getLanguage().equals(language)) {
            return pt;
        }
        if (cn != null && isSimplifiedChinese(locale)) {
            return cn;
        }
        return tw;
    }

    private static boolean isSimplifiedChinese(Locale locale) {
        String country = locale.getCountry();
        return Locale.CHINESE.getLanguage().equals(locale.getLanguage())
                && ("CN".equals(country) || "SG".equals(country) || "Hans".equals(locale.getScript()));
    }

    /**
     * The system locale mapped to one of the app's languages. Called from App.attachBaseContext,
     * before ContextUtils is set, so it only reads the given context.
     */
    public static Locale getAppDefaultLocale(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? configuration.getLocales().get(0) : configuration.locale;
        String language = locale.getLanguage();
        if (Locale.ENGLISH.getLanguage().equals(language)) {
            return Locale.ENGLISH;
        }
        if (PT_LOCALE.getLanguage().equals(language)) {
            return PT_LOCALE;
        }
        return Locale.TRADITIONAL_CHINESE;
    }

    /**
     * Stores the language; screens created from now on (and the next start) use it.
     */
    public static void setLanguage(Locale locale) {
        LanguageSetting.setLanguage(ContextUtils.getContext(), locale);
    }

    /**
     * Clears the task and starts it again at cls, so every screen is rebuilt.
     */
    public static void makeRestartActivityTask(Activity activity, Class<?> cls) {
        Intent intent = Intent.makeRestartActivityTask(new ComponentName(activity, cls));
        activity.startActivity(intent);
        activity.finish();
    }
}
