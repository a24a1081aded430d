package com.jalsario.video.feature.server.respnse;

import androidx.annotation.Keep;

import java.util.List;

/**
 * The expressions list: {@code data.result} holds the expression looks.
 */
@Keep
public class ExpressionsResponse {
    public int resCode;
    public Data data;

    @Keep
    public static class Data {
        public List<LookCategory.LookInfo> result;
    }
}
