/*
 * Groups the holder classes a resource provider returns from loadResContentByRequest, one per
 * template kind: images, masks, config bytes and, for wigs, structure data. Each holder is filled
 * by its static createWith, which stores the arguments by reference without copying, and then
 * exposes getters only. The face shape holder also takes material images after creation. Because
 * APLResContentResponse declares nothing, readers must cast a response to the holder that matches
 * the request.
 */
package arcsoft.pssg.aplmakeupprocess.api;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.dataprovider.UserData;

import java.util.HashMap;

/**
 * The content the app's provider returns for a template request, one holder per template kind.
 */
public final class APLResContentResponseObject {

    /**
     * Private and never called here, so the outer class serves only as a namespace for the nested
     * holders.
     */
    private APLResContentResponseObject() {
    }

    /** A template image. */
    public static class APLTemplateResContentResponse implements APLMakeupAppProvide.APLResContentResponse {
        private RawImage m_templateImageData;

        /**
         * No constructor is declared, so the implicit public one also exists, and new
         * APLTemplateResContentResponse() from outside yields a holder whose image is null.
         */
        public static APLTemplateResContentResponse createWith(RawImage templateImage) {
            APLTemplateResContentResponse r = new APLTemplateResContentResponse();
            r.m_templateImageData = templateImage;
            return r;
        }

        public RawImage getTemplateImageData() {
            return m_templateImageData;
        }
    }

    /** An accessory (glasses, earring...) template image. */
    public static class APLAccessoryTemplateResContentResponse implements APLMakeupAppProvide.APLResContentResponse {
        /**
         * Identical in shape to APLTemplateResContentResponse; as a separate class it lets a
         * caller tell accessory content apart with instanceof.
         */
        private RawImage m_templateImageData;

        public static APLAccessoryTemplateResContentResponse createWith(RawImage templateImage) {
            APLAccessoryTemplateResContentResponse r = new APLAccessoryTemplateResContentResponse();
            r.m_templateImageData = templateImage;
            return r;
        }

        public RawImage getTemplateImageData() {
            return m_templateImageData;
        }
    }

    /** Contour template: image, mask, key-point config and ini. */
    public static class APLContourTemplateResContentResponse implements APLMakeupAppProvide.APLResContentResponse {
        private RawImage m_templateImageData;
        private RawImage m_maskImageData;
        /**
         * The config and ini bytes are raw arrays that this class never inspects; they are held by
         * reference, so later changes to the passed array show through configData() and iniData().
         */
        private byte[] m_configData;
        private byte[] m_iniData;

        /**
         * All four arguments are stored unchecked, so any of them may be null, and the matching
         * getter then returns null.
         */
        public static APLContourTemplateResContentResponse createWith(RawImage templateImage, RawImage maskImage, byte[] configData, byte[] iniData) {
            APLContourTemplateResContentResponse r = new APLContourTemplateResContentResponse();
            r.m_templateImageData = templateImage;
            r.m_maskImageData = maskImage;
            r.m_configData = configData;
            r.m_iniData = iniData;
            return r;
        }

        public RawImage templateImageData() {
            return m_templateImageData;
        }

        public RawImage maskImageData() {
            return m_maskImageData;
        }

        public byte[] configData() {
            return m_configData;
        }

        public byte[] iniData() {
            return m_iniData;
        }
    }

    /** Face paint / texture stick template: image, mask and config. */
    public static class APLFacePaint2TemplateResContentResponse implements APLMakeupAppProvide.APLResContentResponse {
        /**
         * Same shape as the contour holder, without the ini bytes.
         */
        private RawImage m_templateImageData;
        private RawImage m_maskImageData;
        private byte[] m_configData;

        public static APLFacePaint2TemplateResContentResponse createWith(RawImage templateImage, RawImage maskImage, byte[] configData) {
            APLFacePaint2TemplateResContentResponse r = new APLFacePaint2TemplateResContentResponse();
            r.m_templateImageData = templateImage;
            r.m_maskImageData = maskImage;
            r.m_configData = configData;
            return r;
        }

        public RawImage templateImageData() {
            return m_templateImageData;
        }

        public RawImage maskImageData() {
            return m_maskImageData;
        }

        public byte[] configData() {
            return m_configData;
        }
    }

    /** Face shape / 3D template image, and for 3D materials the images by material name. */
    public static class APLFaceShapeTemplateResContentResponse implements APLMakeupAppProvide.APLResContentResponse {
        private RawImage m_templateImageData;
        /**
         * Two maps keyed by the same material name and kept in step by setMaterialImage; the maps
         * are final, but their contents change with each call.
         */
        private final HashMap<String, RawImage> m_materialImages = new HashMap<>();
        private final HashMap<String, Boolean> m_reflectSamples = new HashMap<>();

