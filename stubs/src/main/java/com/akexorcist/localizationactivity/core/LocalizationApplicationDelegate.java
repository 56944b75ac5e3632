/*
 * Stand-in for the Localization Activity library (com.akexorcist.localizationactivity, not served
 * by any registry here): the Application side, which wraps the application's base context in the
 * chosen language.
 */
package com.akexorcist.localizationactivity.core;

import android.content.Context;

import java.util.Locale;

public class LocalizationApplicationDelegate {

    public LocalizationApplicationDelegate() {
    }

    public void setDefaultLanguage(Context context, Locale locale) {
        LanguageSetting.setDefaultLanguage(context, locale);
    }

    /**
     * A context whose configuration carries the current language; also makes it the JVM default.
     */
    public Context attachBaseContext(Context context) {
        return LocalizationActivityDelegate.wrap(context);
    }
}
