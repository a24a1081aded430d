// Replacement for okhttputils' RequestCall: runs one OkHttp request and hands the result to a
// Callback (parse on the network thread, result on the main thread).
package com.zhy.http.okhttp.request;

import androidx.annotation.NonNull;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final Request request;
    private final int id;
    private final OkHttpClient client;

    RequestCall(Request request, int id, OkHttpClient client) {
        this.request = request;
        this.id = id;
        this.client = client;
    }

    public <T> void execute(Callback<T> callback) {
        OkHttpClient http = client != null ? client : OkHttpUtils.getInstance().getOkHttpClient();
        http.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                deliverError(callback, -1, e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try (Response r = response) {
                    // Any status, 4xx or 5xx too, reaches parseNetworkResponse here, whereas
                    // okhttputils by default sends a response that is not 2xx to onError.
                    T result = callback == null ? null : callback.parseNetworkResponse(r, id);
                    if (callback != null) {
                        OkHttpUtils.getInstance().getDelivery().execute(() -> callback.onResponse(result, id));
                    }
                } catch (Exception e) {
                    deliverError(callback, response.code(), e.getMessage());
                }
            }
        });
    }

    private <T> void deliverError(Callback<T> callback, int statusCode, String message) {
        if (callback != null) {
            OkHttpUtils.getInstance().getDelivery().execute(() -> callback.onError(id, statusCode, message));
        }
    }
}
