/*
 * Holds eyeshadow and glitter settings, each a map from a string key to a bean with a lower and an
 * upper part. Every part carries a list of integer color indexes and a template string. The
 * classes have only getters and setters and no logic. @Keep on each class stops code shrinking
 * from removing or renaming them.
 */
package com.jalsario.video.feature.makeup.bean;

import androidx.annotation.Keep;

import java.util.List;
import java.util.Map;

@Keep
public class SplitFeature {

    /**
     * Has no initializer, so getEyeshadow returns null until setEyeshadow runs; the setter stores
     * the reference it is given.
     */
    private Map<String, EyeshadowBean> eyeshadow;
    /**
     * Like eyeshadow, this is null until setGlitter is called.
     */
    private Map<String, GlitterBean> glitter;

    public Map<String, EyeshadowBean> getEyeshadow() {
        return eyeshadow;
    }

    public Map<String, GlitterBean> getGlitter() {
        return glitter;
    }

    public void setEyeshadow(Map<String, EyeshadowBean> eyeshadow) {
        this.eyeshadow = eyeshadow;
    }

    public void setGlitter(Map<String, GlitterBean> glitter) {
        this.glitter = glitter;
    }

    /**
     * Has the same shape as GlitterBean, but its nested LowerBean and UpperBean are distinct
     * classes, so they can't be swapped with the glitter ones.
     */
    @Keep
    public static class EyeshadowBean {

        /**
         * Either part may be null if it was never set.
         */
        private LowerBean lower;
        private UpperBean upper;

        public LowerBean getLower() {
            return lower;
        }

        public UpperBean getUpper() {
            return upper;
        }

        public void setLower(LowerBean lower) {
            this.lower = lower;
        }

        public void setUpper(UpperBean upper) {
            this.upper = upper;
        }

        @Keep
        public static class LowerBean {

            /**
             * Integer indexes kept exactly as given, with no range check here; null until set.
             */
            private List<Integer> colorIndex;
            /**
             * Template name for this part, stored as given.
             */
            private String template;

            public List<Integer> getColorIndex() {
                return colorIndex;
            }

            public String getTemplate() {
                return template;
            }

            public void setColorIndex(List<Integer> colorIndex) {
                this.colorIndex = colorIndex;
            }

            public void setTemplate(String template) {
                this.template = template;
            }
        }

        @Keep
        public static class UpperBean {

            /**
             * Mirrors LowerBean field for field; the two are separate types with identical
             * members.
             */
            private List<Integer> colorIndex;
            private String template;

            public List<Integer> getColorIndex() {
                return colorIndex;
            }

            public String getTemplate() {
                return template;
            }

            public void setColorIndex(List<Integer> colorIndex) {
                this.colorIndex = colorIndex;
            }

            public void setTemplate(String template) {
                this.template = template;
            }
        }
    }

    /**
     * The glitter counterpart of EyeshadowBean, with its own nested lower and upper classes.
     */
    @Keep
    public static class GlitterBean {

        private LowerBean lower;
        private UpperBean upper;

        public LowerBean getLower() {
            return lower;
        }

        public UpperBean getUpper() {
            return upper;
        }

        public void setLower(LowerBean lower) {
            this.lower = lower;
        }

        public void setUpper(UpperBean upper) {
            this.upper = upper;
        }

        @Keep
        public static class LowerBean {

            /**
             * Integer indexes kept exactly as given, with no range check here; null until set.
             */
            private List<Integer> colorIndex;
            private String template;

            public List<Integer> getColorIndex() {
                return colorIndex;
            }

            public String getTemplate() {
                return template;
            }

            public void setColorIndex(List<Integer> colorIndex) {
                this.colorIndex = colorIndex;
            }

            public void setTemplate(String template) {
                this.template = template;
            }
        }

        @Keep
        public static class UpperBean {

            /**
             * Same fields as the glitter LowerBean, kept as a distinct type.
             */
            private List<Integer> colorIndex;
            private String template;

            public List<Integer> getColorIndex() {
                return colorIndex;
            }

            public String getTemplate() {
                return template;
            }

            public void setColorIndex(List<Integer> colorIndex) {
                this.colorIndex = colorIndex;
            }

            public void setTemplate(String template) {
                this.template = template;
            }
        }
    }
}
