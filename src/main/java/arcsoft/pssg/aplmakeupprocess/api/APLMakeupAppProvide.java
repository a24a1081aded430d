/*
 * Collects the contracts the host app implements for the SDK. APLResContentProvider hands over
 * directories, raw bytes, user data and template content keyed by the enums declared here. The
 * config interfaces answer per-type questions such as template identities and default intensities.
 * APLStyleParamDataFormat is the one concrete class, a mutable holder passed into
 * loadStyleParamData. Requests and responses meet through two empty marker interfaces; the holder
 * classes in APLResContentResponseObject implement the response one.
 */
package arcsoft.pssg.aplmakeupprocess.api;

import android.content.Context;

import arcsoft.aisg.dataprovider.UDWrapper;
import arcsoft.aisg.dataprovider.UserData;

import java.util.ArrayList;

/**
 * What the app hands to the SDK: resources, style data, identities and the configuration hooks.
 */
public interface APLMakeupAppProvide {

    /** Template kinds the provider loads by identity. */
    enum APLResTemplateType {
            /**
             * Constants are listed in alphabetical order; the provider receives them through
             * getResDir and loadResTemplateDataBy.
             */
            APLResTemplateType_BackgroundTemporary,
            APLResTemplateType_BackgroundTexture,
            APLResTemplateType_Beard,
            APLResTemplateType_BeautySpot,
            APLResTemplateType_Blush,
            APLResTemplateType_Bronzer,
            APLResTemplateType_CatchLight,
            APLResTemplateType_ColorEyeline_Lower,
            APLResTemplateType_ColorEyeline_Upper,
            APLResTemplateType_ColorLipstick,
            APLResTemplateType_ContourLight,
            APLResTemplateType_ContourShadow,
            APLResTemplateType_Dimple,
            APLResTemplateType_Earring,
            APLResTemplateType_Eyebrow,
            APLResTemplateType_EyecolorConcealerLight,
            APLResTemplateType_EyecolorConcealerShadow,
            APLResTemplateType_Eyelash_Lower,
            APLResTemplateType_Eyelash_Upper,
            APLResTemplateType_Eyeline_Lower,
            APLResTemplateType_Eyeline_Upper,
            APLResTemplateType_Eyeshadow,
            APLResTemplateType_EyeshadowLower,
            APLResTemplateType_EyeshadowUpper,
            APLResTemplateType_FP3DMaterialRes,
            APLResTemplateType_FacePaint,
            APLResTemplateType_FacePaint2,
            APLResTemplateType_FaceShape,
            APLResTemplateType_Freckle,
            APLResTemplateType_Glasses,
            APLResTemplateType_Glitter,
            APLResTemplateType_GlitterLower,
            APLResTemplateType_GlitterUpper,
            APLResTemplateType_HairColorHighLights,
            APLResTemplateType_HairColorNormal,
            APLResTemplateType_HairColorRainbow,
            APLResTemplateType_HairDecoration,
            APLResTemplateType_IrisColor,
            APLResTemplateType_LipTattoo,
            APLResTemplateType_Reflection,
            APLResTemplateType_Spotlight2dSticker,
            APLResTemplateType_TextureStick,
            APLResTemplateType_Wig
    }

    /** Model data files the provider loads by kind. */
    enum APLResContentType {
            APLResContentType_ContourData,
            APLResContentType_FP3DModelData,
            APLResContentType_FacePaintData,
            APLResContentType_OutlineModelData,
            APLResContentType_RealHairData,
            APLResContentType_SPOTLIGHT
    }

    enum APLResPathType {
            APLResPathType_Base_RootPath,
            APLResPathType_FP3D_Material,
            APLResPathType_FP3D_Object
    }

    enum APLManuContourType {
            APLManuContourType_Highlight,
            APLManuContourType_Shadow
    }

    /** Identifies a style; the app's identity says whether it is the original (no makeup) style. */
    interface APLStyleIdentity {
        boolean isOriginalStyleIdentity();
    }

