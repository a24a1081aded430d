/*
 * Turns a Retrofit response body into T by reading the whole body as text, rewriting it with
 * CommonResponse.Companion.buildWrappedJson, and parsing the result with the Gson adapter chosen
 * by the factory.
 */
package com.jalsario.openapi.converter;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.jalsario.openapi.response.CommonResponse;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

@Keep
final class MyGsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final TypeAdapter<T> adapter;
    private final Gson gson;
    MyGsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override public T convert(ResponseBody value) throws IOException {
        try {
            // Reads the whole body into memory in one go, so the body stream is used up after this
            // call.
            String response = value.string();
            String data = CommonResponse.Companion.buildWrappedJson(response);
            return adapter.fromJson(data);
        } finally {
            // Runs whether reading or parsing throws, so the response body is always released.
            value.close();
        }
    }
}
