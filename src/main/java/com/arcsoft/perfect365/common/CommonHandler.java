package com.arcsoft.perfect365.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

/**
 * A main-thread Handler tied to a lifecycle: messages go to the given callback, and everything
 * still queued is dropped when the lifecycle is destroyed.
 */
public class CommonHandler extends Handler {
    public interface MessageCallback {
        void handleMessage(Message message);
    }

    private final MessageCallback callback;

    public CommonHandler(Lifecycle lifecycle, MessageCallback callback) {
        super(Looper.getMainLooper());
        this.callback = callback;
        lifecycle.addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                removeCallbacksAndMessages(null);
            }
        });
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }
}
