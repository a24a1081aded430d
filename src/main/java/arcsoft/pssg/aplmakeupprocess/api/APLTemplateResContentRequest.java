/*
 * Builds the requests an app provider receives when the SDK asks for a template's content. Each
 * request carries a template type, a template identity and an item tag. The private constructor
 * leaves the area type and material names null, and only the factories below fill them in after
 * construction. The contour and concealer factories go through withArea to add an area type, the
 * 3D material factory adds material names, and the rest differ only in which template type they
 * fix or take from the caller. No method changes a request after a factory returns it.
 */
package arcsoft.pssg.aplmakeupprocess.api;

import java.util.ArrayList;

/**
 * A request for a template's content: its template type, identity and item tag, plus the contour
 * area or the 3D material names where the type needs them.
 */
public class APLTemplateResContentRequest implements APLMakeupAppProvide.APLResContentRequest {

    private final APLMakeupAppProvide.APLResTemplateType m_resTemplateType;
    private final String m_templateIdentity;
    private final String m_itemTag;
    /**
     * Null unless the request came from one of the five area-taking factories, all of which go
     * through withArea.
     */
    private APLItemsEditSessionInterface.APLMakeupContourAreaType m_areaType;
    /**
     * Null unless built by requestWithFp3dTemplateMaterial, which stores the caller's list itself
     * rather than a copy, so later changes to that list show through materialNames().
     */
    private ArrayList<String> m_materialNames;

    /**
     * Private, so requests come only from the static factories; the item tag may be null, as the
     * background factory passes it.
     */
    private APLTemplateResContentRequest(APLMakeupAppProvide.APLResTemplateType type, String templateIdentity, String itemTag) {
        m_resTemplateType = type;
        m_templateIdentity = templateIdentity;
        m_itemTag = itemTag;
    }

    public APLMakeupAppProvide.APLResTemplateType resTemplateType() {
        return m_resTemplateType;
    }

    public String templateIdentity() {
        return m_templateIdentity;
    }

    public String itemTag() {
        return m_itemTag;
    }

