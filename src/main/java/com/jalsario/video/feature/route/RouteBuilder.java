/*
 * Collects a route path, typed extras, flags, a finish-on-arrival switch and a result handler
 * without touching the router. build and toIntent copy all of this onto a fresh PostcardBuilder
 * through mergeFrom. That subclass overrides every put and flag setter, so the replay writes
 * straight into its ARouter postcard rather than into its own params map.
 */
package com.jalsario.video.feature.route;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * 标记当前的路由，用来跳转
 */
public class RouteBuilder {

    /**
     * Keyed extras held until mergeFrom replays them; a repeated key keeps only its last value.
     */
    protected Map<String, Object> params = new HashMap<>();
    protected String path;
    protected int requestCode;
    protected RouteHandler callback;
    protected boolean finishOnArrival;
    /**
     * Bits gathered by addFlags; 0 means none and is not copied by mergeFrom.
     */
    protected int flags;

    public RouteBuilder(String path) {
        this.path = path;
    }

    public RouteBuilder addFlags(int flag) {
        this.flags |= flag;
        return this;
    }

    /**
     * Replays another builder's state through this object's own setters, so on a PostcardBuilder
     * each value lands on the postcard. Only String, Integer, Boolean, Double and Float values are
     * copied. The callback is copied even when null, replacing any set here.
     */
    protected void mergeFrom(RouteBuilder builder) {
        for (Map.Entry<String, Object> entry : builder.params.entrySet()) {
            if (entry.getValue() instanceof String) {
                putString(entry.getKey(), (String) entry.getValue());
            } else if (entry.getValue() instanceof Integer) {
                putInt(entry.getKey(), (Integer) entry.getValue());
            } else if (entry.getValue() instanceof Boolean) {
                putBoolean(entry.getKey(), (Boolean) entry.getValue());
            } else if (entry.getValue() instanceof Double) {
                putDouble(entry.getKey(), (Double) entry.getValue());
            } else if (entry.getValue() instanceof Float) {
                putFloat(entry.getKey(), (Float) entry.getValue());
            }

        }
        if (builder.flags != 0) {
            setFlags(builder.flags);
        }
        if (builder.finishOnArrival) {
            setFinishOnArrival();
        }
        this.callback = builder.callback;
    }

    public RouteNavigator build() {
        RouteNavigator.PostcardBuilder builder = new RouteNavigator.PostcardBuilder(path);
        builder.mergeFrom(this);
        return builder.build();
    }

    public RouteBuilder setFinishOnArrival() {
        finishOnArrival = true;
        return this;
    }

    public RouteBuilder putDouble(@NonNull String key, double value) {
        params.put(key, value);
        return this;
    }

    public RouteBuilder putFloat(@NonNull String key, float value) {
        params.put(key, value);
        return this;
    }

    public RouteBuilder putInt(@NonNull String key, int value) {
        params.put(key, value);
        return this;
    }

    public RouteBuilder putString(@NonNull String key, @NonNull String value) {
        params.put(key, value);
        return this;
    }

    public RouteBuilder putBoolean(String key, boolean value) {
        params.put(key, value);
        return this;
    }

    /**
     * Replaces all flags instead of ORing them, so addFlags(0x1) then setFlags(0x4) leaves 0x4.
     */
    public RouteBuilder setFlags(int flags) {
        this.flags = flags;
        return this;
    }

    public RouteBuilder setCallback(RouteHandler callback) {
        this.callback = callback;
        return this;
    }

    public Intent toIntent(Context context) {
        RouteNavigator.PostcardBuilder builder = new RouteNavigator.PostcardBuilder(path);
        builder.mergeFrom(this);
        return builder.toIntent(context);
    }
}
