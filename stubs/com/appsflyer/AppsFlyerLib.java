// Stand-in for the AppsFlyer SDK (com.appsflyer): no attribution service is contacted. The install
// gets a locally generated id, and every deep-link lookup answers NOT_FOUND.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;

import java.util.UUID;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private DeepLinkListener deepLinkListener;
    private boolean debugLog;
    private int minTimeBetweenSessions;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void subscribeForDeepLink(DeepLinkListener listener) {
        deepLinkListener = listener;
    }

    public void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
    }

    public void setMinTimeBetweenSessions(int seconds) {
        minTimeBetweenSessions = seconds;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        return this;
    }

    /** Starts the session: with no attribution service, the deep-link listener hears NOT_FOUND. */
    public void start(Context context) {
        DeepLinkListener listener = deepLinkListener;
        if (listener != null) {
            MAIN.post(() -> listener.onDeepLinking(new DeepLinkResult(DeepLinkResult.Status.NOT_FOUND, null)));
        }
    }

    /** This install's id: generated once and kept in the app's preferences. */
    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer_stand_in", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }
}
