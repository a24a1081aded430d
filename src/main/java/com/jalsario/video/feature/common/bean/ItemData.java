/*
 * Data bean for one selectable item that extends TemplateAdapterData with ids, URLs, an asset
 * folder and display flags. getKey and thumbName() fall back to the numeric id as text when their
 * own value is empty. As a result they never return an empty string: an item with id 7 and no key
 * yields "7".
 */
package com.jalsario.video.feature.common.bean;

import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Keep;

import com.jalsario.video.feature.server.respnse.TemplateAdapterData;

@Keep
public class ItemData extends TemplateAdapterData {

    public String categoryCode;
    public int id;
    public int type;
    public String title;
    public String trackName;
    public String thumbUrl;
    public String fileUrl;
    public String assetDir;
    public boolean checkRedPoint;
    /**
     * Private, so reads go through thumbName() and always get the id fallback.
     */
    private String thumbName;
    public boolean showPro;
    public boolean checkPurchase;
    public ImageView.ScaleType scaleType;
    public boolean showName = true;

    public String getKey() {
        if (TextUtils.isEmpty(key)) {
            return "" + id;
        }
        return key;
    }


    public void setThumbName(String value) {
        thumbName = value;
    }

    public String thumbName() {
        if (TextUtils.isEmpty(thumbName)) {
            return "" + id;
        }
        return thumbName;

    }


}
