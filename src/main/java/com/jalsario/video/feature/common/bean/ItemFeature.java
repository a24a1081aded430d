/*
 * Item bean tagged with the feature it was picked for, built by copying fields from an existing
 * ItemData. The view constructor takes that ItemData from the view's tag, so the tag must hold
 * one.
 */
package com.jalsario.video.feature.common.bean;

import android.view.View;

import androidx.annotation.Keep;

@Keep
public class ItemFeature extends ItemData {
    private String featureKey;

    public ItemFeature(View view, String featureKey, String categoryCode) {
        // A tag of another type fails this cast with ClassCastException. A null tag passes the
        // cast but fails on features.id in the other constructor.
        this((ItemData) view.getTag(), featureKey, categoryCode);
    }

    public String getFeatureKey() {
        return featureKey;
    }

    public void setFeatureKey(String featureKey) {
        this.featureKey = featureKey;
    }

    /**
     * title, assetDir, thumbName and scaleType are not copied. They keep their defaults, so
     * thumbName() falls back to the id.
     */
    public ItemFeature(ItemData features, String featureKey, String categoryCode) {
        this.id = features.id;
        this.type = features.type;
        this.trackName = features.trackName;
        this.thumbUrl = features.thumbUrl;
        this.fileUrl = features.fileUrl;
        this.pro = features.pro;
        this.featureKey = featureKey;
        // categoryCode comes from the argument, not from the source item.
        this.categoryCode = categoryCode;
        this.key = features.key;
        this.checkRedPoint =  features.checkRedPoint;
        this.showPro = features.showPro;
        this.checkPurchase = features.checkPurchase;
        this.showName = features.showName;


    }
}
