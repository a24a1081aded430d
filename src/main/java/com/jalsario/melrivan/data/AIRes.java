/*
 * Holds effect settings as four nullable sections, BG, FG, VG and FI, filled from a config file by
 * MelriVanData. BG and FG share one shape, SEGData: border settings plus optional top/bottom parts
 * and an overlay.
 */
package com.jalsario.melrivan.data;

import androidx.annotation.Keep;

@Keep
public class AIRes {

    public SEGData BG;
    public SEGData FG;
    public VGData VG;
    public FIData FI;

    @Keep
    public static class SEGPartData {
        public float borderLength;
        public float borderDuration;
        public float borderWidth;
        public float borderBlur;
        /**
         * supportHue defaults to true and borderScale to 1, while every other numeric field starts
         * at zero.
         */
        public boolean supportHue = true;
        public float borderOffsetX;
        public float borderOffsetY;
        public int frameRate;
        public float borderScale = 1;
    }

    @Keep
    public static class SEGData extends SEGPartData {
        public String type;
        public float scale;
        /**
         * top and bottom reuse the border-only shape, so they carry no overlay, type or nested
         * parts.
         */
        public SEGPartData top;
        public SEGPartData bottom;
        public boolean followBody;
        public OverlayData overlay;

        /**
         * An overlay's frame rate wins whenever an overlay exists, even when it is 0; the
         * section's own frameRate is used only without one.
         */
        public int getFrameRate() {
            if (overlay != null) {
                return overlay.frameRate;
            }
            return super.frameRate;
        }
    }

    @Keep
    public static class VGData {
        public float red;
        public float blue;
        public float green;
        public float start;
        public float end;
    }
    @Keep
    public static class FIData {
        public String name;
        public int intensity;
    }
}
