/*
 * Response envelope with a numeric code and message; data stays an unparsed JsonElement for a
 * later typed parse.
 */
package com.zhy.http.okhttp.callback;

import com.google.gson.JsonElement;

public class WrapperBean {
    public int code;
    public String msg;
    public JsonElement data;
}
