package com.zhy.http.okhttp.callback;

import com.google.gson.l_2;

/**
 * Plain holder of code, msg and data; nothing here validates them.
 */
public class WrapperBean {
    public int code;
    public String msg;
    public l_2 data;
}
