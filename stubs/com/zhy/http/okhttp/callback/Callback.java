// Replacement for okhttputils' Callback: parseNetworkResponse runs on the network thread, then
// onResponse or onError runs on the main thread.
package com.zhy.http.okhttp.callback;

import okhttp3.Response;

public abstract class Callback<T> {

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    /** statusCode is the HTTP code when a response arrived, else -1. */
    public abstract void onError(int id, int statusCode, String error);

    public abstract void onResponse(T response, int id);
}
