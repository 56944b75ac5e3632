/*
 * Stand-in for the Localization Activity library (com.akexorcist.localizationactivity, not served
 * by any registry here): the Activity side, which applies the chosen language to the activity's
 * configuration.
 */
package com.akexorcist.localizationactivity.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LocalizationActivityDelegate {
    private final Activity activity;

    public LocalizationActivityDelegate(Activity activity) {
        this.activity = activity;
    }

    /**
     * Makes the current language the JVM default.
     */
    public void onCreate() {
        Locale.setDefault(LanguageSetting.getLanguage(activity));
    }

    /**
     * A copy of the context's configuration with the current language (locale and layout
     * direction), for applyOverrideConfiguration.
     */
    public Configuration updateConfigurationLocale(Context context) {
        return localizedConfiguration(context, LanguageSetting.getLanguage(context));
    }

    /**
     * A context whose configuration carries the current language; also makes it the JVM default.
     */
    public Context attachBaseContext(Context context) {
        return wrap(context);
    }

    static Context wrap(Context context) {
        Locale locale = LanguageSetting.getLanguage(context);
        Locale.setDefault(locale);
        return context.createConfigurationContext(localizedConfiguration(context, locale));
    }

    private static Configuration localizedConfiguration(Context context, Locale locale) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        return configuration;
    }
}
