package com.zhy.http.okhttp.callback;

import com.google.gson.JsonElement;

import okhttp3.Response;

public abstract class UnwrapCallBack<T> extends Callback<T> {

    /**
     * Final and returns null, so subclasses implement the JsonElement overload below instead.
     */
    @Override
    public final T parseNetworkResponse(Response response, int id) {
        return null;
    }

    public WrapperBean unwrap(Response response) throws Exception {
        return null;
    }

    public abstract T parseNetworkResponse(JsonElement data) throws Exception;


}
