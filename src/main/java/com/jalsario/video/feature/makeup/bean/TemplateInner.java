/*
 * Extends CommonResult with a data block that holds a list of string entries per makeup part, such
 * as blush, eyebrows and the lower and upper eyeshadow. It has public fields only and no logic.
 */
package com.jalsario.video.feature.makeup.bean;

import androidx.annotation.Keep;

import com.arcsoft.perfect365.common.beans.CommonResult;

import java.util.List;

@Keep
public class TemplateInner extends CommonResult{

    /**
     * Null until assigned, and each list inside it may be null too.
     */
    public Data data;

    @Keep
    public static class Data {
        public List<String> blush;
        public List<String> bronzer;
        public List<String> eye_reflection;
        public List<String> eyebrows;
        public List<String> eyelash_lower;
        public List<String> eyelash_upper;
        public List<String> eyeliner_lower;
        public List<String> eyeliner_upper;
        public List<String> eyeshadow_lower;
        public List<String> eyeshadow_upper;
        public List<String> glitter_lower;
        public List<String> glitter_upper;
        public List<String> irisColor;
    }
}
