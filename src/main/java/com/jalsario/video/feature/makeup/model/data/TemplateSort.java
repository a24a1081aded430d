/*
 * Extends CommonResult with one content block that holds string lists for blush, shadow and the
 * lower and upper shadow and glitter parts.
 */
package com.jalsario.video.feature.makeup.model.data;

import androidx.annotation.Keep;

import com.arcsoft.perfect365.common.beans.CommonResult;

import java.util.List;

@Keep
public class TemplateSort extends CommonResult {

    /**
     * The name is capitalised, unlike the other fields; code reading it must use this exact
     * spelling.
     */
    public SortContent Templates;

    @Keep
    public static class SortContent {

        public List<String> blush;
        public List<String> shadow;
        public List<String> shadowLower;
        public List<String> glitterLower;
        public List<String> shadowUpper;
        public List<String> glitterUpper;

    }
}
