package com.jalsario.video.feature.server.respnse;

import androidx.annotation.Keep;

import java.util.List;

/**
 * The feature list answer: {@code data.result} holds one entry per feature type code, each with
 * its categories of templates.
 */
@Keep
public class FeatureCategory {
    public int resCode;
    public Data data;

    @Keep
    public static class Data {
        public String configVersion;
        public List<FeatureItem> result;
    }

    @Keep
    public static class FeatureItem {
        public int typeCode;
        public List<Category> categories;
    }

    @Keep
    public static class Category {
        public int code;
        public String name;
        public List<FeatureInfo> items;
    }
}
