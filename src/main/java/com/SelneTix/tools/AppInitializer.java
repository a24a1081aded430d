/*
 * Stores the given Application statically, then initializes preferences, the language, country and
 * region settings, and screen metrics from it, in that order; disableLogging turns Logger output
 * off.
 */
package com.SelneTix.tools;

import android.app.Application;

public class AppInitializer {
    public static Application application;

    public static void init(Application application) {
        AppInitializer.application = application;
        PreferenceHelper.init(application);
        LocaleHelper.initLanguage();
        LocaleHelper.initCountry(application);
        LocaleHelper.initRegion(application);
        ScreenUtil.init(application.getApplicationContext());
    }
    public static void disableLogging() {
        Logger.setDebugEnabled(false);
    }
}
