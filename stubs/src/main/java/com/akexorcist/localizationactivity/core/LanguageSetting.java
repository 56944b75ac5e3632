/*
 * Stand-in for the Localization Activity library (com.akexorcist.localizationactivity, not served
 * by any registry here): the chosen and default languages, kept in the SharedPreferences file
 * "com.akexorcist.localizationactivity.language" as language tags.
 */
package com.akexorcist.localizationactivity.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public class LanguageSetting {
    private static final String PREFERENCES_NAME = "com.akexorcist.localizationactivity.language";
    private static final String KEY_DEFAULT_LANGUAGE = "default_language";
    private static final String KEY_LANGUAGE = "language";

    private LanguageSetting() {
    }

    public static void setDefaultLanguage(Context context, Locale locale) {
        save(context, KEY_DEFAULT_LANGUAGE, locale);
    }

    /**
     * The default language set before, else the system default.
     */
    public static Locale getDefaultLanguage(Context context) {
        Locale locale = read(context, KEY_DEFAULT_LANGUAGE);
        return locale != null ? locale : Locale.getDefault();
    }

    public static void setLanguage(Context context, Locale locale) {
        save(context, KEY_LANGUAGE, locale);
    }

    /**
     * The language set before, else the default language.
     */
    public static Locale getLanguage(Context context) {
        Locale locale = read(context, KEY_LANGUAGE);
        return locale != null ? locale : getDefaultLanguage(context);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static void save(Context context, String key, Locale locale) {
        SharedPreferences.Editor editor = preferences(context).edit();
        if (locale == null) {
            editor.remove(key);
        } else {
            editor.putString(key, locale.toLanguageTag());
        }
        editor.commit();
    }

    private static Locale read(Context context, String key) {
        String tag = preferences(context).getString(key, null);
        if (tag == null || tag.isEmpty()) {
            return null;
        }
        return Locale.forLanguageTag(tag);
    }
}