        /**
         * Sets only the template image; material entries are added afterwards with
         * setMaterialImage.
         */
        public static APLFaceShapeTemplateResContentResponse createWith(RawImage templateImage) {
            APLFaceShapeTemplateResContentResponse r = new APLFaceShapeTemplateResContentResponse();
            r.m_templateImageData = templateImage;
            return r;
        }

        public RawImage templateImageData() {
            return m_templateImageData;
        }

        /**
         * A second call with the same name replaces both the image and the flag; the flag is
         * autoboxed into the map.
         */
        public void setMaterialImage(String materialName, RawImage image, boolean reflectSample) {
            m_materialImages.put(materialName, image);
            m_reflectSamples.put(materialName, reflectSample);
        }

        /**
         * HashMap.get returns null both for an unknown name and for a name stored with a null
         * image, so null alone does not tell the two apart.
         */
        public RawImage getMaterialImage(String materialName) {
            return m_materialImages.get(materialName);
        }

        /**
         * Returns Boolean, not boolean: a name that was never set gives null, and unboxing that in
         * a condition throws NullPointerException.
         */
        public Boolean isReflectSample(String materialName) {
            return m_reflectSamples.get(materialName);
        }
    }

    /** A template image with its config bytes. */
    public static class APLTemplateConfigResContentResponse implements APLMakeupAppProvide.APLResContentResponse {
        private RawImage m_templateImageData;
        /**
         * Pairs the image with raw config bytes, held as passed.
         */
        private byte[] m_configData;

        public static APLTemplateConfigResContentResponse createWith(RawImage templateImage, byte[] configData) {
            APLTemplateConfigResContentResponse r = new APLTemplateConfigResContentResponse();
            r.m_templateImageData = templateImage;
            r.m_configData = configData;
            return r;
        }

        public RawImage getTemplateImageData() {
            return m_templateImageData;
        }

        public byte[] getConfigData() {
            return m_configData;
        }
    }

    /** Wig: hair image, hair mask and hair structure data. */
    public static class APLWigTemplateResContentResponse implements APLMakeupAppProvide.APLResContentResponse {
        private RawImage m_hairImageData;
        private RawImage m_hairMaskImageData;
        /**
         * The structure data is UserData, the same type
         * APLResContentProvider.loadResTemplateDataBy returns.
         */
        private UserData m_hairStructData;

        public static APLWigTemplateResContentResponse createWith(RawImage hairImage, RawImage hairMaskImage, UserData hairStructData) {
            APLWigTemplateResContentResponse r = new APLWigTemplateResContentResponse();
            r.m_hairImageData = hairImage;
            r.m_hairMaskImageData = hairMaskImage;
            r.m_hairStructData = hairStructData;
            return r;
        }

        public RawImage hairImageData() {
            return m_hairImageData;
        }

        public RawImage hairMaskImageData() {
            return m_hairMaskImageData;
        }

        public UserData hairStructData() {
            return m_hairStructData;
        }
    }

    /** Real hair normal color: the color image. */
    public static class APLRealHairNormalColorTemplateResContentResponse implements APLMakeupAppProvide.APLResContentResponse {
        /**
         * A single image, unlike the rainbow holder below, which pairs a color image with an alpha
         * image.
         */
        private RawImage m_imageData;

        public static APLRealHairNormalColorTemplateResContentResponse createWith(RawImage image) {
            APLRealHairNormalColorTemplateResContentResponse r = new APLRealHairNormalColorTemplateResContentResponse();
            r.m_imageData = image;
            return r;
        }

        public RawImage imageData() {
            return m_imageData;
        }
    }

    /** Real hair rainbow color: the color image and its alpha image (may be null). */
    public static class APLRealHairRainbowColorTemplateResContentResponse implements APLMakeupAppProvide.APLResContentResponse {
        private RawImage m_colorImageData;
        private RawImage m_alphaImgData;

        /**
         * Both images are stored as passed; nothing here checks that their sizes match.
         */
        public static APLRealHairRainbowColorTemplateResContentResponse createWith(RawImage colorImage, RawImage alphaImage) {
            APLRealHairRainbowColorTemplateResContentResponse r = new APLRealHairRainbowColorTemplateResContentResponse();
            r.m_colorImageData = colorImage;
            r.m_alphaImgData = alphaImage;
            return r;
        }

        public RawImage colorImageData() {
            return m_colorImageData;
        }

        public RawImage alphaImgData() {
            return m_alphaImgData;
        }
    }
}
