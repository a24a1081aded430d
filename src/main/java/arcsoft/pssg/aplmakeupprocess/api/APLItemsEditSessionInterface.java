/*
 * Declares the edit-session contracts for makeup items as an inheritance lattice: intensity at the
 * bottom, then color and template layers that combine into richer formats such as multi-color
 * layers, upper/lower template pairs, contour areas and lip sub-items. The hair, eyebrow-shape and
 * 3D face-paint sessions branch off lower down and declare their own members instead of reusing
 * the template or color layers. The enums supply the option values those sessions take.
 */
package arcsoft.pssg.aplmakeupprocess.api;

import android.graphics.Rect;

/**
 * The edit sessions of the makeup items, one interface per item format, and their option enums.
 * Each session edits one item; every setter returns whether the item changed.
 */
public interface APLItemsEditSessionInterface {

    enum APLMakeupHairType {
        APLMakeupHairType_None,
        APLMakeupHairType_RealHair,
        APLMakeupHairType_Wig
    }

    enum APLMakeupContourAreaType {
        APLMakeupContourAreaType_Forehead,
        APLMakeupContourAreaType_Cheek,
        APLMakeupContourAreaType_Nose,
        APLMakeupContourAreaType_Chin,
        APLMakeupContourAreaType_Eye
    }

    enum APLFoundationType {
        APLFoundationTypeNormal,
        APLFoundationTypeMatte,
        APLFoundationTypeDewy,
        APLFoundationTypeCushion
    }

    enum APLMakeupLipType {
        APLMakeupLipTypeCherry,
        APLMakeupLipTypeGloss,
        APLMakeupLipTypeMatte,
        APLMakeupLipTypeMetallic,
        APLMakeupLipTypeShimmer,
        APLMakeupLipTypeStain
    }

    enum APLLiplineType {
        APLLipLineTypeCurve,
        APLLipLineTypeEllipse
    }

    /** The base of every session. */
    interface APLMakeupItemEditSession extends arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemEditSession {
    }

    /**
     * Like every session here, it descends from the nested APLMakeupItemEditSession, which shares
     * its simple name with the top-level interface it extends. Inside this interface the bare name
     * therefore means the nested type.
     */
    interface APLIntensityItemEditSession extends APLMakeupItemEditSession {
        int getIntensity();

        boolean setIntensity(int intensity);
    }

    interface APLColorItemEditSession extends APLIntensityItemEditSession {
        int getColorValue();

        boolean setColorValue(int colorValue);

        boolean clearColor();

        boolean isNormalColor();
    }

    interface APLColorTwiceIntensityEditSession extends APLColorItemEditSession {
        int getThickIntensity();

        boolean setThickIntensity(int thickIntensity);
    }

    interface APLTemplateIntensityItemEditSession extends APLIntensityItemEditSession {
        String getTemplateIdentity();

        boolean setTemplateIdentity(String templateIdentity);

        boolean clearTemplate();

        boolean isNormalTemplate();
    }

    /**
     * Reaches APLIntensityItemEditSession through both parents, but both paths carry the same
     * getIntensity and setIntensity, so an implementation supplies one intensity.
     */
    interface APLTemplateColorItemEditSession extends APLTemplateIntensityItemEditSession, APLColorItemEditSession {
    }

    interface APLTemplateColorTwoIntensityItemEditSession extends APLTemplateColorItemEditSession {
        /**
         * Same signature as getThickIntensity in APLColorTwiceIntensityEditSession, but the two
         * interfaces are unrelated, so no common type covers both.
         */
        int getThickIntensity();

        boolean setThickIntensity(int intensity);
    }

    interface APLTemplateMultiColorItemEditSession extends APLTemplateColorItemEditSession {
        boolean setCurColorLayerIndex(int index);

        /**
         * Takes the template, its layer colors and a layer index together. It sits beside the
         * inherited one-argument setTemplateIdentity, which takes only the identity.
         */
        boolean setTemplateIdentity(String templateIdentity, int[] colors, int colorLayerIndex);
    }

    interface APLTwiceTemplateColorItemEditSession extends APLTemplateColorItemEditSession {
        /**
         * Returns void, unlike the setters, so the caller gets no report of a change; the two
         * interfaces below declare the same method without sharing a parent for it.
         */
        void selectUpperTemplate(boolean upper);
    }

    interface APLTwiceTemplateMultiColorEditSession extends APLTemplateMultiColorItemEditSession {
        void selectUpperTemplate(boolean upper);
    }

