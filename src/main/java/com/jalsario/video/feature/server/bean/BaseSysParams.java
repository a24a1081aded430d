/*
 * Builds the sysPara JSON string sent with each API call. It holds the API code, client and device
 * details, locale, channel, user tags and a seconds timestamp, plus user id and token when a token
 * is set. It also computes the request signature. BaseParameter pools four instances by flipping
 * their isIdle flag; only toJson returns an instance to the pool, while toJsonString leaves the
 * flag alone.
 */
package com.jalsario.video.feature.server.bean;

import app.server.VideoServerApi;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.SelneTix.tools.LocaleHelper;

import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okio.ByteString;

import app.config.AppPaths;

@Keep
public class BaseSysParams {

    /**
     * A quoted '{' yields a literal brace, and {n,number,#} prints numbers without grouping, so
     * 12345 is not written as 12,345. The closing brace is left off so userExtra can go before
     * ends.
     */
    private static final String baseParameter = "'{'\"code\":{0,number,#},\"clientOs\":\"{1}\",\"osVersion\":\"{2}\",\"appKey\":\"{3}\",\"clientVersion\":\"{4}\",\"country\":\"{5}\",\"language\":\"{6}\",\"imei\":\"{7}\",\"model\":\"{8}\",\"channel\":\"{9}\",\"userTags\":\"{10}\",\"apiVer\":\"{11}\",\"timeStamp\":{12,number,#}";
    private static final String userExtra = ",\"userId\":{0,number,#},\"token\":\"{1}\"";
    private static final String identifierExtra = ",\"identifier\":\"{0}\",\"value\":\"{1}\"";
    private static final String ends = "}";
    private final transient AtomicBoolean isIdle = new AtomicBoolean(true);

    // 0 -> code
    private int apiCode;

    private final String country;

    /**
     * Shared by every instance; null is written as an empty string.
     */
    public static volatile String userTags;

    private final String language;

    private String token;

    private int userId;

    @Keep
    public BaseSysParams(int apiCode) {
        this.apiCode = apiCode;
        // The locale is captured once, so a pooled instance keeps the country and language it was
        // created with.
        country = LocaleHelper.getCountry();
        language = LocaleHelper.getLanguageCode();
    }

    public String toJson() {
        try {
            return toJsonString();
        } finally {
            // Runs even if formatting throws, so the instance always goes back to the pool.
            isIdle.set(true);
        }

    }

    public interface OnDataArrive{
        void onArrive(String data);
    }

    public String toJsonString() {
        long timeStamp = System.currentTimeMillis() / 1000;
        MessageFormat format = new MessageFormat(baseParameter);
        String res = format.format(new Object[]{apiCode,
                "aphone",
                Build.VERSION.RELEASE,
                VideoServerApi.appId,
                "1.28.11",
                country,
                language,
                AppPaths.instance.getDeviceInfo(),
                Build.MODEL,
                "googlePlay",
                userTags == null ? "" : userTags,
                "V1",
                timeStamp
        });

        if (!TextUtils.isEmpty(token)) {
            format.applyPattern(userExtra);
            res += format.format(new Object[]{userId, token});
        }

        res += ends;
        return res;
    }

    /**
     * 复用少量 BaseSysParams 实例，取不到空闲实例时新建一个
     */
    public static class BaseParameter {

        private static final int RESET_NUM = 15;
        private static BaseParameter instance;
        private final BaseSysParams[] cache = new BaseSysParams[4];
        private final AtomicInteger mOrderNumber = new AtomicInteger(0);

        private BaseParameter() {

        }

        public static BaseParameter getInstance() {
            if (instance == null) {
                synchronized (BaseParameter.class) {
                    if (instance == null) {
                        instance = new BaseParameter();
                    }
                }
            }
            return instance;
        }

        /**
         * Probes up to nine slots (i from 0 through cache.length << 1 = 8), each picked by a
         * shared rotating counter, and claims the first idle one. If every probe fails, an
         * unpooled instance is returned. A claimed instance is reused with only apiCode changed.
         */
        public BaseSysParams obtain(int code) {
            BaseSysParams res = null;
            for (int i = 0; i <= cache.length << 1; i++) {

                int order = mOrderNumber.getAndIncrement();
                // Once the counter passes 15 it restarts at 0, but the current order, such as 16,
                // is still used and maps to slot 0.
                if (order > RESET_NUM) {
                    mOrderNumber.set(0);
                }
                // Subtraction binds tighter than &, so this is order & 3, cycling slots 0 to 3;
                // order 6 picks slot 2.
                int index = order & cache.length - 1;

                res = cache[index];
                if (res == null) {
                    res = new BaseSysParams(code);
                    cache[index] = res;
                }
                if (res.isIdle.compareAndSet(true, false)) {
                    break;
                }
                res = null;
            }
            // If res is null here, no slot was claimed.
            if (res == null || res.isIdle.get()) {
                res = new BaseSysParams(code);
            } else {
                res.apiCode = code;
            }
            return res;
        }

    }

    public static String combineSign(String sysParam, String bizPara) {
        // MD5 of app id, app secret, sysPara and bizPara as 32 lowercase hex chars, whose UTF-8
        // bytes Base64-encode to 44 characters.
        String content = VideoServerApi.appId + VideoServerApi.appSecret + sysParam + bizPara;
        // md5 后再 base64 作为签名
        return ByteString.of(ByteString.of(content.getBytes(StandardCharsets.UTF_8)).md5().hex().getBytes(StandardCharsets.UTF_8)).base64();
    }
}
