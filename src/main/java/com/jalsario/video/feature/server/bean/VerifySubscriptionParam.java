/*
 * Request body bean pairing a product id with its purchase token.
 */
package com.jalsario.video.feature.server.bean;

public class VerifySubscriptionParam {
    public VerifySubscriptionParam(String productId, String purchaseToken) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }

    private String productId;
    private String purchaseToken;
}