    public APLItemsEditSessionInterface.APLMakeupContourAreaType areaType() {
        return m_areaType;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes the request.
     */
    public ArrayList<String> materialNames() {
        return m_materialNames;
    }

    /**
     * General factory: the caller picks the type, and the area type and material names stay null.
     */
    public static APLTemplateResContentRequest createWith(APLMakeupAppProvide.APLResTemplateType type, String templateIdentity, String itemTag) {
        return new APLTemplateResContentRequest(type, templateIdentity, itemTag);
    }

    /**
     * Shared by the five contour and concealer factories: it builds the plain request, then sets
     * the area type, which the constructor does not take.
     */
    private static APLTemplateResContentRequest withArea(APLMakeupAppProvide.APLResTemplateType type,
                                                         APLItemsEditSessionInterface.APLMakeupContourAreaType areaType,
                                                         String templateIdentity, String itemTag) {
        APLTemplateResContentRequest request = new APLTemplateResContentRequest(type, templateIdentity, itemTag);
        request.m_areaType = areaType;
        return request;
    }

    /**
     * Background requests carry no item tag, so itemTag() returns null for them.
     */
    public static APLTemplateResContentRequest requestWithBackgroundTemplateIdentity(APLMakeupAppProvide.APLResTemplateType type, String templateIdentity) {
        return new APLTemplateResContentRequest(type, templateIdentity, null);
    }

    /**
     * Fixes the type to bronzer; a given area, identity and tag give a request whose areaType()
     * returns that area and whose materialNames() is null.
     */
    public static APLTemplateResContentRequest requestWithBronzerTemplateIdentity(APLItemsEditSessionInterface.APLMakeupContourAreaType areaType, String templateIdentity, String itemTag) {
        return withArea(APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_Bronzer, areaType, templateIdentity, itemTag);
    }

    public static APLTemplateResContentRequest requestWithContourLightTemplateIdentity(APLItemsEditSessionInterface.APLMakeupContourAreaType areaType, String templateIdentity, String itemTag) {
        return withArea(APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_ContourLight, areaType, templateIdentity, itemTag);
    }

    public static APLTemplateResContentRequest requestWithContourShadowTemplateIdentity(APLItemsEditSessionInterface.APLMakeupContourAreaType areaType, String templateIdentity, String itemTag) {
        return withArea(APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_ContourShadow, areaType, templateIdentity, itemTag);
    }

    public static APLTemplateResContentRequest requestWithEyecolorConcealerLightTemplateIdentity(APLItemsEditSessionInterface.APLMakeupContourAreaType areaType, String templateIdentity, String itemTag) {
        return withArea(APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_EyecolorConcealerLight, areaType, templateIdentity, itemTag);
    }

    public static APLTemplateResContentRequest requestWithEyecolorConcealerShadowTemplateIdentity(APLItemsEditSessionInterface.APLMakeupContourAreaType areaType, String templateIdentity, String itemTag) {
        return withArea(APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_EyecolorConcealerShadow, areaType, templateIdentity, itemTag);
    }

    /**
     * The only factory that sets material names; the type is fixed to the FP3D material resource
     * type and the area type stays null.
     */
    public static APLTemplateResContentRequest requestWithFp3dTemplateMaterial(String templateIdentity, String itemTag, ArrayList<String> materialNames) {
        APLTemplateResContentRequest request = new APLTemplateResContentRequest(APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_FP3DMaterialRes, templateIdentity, itemTag);
        request.m_materialNames = materialNames;
        return request;
    }

    /**
     * Same result as createWith with the arguments in another order: the caller's 3D type is
     * passed through unchecked.
     */
    public static APLTemplateResContentRequest templateResContentRequestWith3DMakeupTemplateIdentity(String templateIdentity, String itemTag, APLMakeupAppProvide.APLResTemplateType type) {
        return new APLTemplateResContentRequest(type, templateIdentity, itemTag);
    }

    /**
     * The caller supplies the type, as in createWith.
     */
    public static APLTemplateResContentRequest templateResContentRequestWithAccessoryIdentity(APLMakeupAppProvide.APLResTemplateType type, String templateIdentity, String itemTag) {
        return new APLTemplateResContentRequest(type, templateIdentity, itemTag);
    }

    public static APLTemplateResContentRequest templateResContentRequestWithFacePaint2TemplateIdentity(String templateIdentity, String itemTag) {
        return new APLTemplateResContentRequest(APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_FacePaint2, templateIdentity, itemTag);
    }

    public static APLTemplateResContentRequest templateResContentRequestWithFaceShapeTemplateIdentity(String templateIdentity, String itemTag) {
        return new APLTemplateResContentRequest(APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_FaceShape, templateIdentity, itemTag);
    }

    /**
     * Uses the HairDecoration template type.
     */
    public static APLTemplateResContentRequest templateResContentRequestWithHairDecoration2TemplateIdentity(String templateIdentity, String itemTag) {
        return new APLTemplateResContentRequest(APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_HairDecoration, templateIdentity, itemTag);
    }

    /**
     * The caller supplies the type, as in createWith.
     */
    public static APLTemplateResContentRequest templateResContentRequestWithImgFacepaintTemplateIdentity(APLMakeupAppProvide.APLResTemplateType type, String templateIdentity, String itemTag) {
        return new APLTemplateResContentRequest(type, templateIdentity, itemTag);
    }

    /**
     * Uses the TextureStick template type.
     */
    public static APLTemplateResContentRequest templateResContentRequestWithTextureStick2TemplateIdentity(String templateIdentity, String itemTag) {
        return new APLTemplateResContentRequest(APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_TextureStick, templateIdentity, itemTag);
    }

    public static APLTemplateResContentRequest templateResContentRequestWithWigTemplateIdentity(String templateIdentity, String itemTag) {
        return new APLTemplateResContentRequest(APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_Wig, templateIdentity, itemTag);
    }
}
