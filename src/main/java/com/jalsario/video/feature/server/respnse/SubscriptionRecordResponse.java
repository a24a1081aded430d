/*
 * Getters only, with no setters, so callers read the subscription state without changing it; the
 * common result fields come from CommonResult.
 */
package com.jalsario.video.feature.server.respnse;

import androidx.annotation.Keep;

import com.arcsoft.perfect365.common.beans.CommonResult;

/**
 * The subscription verify (op 50019) and record (op 90013) answer. expireTime is in milliseconds.
 */
@Keep
public class SubscriptionRecordResponse extends CommonResult {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    @Keep
    public static class DataBean {
        private boolean subscribing;
        /**
         * A double, so millisecond times beyond int range still fit.
         */
        private double expireTime;
        private String productId;
        private boolean realPaid;

        public boolean getSubscribing() {
            return subscribing;
        }

        public double getExpireTime() {
            return expireTime;
        }

        public String getProductId() {
            return productId;
        }

        public boolean isRealPaid() {
            return realPaid;
        }
    }
}
