/*
 * Extends CommonResult with a config version and a set of per-part templates. Each part holds a
 * list of template strings, an int icon value and a vip icon string. All fields are public, with
 * no logic.
 */
package com.jalsario.video.feature.makeup.model.data;

import androidx.annotation.Keep;

import com.arcsoft.perfect365.common.beans.CommonResult;

import java.util.List;

@Keep
public class ProTemplateData extends CommonResult {

    public Data data;

    @Keep
    public static class Data {

        public String configVersion;
        /**
         * Any part left unset is null, so readers must check each one.
         */
        public TemplateData templates;
    }

    @Keep
    public static class TemplateData {

        public ProTemplate blush;
        public ProTemplate brow;
        public ProTemplate lash_lower;
        public ProTemplate lash_upper;
        public ProTemplate liner_lower;
        public ProTemplate liner_upper;
        public ProTemplate shadowLower;
        public ProTemplate shadowUpper;
    }

    @Keep
    public static class ProTemplate {

        public List<String> template_list;
        /**
         * A primitive int, so it reads 0 when never set.
         */
        public int iconRes;
        public String vip_icon;
    }
}