    interface APLGlitterUpLowEditSession extends APLTemplateMultiColorItemEditSession {
        void selectUpperTemplate(boolean upper);
    }

    interface APLContourTemplateColorEditSession extends APLTemplateColorItemEditSession {
        /** true: the highlight context, false: the shadow context. */
        void selectCurOperateContext(boolean highlight);

        boolean setCurOperateAreaType(APLMakeupContourAreaType areaType);
    }

    interface APLLipstickUnionEditSession extends APLColorItemEditSession {
        /**
         * The overloads keyed by APLMakeupLipType sit beside the inherited unkeyed getIntensity,
         * setIntensity and setColorValue, so intensity and color can also be addressed for a named
         * lip type.
         */
        APLMakeupLipType selectWhichLipItem(boolean enabledOnly);

        int getIntensity(APLMakeupLipType lipType);

        boolean setIntensity(APLMakeupLipType lipType, int intensity);

        boolean setColorValue(APLMakeupLipType lipType, int colorValue);
    }

    interface APLLipLineEditSession extends APLColorItemEditSession {
        boolean setLiplineType(APLLiplineType liplineType);

        APLLiplineType getLiplineType();

        int getThickIntensity();

        boolean setThickIntensity(int intensity);
    }

    interface APLFoundationEditSession extends APLColorItemEditSession {
        boolean setFoundationType(APLFoundationType foundationType);

        APLFoundationType getFoundationType();

        /**
         * Passes the foundation type together with the color, beside the inherited
         * setColorValue(int) and the separate setFoundationType.
         */
        boolean setColorValue(int colorValue, APLFoundationType foundationType);

        /**
         * The two-argument form takes the modal intensity and the plain intensity in one call; the
         * one-argument form at the end takes the modal intensity alone.
         */
        boolean setModalIntensity(int modalIntensity, int intensity);

        int getModalIntensity();

        boolean setModalIntensity(int modalIntensity);
    }

    /**
     * Extends only the intensity layer. It redeclares the template and color queries and clears
     * rather than inheriting them, sets color through APLHairColor, and has setWigTemplateIdentity
     * as its only template setter.
     */
    interface APLHairItemEditSession extends APLIntensityItemEditSession {
        String getTemplateIdentity();

        boolean clearTemplate();

        boolean isNormalTemplate();

        APLHairColor getHairColor();

        boolean setHairColor(APLHairColor hairColor);

        int getLightIntensity();

        boolean setLightIntensity(int intensity);

        boolean isSupportLightIntensity();

        boolean isNormalColor();

        boolean selectRealHairTemplate();

        APLMakeupHairType getTemplateHairType();

        android.graphics.RectF getWigAdjustPanZoomDispRect();

        boolean clearColor();

        boolean setWigTemplateIdentity(String templateIdentity);

        /**
         * The Rect is passed in rather than returned, and the boolean is the only return value.
         */
        boolean retrieveWigControlPtsBound(Rect rect);
    }

    interface APLEyeColorSession extends APLTemplateColorItemEditSession {
        int getTextureIntensity();

        boolean setTextureIntensity(int intensity);

        int getTextureAreaIntensity();

        boolean setTextureAreaIntensity(int intensity);
    }

    /**
     * Extends the base session directly, so it has no single intensity; each of the three shape
     * aspects has its own getter and setter.
     */
    interface APLEyebrowShapeIntensityItemEditSession extends APLMakeupItemEditSession {
        int getLocateShapeIntensity();

        boolean setLocateShapeIntensity(int intensity);

        int getWidthShapeIntensity();

        boolean setWidthShapeIntensity(int intensity);

        int getLengthenShapeIntensity();

        boolean setLengthenShapeIntensity(int intensity);
    }

    interface APL3DFacePaintEditSession extends APLIntensityItemEditSession {
        String getModelIdentity();

        boolean setModelIdentity(String modelIdentity);

        String getTemplateIdentity();

        boolean setTemplateIdentity(String templateIdentity);

        /**
         * Overload that takes an APLConsumer<Boolean> completion beside the plain
         * setTemplateIdentity; it still returns a boolean directly as well.
         */
        boolean setTemplateIdentity(APLConsumer<Boolean> complete, String templateIdentity);

        boolean isNormalModel();

        boolean clearModelTemplate();

        boolean clearTemplate();

        boolean isNormalTemplate();
    }
}
