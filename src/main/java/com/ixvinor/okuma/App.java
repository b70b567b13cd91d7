/*
 * Application class that keeps a static reference to itself for code with no Context of its own,
 * and passes its base context through LocaleHelper.onAttach before the framework attaches it. It
 * also offers a locale switch limited to three codes, and fixed flavor checks of which only the
 * Farsi one returns true.
 */
package com.ixvinor.okuma;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import androidx.multidex.MultiDexApplication;

import com.ixvinor.okuma.service.LocaleHelper;

import java.util.Locale;

public class App extends MultiDexApplication {
    /**
     * Set in onCreate and replaceable through setContext; getContext returns null until one of
     * them has run.
     */
    private static Context context;
    public static final String APP_FARSI = "farsi";
    public static final String APP_UZBEK = "uzbek";
    public static final String APP_VIETNAMESE = "vietnamese";

    public void onCreate() {
        super.onCreate();
        context = this;
    }

    public static void setContext(Context context) {
        App.context = context;
    }

    public static Context getContext() {
        return context;
    }

    protected void attachBaseContext(Context base) {
        // The context returned by LocaleHelper.onAttach, not base itself, becomes the base
        // context, so resource lookups through the App go through whatever it returns.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void setLocale(String lang, Context context) {
        // Only the exact lowercase codes tr, en and ar pass; "TR" or any other value throws
        // IllegalArgumentException before the configuration is touched.
        if (lang.equals("tr") || lang.equals("en") || lang.equals("ar")) {
            Locale myLocale = new Locale(lang);
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = myLocale;
            // Changes the shared application Resources in place, so later lookups through this App
            // see the new locale; the context argument is not used.
            res.updateConfiguration(conf, dm);
            return;
        }
        throw new IllegalArgumentException("illegal setLocale language argument");
    }

    public static boolean isVietnameseApp() {
        return false;
    }

    public static boolean isUzbekApp() {
        return false;
    }

    public static boolean isFarsiApp() {
        return true;
    }
}
