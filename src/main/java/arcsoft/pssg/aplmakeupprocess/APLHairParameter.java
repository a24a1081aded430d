/*
 * Groups two immutable holders for the wig engine: a template with its hair image, mask image and
 * point arrays, and a color with its color image, intensity and light strength. Each stores its
 * constructor arguments by reference and returns them through getters.
 */
package arcsoft.pssg.aplmakeupprocess;

import android.graphics.Point;

import arcsoft.aisg.dataprovider.RawImage;

/**
 * Wig parameters for the hair piece engine.
 */
public class APLHairParameter {

    /** A wig template: identity, size, hair image and mask, control and contour points. */
    public static class APLHairTemplateParameter {
        private final String m_templateIdentity;
        private final RawImage m_hairImage;
        private final RawImage m_hairMaskImage;
        /**
         * The point arrays are kept as given, with no copy and no length or range checks, so a
         * caller changing an array after construction also changes what the getters return.
         */
        private final int[] m_controlPoints;
        private final int[] m_contourPoints;
        private final int[] m_hairBoundEndPtIdx;

        public APLHairTemplateParameter(String templateIdentity, RawImage hairImage, RawImage hairMaskImage,
                                        int[] controlPoints, int[] contourPoints, int[] hairBoundEndPtIdx) {
            m_templateIdentity = templateIdentity;
            m_hairImage = hairImage;
            m_hairMaskImage = hairMaskImage;
            m_controlPoints = controlPoints;
            m_contourPoints = contourPoints;
            m_hairBoundEndPtIdx = hairBoundEndPtIdx;
        }

        public String templateIdentity() {
            return m_templateIdentity;
        }

        /** The hair image's size. */
        public Point hairSize() {
            // With no hair image the size is (0, 0) rather than a failure; otherwise it is the
            // image width and height, e.g. a 512x768 image gives Point(512, 768), built anew on
            // each call.
            return m_hairImage == null ? new Point(0, 0) : new Point(m_hairImage.imageWidth(), m_hairImage.imageHeight());
        }

        public RawImage hairImage() {
            return m_hairImage;
        }

        public RawImage hairMaskImage() {
            return m_hairMaskImage;
        }

        public int[] controlPoints() {
            return m_controlPoints;
        }

        public int[] contourPoints() {
            return m_contourPoints;
        }

        public int[] hairBoundEndPtIdx() {
            return m_hairBoundEndPtIdx;
        }
    }

    /** A wig color: color image, intensity and light strength. */
    public static class APLHairColorParameter {
        private final RawImage m_hairColorImage;
        private final int m_intensity;
        private final int m_lightStrength;

        /**
         * Intensity and light strength are stored as given, with no clamping, unlike the 0..100
         * clamp the real hair parameter applies in its conversions.
         */
        public APLHairColorParameter(RawImage hairColorImage, int intensity, int lightStrength) {
            m_hairColorImage = hairColorImage;
            m_intensity = intensity;
            m_lightStrength = lightStrength;
        }

        public RawImage hairColorImage() {
            return m_hairColorImage;
        }

        public int intensity() {
            return m_intensity;
        }

        public int lightStrength() {
            return m_lightStrength;
        }
    }
}
