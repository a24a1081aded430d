package com.jalsario.video.feature.server.respnse;

import androidx.annotation.Keep;

import java.util.List;

/**
 * The template list answer: {@code data.result} holds the templates of each type code.
 */
@Keep
public class TemplateData {
    public int resCode;
    public Data data;

    @Keep
    public static class Data {
        public String configVersion;
        public List<TemplateItem> result;
    }

    @Keep
    public static class TemplateItem {
        public int typeCode;
        public List<FeatureInfo> items;
    }
}
