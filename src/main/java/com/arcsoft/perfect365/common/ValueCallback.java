package com.arcsoft.perfect365.common;

/**
 * Receives one value from an asynchronous step.
 */
public interface ValueCallback<T> {
    void onValue(T value);
}
