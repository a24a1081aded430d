/*
 * Base for helpers tied to a host activity. The constructor registers the helper as a lifecycle
 * observer and runs the three init hooks, and subclasses report outcomes through ResultListener.
 * navigate builds a route request from a URL, adds optional intent flags and the source string,
 * then opens it from the host activity. It reports result code 1 whether the route succeeds or
 * fails.
 */
package com.jalsario.video.activity;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleEventObserver;

import com.jalsario.video.feature.route.RouteBuilder;
import com.jalsario.video.feature.route.RouteCallback;
import com.jalsario.video.feature.route.UrlRouter;

public abstract class BackgroundContainer implements LifecycleEventObserver, View.OnClickListener {
    protected AppCompatActivity activity;
    protected boolean finished;
    protected ResultListener listener;
    protected String source;
    protected int requestFlags;
    protected int fromType;

    protected BackgroundContainer(AppCompatActivity activity, ResultListener listener) {
        this.activity = activity;
        this.listener = listener;
        // The hooks run in this order: views, data, listeners. They are called from this
        // constructor, so a subclass override runs before the subclass's own field initializers
        // and constructor body. Its fields still hold their default values at that point.
        activity.getLifecycle().addObserver(this);
        initViews();
        initData();
        initListeners();
    }

    protected abstract void initViews();

    protected abstract void initData();

    protected abstract void initListeners();

    protected void notifyResult(int resultCode) {
        // With no listener set, results are dropped without notice.
        if (listener != null) {
            listener.onResult(resultCode);
        }
    }

    protected Intent getActivityIntent() {
        return activity.getIntent();
    }

    protected boolean openRoute(String route) {
        // navigate reads -1 as "add no extra flags".
        return navigate(route, -1);
    }

    protected boolean navigate(String url, int requestFlags) {
        // Success and failure both report code 1, so the listener cannot tell them apart by the
        // code.
        UrlRouter parser = new UrlRouter(url, new RouteCallback() {
            @Override
            public void onSuccess(String route) {
                notifyResult(1);
            }

            @Override
            public void onFailed(String route) {
                notifyResult(1);
            }
        });

        RouteBuilder builder = parser.getRequest();
        // Returns true when the URL yields no request, as the parser has then already reported to
        // the listener, and true once a route has been opened.
        if (builder == null) {
            return true;
        }

        // This reads the parameter, not the field of the same name.
        if (-1 != requestFlags) {
            builder.addFlags(requestFlags);
        }
        // source and fromType come from fields, so a subclass sets them before navigating.
        builder.putString("source", this.source);
        parser.openFrom(activity, this.fromType);
        return true;
    }

    public interface ResultListener {
        void onResult(int resultCode);
    }
}
