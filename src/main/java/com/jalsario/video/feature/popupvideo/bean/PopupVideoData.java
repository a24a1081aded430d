/*
 * Holds a parsed popup-video response: a config version plus a list of items. Each item carries
 * display text, image and video references, a deep link, a tracking name, an id, an effect/expiry
 * pair in milliseconds and two runtime flags.
 */
package com.jalsario.video.feature.popupvideo.bean;

import androidx.annotation.Keep;

import com.arcsoft.perfect365.common.beans.CommonResult;

import java.util.List;

@Keep
public class PopupVideoData extends CommonResult {
    public Data data;

    @Keep
    public static class Data {
        public String configVersion;
        public List<PopupItem> result;
    }

    @Keep
    public static class PopupItem {
        public String image;
        public String video;
        public String header;
        public String title;
        public String profile;
        public String buttonText;
        public String deepLink;
        public String trackName;
        public int id;
        public long effectTimeMs;
        public long expireTimeMs;

        /**
         * Set to true by PopupContainer.initData as soon as the item is taken for display.
         */
        public boolean isShown;
        public boolean isLast;
    }
}
