/*
 * Single-method callback taking one value; OKFileUtil uses it to return the downloaded file or
 * null.
 */
package com.zhy.http.okhttp.callback;

@FunctionalInterface
public interface Consumer<T> {
    void accept(T t);
}
