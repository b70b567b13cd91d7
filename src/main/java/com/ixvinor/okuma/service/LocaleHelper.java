package com.ixvinor.okuma.service;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.ixvinor.okuma.R;

import java.util.Locale;

/**
 * Applies the app language that MainActivity stores as "appLanguage" in the app's shared
 * preferences; with none stored, the build's own language.
 */
public final class LocaleHelper {

    public static final String SELECTED_LANGUAGE = "appLanguage";
    public static final String DEFAULT_LANGUAGE = "fa";

    /**
     * Sets the persisted locale on the context's resources before anything is read from them, so
     * its strings resolve in that language.
     */
    public static Context onAttach(Context context) {
        updateResources(context.getResources(), new Locale(getPersistedLocale(context)));
        return context;
    }

    public static String getPersistedLocale(Context context) {
        return context.getSharedPreferences(context.getString(R.string.shared_preferences), Context.MODE_PRIVATE)
                .getString(SELECTED_LANGUAGE, DEFAULT_LANGUAGE);
    }

    /**
     * Sets the locale on the given context's resources and on the application's, so that contexts
     * built from either afterwards read the new language.
     */
    public static void setLocaleAndRefreshApplicationContext(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        updateResources(context.getResources(), locale);
        if (context.getApplicationContext() != null) {
            updateResources(context.getApplicationContext().getResources(), locale);
        }
    }

    private static void updateResources(Resources resources, Locale locale) {
        Configuration conf = new Configuration(resources.getConfiguration());
        conf.setLocale(locale);
        conf.setLayoutDirection(locale);
        resources.updateConfiguration(conf, resources.getDisplayMetrics());
    }

    /**
     * Takes the lower-case codes that the language choice stores.
     */
    public static boolean isLangRTL(String language) {
        return "ar".equals(language) || "fa".equals(language);
    }
}
