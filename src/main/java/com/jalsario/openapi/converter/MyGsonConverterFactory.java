/*
 * Plugs Gson into Retrofit: for each request or response type, the factory asks the shared Gson
 * for a TypeAdapter and wraps it in a converter. Response bodies are passed through
 * CommonResponse.Companion.buildWrappedJson before the adapter parses them. Build one with a
 * create method and register it with Retrofit; it keeps no state besides the Gson.
 */
package com.jalsario.openapi.converter;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import com.google.gson.reflect.TypeToken;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Supports JSON conversions
 */
@Keep
public class MyGsonConverterFactory extends Converter.Factory {
    /**
     * The Gson instance that supplies every adapter and is handed to each converter this factory
     * builds.
     */
    private final Gson gson;

    /**
     * Create an instance using a new {@code Gson}.
     */
    public static MyGsonConverterFactory create() {
        return create(new Gson());
    }

    /**
     * Create an instance using `gson`.
     */
    public static MyGsonConverterFactory create(Gson gson) {
        // Fails at creation, so no converter can ever be built around a null Gson.
        if (gson == null) {
            throw new NullPointerException("gson == null");
        }
        return new MyGsonConverterFactory(gson);
    }

    private MyGsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(
                                                        Type type, Annotation[] annotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // TypeToken.get keeps generic parameters, so a type such as List<Foo> gets an adapter for
        // Foo lists; the annotation arrays are not read, so every body type goes through Gson.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new MyGsonRequestBodyConverter<>(gson, adapter);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(
                                                          Type type, Annotation[] annotations, Retrofit retrofit) {
        // Same lookup as for requests; the resulting converter rewraps the JSON before the adapter
        // reads it.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new MyGsonResponseBodyConverter<>(gson, adapter);
    }
}
