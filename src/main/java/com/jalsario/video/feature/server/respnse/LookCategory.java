/*
 * Data classes filled from the hot-style looks answer: a config version plus categories, each
 * holding LookInfo entries. LookInfo turns its type codes into the place of its .mba makeup file
 * and its thumbnail, and can copy itself field by field. @Keep keeps these classes and their
 * members from being stripped or renamed by the shrinker.
 */
package com.jalsario.video.feature.server.respnse;

import androidx.annotation.Keep;

import com.jalsario.video.widget.recyclerView.BaseTabData;

import java.util.List;

import app.config.PathConfig;

/**
 * The hot-style looks answer: {@code data.result} lists the look categories.
 */
@Keep
public class LookCategory {
    public int resCode;
    public Data data;

    @Keep
    public static class Data {
        public String configVersion;
        public List<Category> result;
    }

    @Keep
    public static class Category {
        public int categoryId;
        public String categoryName;
        public String trackingName;
        public List<LookInfo> items;
    }

    /**
     * One look. {@code resType} 1 = bundled (the "none" look, expressions), 3 = saved look;
     * {@code lookType} 2 = saved look (faves), 5 = expression; others are downloaded looks.
     */
    @Keep
    public static class LookInfo extends BaseTabData {
        public int resType;
        public int lookType;
        public boolean isPro;
        public int styleNo;
        /**
         * Also names the look's own folder and file, so getLookPath and getThumbPath build both
         * from it.
         */
        public String lookNO;
        public String styleName;
        public long createTime;
        public String fileUrl;
        public String thumbUrl;
        /**
         * Starts at 100, so a look given no intensity reads 100; copy carries the value over.
         */
        public int intensity = 100;

        public String getLookNo() {
            return lookNO;
        }

        public void setLookNO(String lookNO) {
            this.lookNO = lookNO;
        }

        public int getStyleNo() {
            return styleNo;
        }

        public void setStyleNo(int styleNo) {
            this.styleNo = styleNo;
        }

        /** Where the look's .mba file is: the saved-looks folder, the assets or the download folder. */
        public String getLookPath() {
            // lookType is checked before resType, so a saved look (lookType 2) reads from the
            // faves folder whatever its resType. Example: styleNo 7 and lookNO "a1" give favesDir
            // + "7/a1.mba".
            if (lookType == 2) {
                return PathConfig.favesDir + styleNo + "/" + lookNO + ".mba";
            }
            if (lookType == 5) {
                // Expressions use fileUrl, not lookNO, as the name under the expressions folder.
                return "expressions/" + fileUrl;
            }
            if (resType == 1) {
                return "style/" + lookNO + ".mba";
            }
            // A downloaded look has a folder named by its look number: lookNO "b2" gives lookDir +
            // "b2/b2.mba".
            return PathConfig.lookDir + lookNO + "/" + lookNO + ".mba";
        }

        public String getThumbPath() {
            // Only saved looks have a local png next to their .mba; every other look returns
            // thumbUrl as given, which may be null.
            if (lookType == 2) {
                return PathConfig.favesDir + styleNo + "/" + lookNO + ".png";
            }
            return thumbUrl;
        }

        /**
         * Copies every field into a new LookInfo, the BaseTabData ones (key, name, pro, pos)
         * included; a field added to the class must be added here too, or copies lose it.
         */
        public LookInfo copy() {
            LookInfo info = new LookInfo();
            info.key = key;
            info.name = name;
            info.pro = pro;
            info.pos = pos;
            info.resType = resType;
            info.lookType = lookType;
            info.isPro = isPro;
            info.styleNo = styleNo;
            info.lookNO = lookNO;
            info.styleName = styleName;
            info.createTime = createTime;
            info.fileUrl = fileUrl;
            info.thumbUrl = thumbUrl;
            info.intensity = intensity;
            return info;
        }
    }
}
