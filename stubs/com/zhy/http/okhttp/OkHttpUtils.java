// Replacement for com.zhy.http.okhttp.OkHttpUtils (okhttputils, not served by a reachable registry):
// holds the shared OkHttpClient and a delivery that runs results on the main thread.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.utils.Platform;

import okhttp3.OkHttpClient;

public class OkHttpUtils {
    private static volatile OkHttpUtils instance;
    private final OkHttpClient okHttpClient;
    private final Platform delivery = new Platform();

    private OkHttpUtils(OkHttpClient client) {
        okHttpClient = client == null ? new OkHttpClient() : client;
    }

    /** Sets the client every request uses; only the first call (or first getInstance) takes effect. */
    public static OkHttpUtils initClient(OkHttpClient client) {
        if (instance == null) {
            synchronized (OkHttpUtils.class) {
                if (instance == null) {
                    instance = new OkHttpUtils(client);
                }
            }
        }
        return instance;
    }

    public static OkHttpUtils getInstance() {
        return initClient(null);
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public Platform getDelivery() {
        return delivery;
    }
}