    /** Format of style data: 0 unknown, 1 text, 3 JSON; the provider sets it when it loads the data. */
    class APLStyleParamDataFormat {
        /**
         * Not final, because loadStyleParamData returns only the bytes and this holder is how the
         * format comes back beside them.
         */
        private int m_dataFormat;

        public APLStyleParamDataFormat(int dataFormat) {
            m_dataFormat = dataFormat;
        }

        public int dataFormat() {
            return m_dataFormat;
        }

        public void setDataFormat(int dataFormat) {
            m_dataFormat = dataFormat;
        }
    }

    /** A request for template content; see APLTemplateResContentRequest. */
    interface APLResContentRequest {
    }

    /** Content loaded for a request; see APLResContentResponseObject. */
    interface APLResContentResponse {
    }

    /** Control points of a wig sample. */
    interface APLWigControlPoints {
        /**
         * A flat int array, the same shape APLMakeupFaceSession.getWigControlPoints returns.
         */
        int[] controlPoints();
    }

    /** The source photo of a photo session. */
    interface APLPhotoSource {
    }

    /**
     * Each load method is keyed by one of the enums above plus, where needed, an identity string,
     * a tag or an index. loadResContentByRequest returns the empty marker response, which a caller
     * must cast to a concrete holder before reading it.
     */
    interface APLResContentProvider {
        Context getActivityContext();

        String getResDir(APLResTemplateType type);

        String getStickerResPathBy(APLResPathType type, String path);

        byte[] loadManuContourData(APLManuContourType type);

        byte[] loadManuPaintData();

        APLResContentResponse loadResContentByRequest(APLResContentRequest request);

        UDWrapper loadResContentByType(APLResContentType type);

        UserData loadResTemplateDataBy(APLResTemplateType type, String identity, String tag);

        byte[] loadStyleParamData(APLStyleIdentity identity, APLStyleParamDataFormat format);

        APLWigControlPoints loadWigControlPointsBySampleId(String sampleId, String tag, int index);
    }

    /** Splits one style item into several (e.g. upper/lower halves); true when the item was handled. */
    interface APLSplitMakeupItemForStyle {
        /**
         * The caller passes in outItems for the callback to add results to; apart from that list,
         * the boolean is the only output.
         */
        boolean splitMakeupItem(APLStyleIdentity styleIdentity, APLSeparationOfMakeupItem item,
                                ArrayList<APLSeparationOfMakeupItem> outItems);
    }

    /** Whether a detected face may be made up. */
    interface APLMakeupDecideValidFaceConfig {
        boolean isValidFace(APLMakeupPublic.APLFaceSource faceSource);
    }

    interface APLMakeupTemplateIdentityConfig {
        String getEmptyTemplateIdentityByType(APLResTemplateType type);

        String getDefaultTemplateIdentityByType(APLResTemplateType type);
    }

    /**
     * Declares no members, so an implementation supplies nothing beyond the type itself.
     */
    interface APLMakeupTemplateColorConfig {
    }

    interface APLMakeupDefaultIntensityConfig {
        /**
         * Three lookups: by item type alone, by item type plus an int the parameter names as group
         * or type, and for hair by hair type and an int color.
         */
        int getDefaultIntensityByItemType(APLMakeupItemType itemType);

        int getDefaultIntensityByItemType(APLMakeupItemType itemType, int itemGroupOrType);

        int getDefaultIntensityOfHair(APLItemsEditSessionInterface.APLMakeupHairType hairType, int color);
    }

    interface APLMakeupStyleParamCompatibleConverter {
        /**
         * Besides rewriting a hair color template from the template string and an int color, the
         * converter stores the split callback through a getter and setter pair, so the callback
         * can be replaced after the converter exists.
         */
        String convertHairColorTemplate(String template, int hairColor);

        APLSplitMakeupItemForStyle getSplitMakeupItemCallback();

        void setSplitMakeupItemCallback(APLSplitMakeupItemForStyle callback);
    }
}
