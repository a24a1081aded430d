/*
 * Request body for a feedback submission: a category number, message text, an email address, and
 * an InfoBean with purchase and subscription status. @Keep stops code shrinking from removing or
 * renaming these classes and fields.
 */
package com.jalsario.video.feature.server.bean;

import androidx.annotation.Keep;

@Keep
public class APIFeedbackParam {
    /**
     * Has setters for both fields but a getter only for userPurchasedIAP.
     */
    @Keep
    public static class InfoBean{
        private int userPurchasedIAP;
        private String subscription_state;

        public int getUserPurchasedIAP() {
            return userPurchasedIAP;
        }

        public void setSubscriptionState(String subscription_state) {
            this.subscription_state = subscription_state;
        }

        public void setUserPurchasedIAP(int userPurchasedIAP) {
            this.userPurchasedIAP = userPurchasedIAP;
        }
    }

    @Keep
    public APIFeedbackParam(int category, String context, String email, InfoBean info) {
        this.category = category;
        this.context = context;
        this.email = email;
        this.info = info;
    }

    private final int category;
    private final String context;
    private final String email;
    private final InfoBean info;
}
