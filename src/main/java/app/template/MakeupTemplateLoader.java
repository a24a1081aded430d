/*
 * Reads a style file into a DataStyleParser, gathers from its parsed parameter groups a map from
 * APLResTemplateType to template file name, then expands each entry through
 * MakeupResources.getResourceFiles into one map of named files. stylePath and styleParser are
 * state shared by every call: loadStyleData reuses whatever the parser already holds when its
 * parameter count is positive, and loadStyleFiles sets the path and clears the parser's parameter
 * collection before loading. Calling loadTemplateFiles with no path set gives an empty map,
 * because loadStyleData then returns false and no templates are collected.
 */
package app.template;

import android.text.TextUtils;

import arcsoft.aisg.dataprovider.Data2dStickerParam;
import arcsoft.aisg.dataprovider.DataContourParam;
import arcsoft.aisg.dataprovider.DataFPaintParam;
import arcsoft.aisg.dataprovider.DataFaceShapeParam;
import arcsoft.aisg.dataprovider.DataFlawlessFaceParam;
import arcsoft.aisg.dataprovider.DataHairParam;
import arcsoft.aisg.dataprovider.DataStyleParser;
import arcsoft.aisg.dataprovider.DataStyleParser.DPByteDataFormat;
import arcsoft.aisg.dataprovider.DataStyleParser.DPParamType;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide.APLResTemplateType;

import com.SelneTix.tools.FileUtil;
import com.jalsario.video.feature.makeup.bean.SplitFeature;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import app.makeup4.MakeupConfigLoader;

public class MakeupTemplateLoader {

    /**
     * Path handed to FileUtil.readBytes together with the app context; a name ending in ".txt" is
     * parsed as text data and any other name as JSON, while null or empty stops loading.
     */
    String stylePath;

    /**
     * One parser per loader, kept between calls; collectTemplates reads every parameter group from
     * it, so it must hold the data of the current style.
     */
    DataStyleParser styleParser = new DataStyleParser();

    /**
     * Returns true when the path is set and the parser either already has parameters or has just
     * been given the file bytes, and false for an empty path or a file that reads as null or zero
     * bytes.
     */
    private boolean loadStyleData() {
        if (TextUtils.isEmpty(stylePath)) return false;

        // A positive parameter count short-circuits the read, so changing stylePath alone does not
        // reparse while the parser still reports parameters.
        if (styleParser.getParamCount() > 0) return true;
        byte[] fileBytes = FileUtil.readBytes(MakeupConfig.getInstance().getConfig().getContext(), stylePath);
        if (fileBytes == null || fileBytes.length == 0) return false;
        // The suffix test is case-sensitive: "look.txt" uses the text format, but "look.TXT" or
        // "look.json" fall to the JSON format.
        if (stylePath.endsWith(".txt")) {
            styleParser.parseStyleData(fileBytes, DPByteDataFormat.DPByteDataFormat_TxtData);
        } else {
            styleParser.parseStyleData(fileBytes, DPByteDataFormat.DPByteDataFormat_JsonData);
        }

        return true;
    }

    /**
     * Builds the type-to-name map from the parsed style, skipping null groups and null or empty
     * names; each key holds one name, so a later put for the same type replaces an earlier one,
     * and the map is empty when the style cannot load.
     */
    private Map<APLResTemplateType, String> collectTemplates() {
        Map<APLResTemplateType, String> templateMap = new HashMap<>();
        if (!loadStyleData()) return templateMap;
        //Flawless Face
        DataFlawlessFaceParam flawlessFaceParam = styleParser.getFlawlessFaceParam();
        if (flawlessFaceParam != null) {
            if (!TextUtils.isEmpty(flawlessFaceParam.irisColor_Template)) {
                templateMap.put(APLResTemplateType.APLResTemplateType_IrisColor, flawlessFaceParam.irisColor_Template);
            }
            if (!TextUtils.isEmpty(flawlessFaceParam.eyebrow_Template)) {
                templateMap.put(APLResTemplateType.APLResTemplateType_Eyebrow, flawlessFaceParam.eyebrow_Template);
            }
            if (!TextUtils.isEmpty(flawlessFaceParam.upperEyelash_Template)) {
                templateMap.put(APLResTemplateType.APLResTemplateType_Eyelash_Upper, flawlessFaceParam.upperEyelash_Template);
            }
            if (!TextUtils.isEmpty(flawlessFaceParam.lowerEyelash_Template) ) {
                templateMap.put(APLResTemplateType.APLResTemplateType_Eyelash_Lower, flawlessFaceParam.lowerEyelash_Template);
            }
            if (!TextUtils.isEmpty(flawlessFaceParam.upperEyeline_Template)) {
                templateMap.put(APLResTemplateType.APLResTemplateType_Eyeline_Upper, flawlessFaceParam.upperEyeline_Template);
            }
            if (!TextUtils.isEmpty(flawlessFaceParam.lowerEyeline_Template)) {
                templateMap.put(APLResTemplateType.APLResTemplateType_Eyeline_Lower, flawlessFaceParam.lowerEyeline_Template);
            }

            // This lower glitter name can be replaced below when the glitter template resolves
            // through the split-feature table and that entry has a non-empty lower template.
            if (!TextUtils.isEmpty(flawlessFaceParam.glitterlower_Template)) {
                templateMap.put(APLResTemplateType.APLResTemplateType_GlitterLower, flawlessFaceParam.glitterlower_Template);
            }

            // The split-feature table serves both glitter and eyeshadow: it is consulted only when
            // the style does not flag an upper part, to split one template into upper and lower
            // names.
            MakeupConfigLoader mcl = MakeupConfigLoader.getInstance();
            SplitFeature sf = mcl.getSplitFeature();
            // Glitter
            if (!TextUtils.isEmpty(flawlessFaceParam.glitter_Template)) {
                String template = flawlessFaceParam.glitter_Template;
                // Any name containing "none" collapses to "none.ini", so "glitter_none.ini" is
                // stored as "none.ini", or looked up as "none", in that shared form.
                if(template.contains("none")){
                    template = "none.ini";
                }
                // With the upper flag set, the whole template goes to the upper-glitter slot and
                // the split table is not consulted.
                if(flawlessFaceParam.m_bExistGlitterUpper){
                    templateMap.put(APLResTemplateType.APLResTemplateType_GlitterUpper, template);
                }else{
                    SplitFeature.GlitterBean gb = null;
                    if(sf.getGlitter()!=null){
                        // The lookup key drops every ".ini" occurrence, so "sparkle.ini" is looked
                        // up as "sparkle".
                        gb = sf.getGlitter().get(template.replace(".ini",""));
                    }
                    // A table hit fills only the upper and lower slots whose templates are
                    // non-empty, overriding the lower-glitter name set above; a miss stores the
                    // template unsplit under the general glitter type.
                    if(gb!=null){
                        SplitFeature.GlitterBean.UpperBean upper = gb.getUpper();
                        if(upper!=null){
                            String upperGlitterTemplate = upper.getTemplate();
                            if(!TextUtils.isEmpty(upperGlitterTemplate)){
                                templateMap.put(APLResTemplateType.APLResTemplateType_GlitterUpper, upperGlitterTemplate);
                            }
                        }
                        SplitFeature.GlitterBean.LowerBean lower = gb.getLower();
                        if(lower!=null){
                            String lowerGlitterTemplate = lower.getTemplate();
                            if(!TextUtils.isEmpty(lowerGlitterTemplate)){
                                templateMap.put(APLResTemplateType.APLResTemplateType_GlitterLower, lowerGlitterTemplate);
                            }
                        }
                    }else{
                        templateMap.put(APLResTemplateType.APLResTemplateType_Glitter, template);
                    }
                }
            }

            // Set before the split lookup so that a non-empty lower template from the eyeshadow
            // table overwrites this value.
            if (!TextUtils.isEmpty(flawlessFaceParam.eyeshadowlower_Template) ) {
                templateMap.put(APLResTemplateType.APLResTemplateType_EyeshadowLower, flawlessFaceParam.eyeshadowlower_Template);
            }
            if (!TextUtils.isEmpty(flawlessFaceParam.eyeshadow_Template)) {
                // Same upper-flag and split-table rules as glitter, but without the "none"
                // rewrite: the flagged template goes to the upper slot, a table hit to upper and
                // lower, a miss to the general eyeshadow type.
                if(flawlessFaceParam.m_bExistShadowUpper){
                    templateMap.put(APLResTemplateType.APLResTemplateType_EyeshadowUpper, flawlessFaceParam.eyeshadow_Template);
                }else{
                    SplitFeature.EyeshadowBean eb = null;
                    if(sf.getEyeshadow()!=null){
                        eb = sf.getEyeshadow().get(flawlessFaceParam.eyeshadow_Template.replace(".ini",""));
                    }
                    if(eb!=null){
                        SplitFeature.EyeshadowBean.UpperBean upper = eb.getUpper();
                        if(upper!=null){
                            String upperEyeshadowTemplate = upper.getTemplate();
                            if(!TextUtils.isEmpty(upperEyeshadowTemplate)){
                                templateMap.put(APLResTemplateType.APLResTemplateType_EyeshadowUpper, upperEyeshadowTemplate);
                            }
                        }
                        SplitFeature.EyeshadowBean.LowerBean lower = eb.getLower();
                        if(lower!=null){
                            String lowerEyeshadowTemplate = lower.getTemplate();
                            if(!TextUtils.isEmpty(lowerEyeshadowTemplate)){
                                templateMap.put(APLResTemplateType.APLResTemplateType_EyeshadowLower, lowerEyeshadowTemplate);
                            }
                        }
                    }else{
                        templateMap.put(APLResTemplateType.APLResTemplateType_Eyeshadow, flawlessFaceParam.eyeshadow_Template);
                    }
                }
            }
            //腮红
            if (!TextUtils.isEmpty(flawlessFaceParam.blush_Template)) {
                templateMap.put(APLResTemplateType.APLResTemplateType_Blush, flawlessFaceParam.blush_Template);
            }
            if (!TextUtils.isEmpty(flawlessFaceParam.upperColorEyeLine_Template)) {
                templateMap.put(APLResTemplateType.APLResTemplateType_ColorEyeline_Upper, flawlessFaceParam.upperColorEyeLine_Template);
            }
            if (!TextUtils.isEmpty(flawlessFaceParam.lowerColorEyeLine_Template)) {
                templateMap.put(APLResTemplateType.APLResTemplateType_ColorEyeline_Lower, flawlessFaceParam.lowerColorEyeLine_Template);
            }

            if (!TextUtils.isEmpty(flawlessFaceParam.lipTattoo_Template)) {
                templateMap.put(APLResTemplateType.APLResTemplateType_LipTattoo, flawlessFaceParam.lipTattoo_Template);
            }
            // This face paint uses its own key, separate from the FacePaint2 key filled from the
            // face-paint group below, so both can be present in the map.
            if (!TextUtils.isEmpty(flawlessFaceParam.facePaint_Template)) {
                templateMap.put(APLResTemplateType.APLResTemplateType_FacePaint, flawlessFaceParam.facePaint_Template);
            }
        }

        // Face paint
        DataFPaintParam fPaintParam = styleParser.getFPaintParam();
        if (fPaintParam != null && !TextUtils.isEmpty(fPaintParam.fPaint_Template)) {
            templateMap.put(APLResTemplateType.APLResTemplateType_FacePaint2, fPaintParam.fPaint_Template);
        }

        // Hair color
        DataHairParam hairParam = styleParser.getHairParam();
        if (hairParam != null) {
            if (!TextUtils.isEmpty(hairParam.hair_Color_Template)) {
                // Colour templates count only for hair type 1; colour type 2 or 3 selects the
                // rainbow type and any other value the normal type, e.g. type 1 with colour type 3
                // gives HairColorRainbow.
                if (hairParam.hair_Type == 1) {
                    if (hairParam.hair_ColorType == 3 || hairParam.hair_ColorType == 2) {
                        templateMap.put(APLResTemplateType.APLResTemplateType_HairColorRainbow, hairParam.hair_Color_Template);
                    } else {
                        templateMap.put(APLResTemplateType.APLResTemplateType_HairColorNormal, hairParam.hair_Color_Template);
                    }
                }
            }
        }
        //Hair template
        if (hairParam != null) {
            if (!TextUtils.isEmpty(hairParam.hair_Template)) {
                // Only hair type 2 stores the wig template, so a style yields a hair colour entry
                // or a wig entry, never both; other hair types add neither.
                if (hairParam.hair_Type == 2) {
                    templateMap.put(APLResTemplateType.APLResTemplateType_Wig, hairParam.hair_Template);
                }
            }
        }
        // Face shape
        DataFaceShapeParam faceShapeParam = styleParser.getFaceShapeParam();
        if (faceShapeParam != null && !TextUtils.isEmpty(faceShapeParam.faceShape_Template)) {
            templateMap.put(APLResTemplateType.APLResTemplateType_FaceShape, faceShapeParam.faceShape_Template);
        }
        //Freckle
        DataFaceShapeParam frecklePara = styleParser.get3dMakeupParam(DPParamType.DPParamType_Freckle);
        if (frecklePara != null && !TextUtils.isEmpty(frecklePara.faceShape_Template)) {
            templateMap.put(APLResTemplateType.APLResTemplateType_Freckle, frecklePara.faceShape_Template);
        }
        //Dimple
        DataFaceShapeParam dimplePara = styleParser.get3dMakeupParam(DPParamType.DPParamType_Dimple);
        if (dimplePara != null && !TextUtils.isEmpty(dimplePara.faceShape_Template)) {
            templateMap.put(APLResTemplateType.APLResTemplateType_Dimple, dimplePara.faceShape_Template);
        }
        //Beauty spot
        DataFaceShapeParam bsPara = styleParser.get3dMakeupParam(DPParamType.DPParamType_Beautyspot);
        if (bsPara != null && !TextUtils.isEmpty(bsPara.faceShape_Template)) {
            templateMap.put(APLResTemplateType.APLResTemplateType_BeautySpot, bsPara.faceShape_Template);
        }
        //Contour makeup
        DataContourParam dcp = styleParser.getContourParam();
        if (dcp != null) {
            // All four light regions share one ContourLight key and are put in forehead, cheek,
            // nose, chin order, so the last non-empty one wins: forehead "a.ini" with chin "b.ini"
            // leaves "b.ini".
            if (dcp.lightForeheadParam != null && !TextUtils.isEmpty(dcp.lightForeheadParam.m_template)) {
                templateMap.put(APLResTemplateType.APLResTemplateType_ContourLight, dcp.lightForeheadParam.m_template);
            }
            if (dcp.lightCheekParam != null && !TextUtils.isEmpty(dcp.lightCheekParam.m_template)) {
                templateMap.put(APLResTemplateType.APLResTemplateType_ContourLight, dcp.lightCheekParam.m_template);
            }
            if (dcp.lightNoseParam != null && !TextUtils.isEmpty(dcp.lightNoseParam.m_template)) {
                templateMap.put(APLResTemplateType.APLResTemplateType_ContourLight, dcp.lightNoseParam.m_template);
            }
            if (dcp.lightChinParam != null && !TextUtils.isEmpty(dcp.lightChinParam.m_template)) {
                templateMap.put(APLResTemplateType.APLResTemplateType_ContourLight, dcp.lightChinParam.m_template);
            }
            // Shadow regions follow the same rule under the single ContourShadow key.
            if (dcp.shadowForeheadParam != null && !TextUtils.isEmpty(dcp.shadowForeheadParam.m_template)) {
                templateMap.put(APLResTemplateType.APLResTemplateType_ContourShadow, dcp.shadowForeheadParam.m_template);
            }
            if (dcp.shadowCheekParam != null && !TextUtils.isEmpty(dcp.shadowCheekParam.m_template)) {
                templateMap.put(APLResTemplateType.APLResTemplateType_ContourShadow, dcp.shadowCheekParam.m_template);
            }
            if (dcp.shadowNoseParam != null && !TextUtils.isEmpty(dcp.shadowNoseParam.m_template)) {
                templateMap.put(APLResTemplateType.APLResTemplateType_ContourShadow, dcp.shadowNoseParam.m_template);
            }
            if (dcp.shadowChinParam != null && !TextUtils.isEmpty(dcp.shadowChinParam.m_template)) {
                templateMap.put(APLResTemplateType.APLResTemplateType_ContourShadow, dcp.shadowChinParam.m_template);
            }
        }
        // Spotlight 2D sticker
        Data2dStickerParam spotlight2Sticker = styleParser.get2dStickerParam();
        if (spotlight2Sticker != null && !TextUtils.isEmpty(spotlight2Sticker.spotlight2dSticker_Template)) {
            templateMap.put(APLResTemplateType.APLResTemplateType_Spotlight2dSticker, spotlight2Sticker.spotlight2dSticker_Template);
        }

        return templateMap;
    }

    /**
     * Expands each collected template through MakeupResources.getResourceFiles with true as its
     * third argument and merges the results with putAll; a name repeated across entries keeps the
     * file of whichever entry is iterated last, and HashMap gives no fixed order.
     */
    public Map<String, File> loadTemplateFiles() {
        Map<String, File> resultMap = new HashMap<>();
        Map<APLResTemplateType, String> templateMap = collectTemplates();
        if (templateMap == null) return resultMap;
        for (Map.Entry<APLResTemplateType, String> entry : templateMap.entrySet()) {
            Map<String, File> map = MakeupResources.getResourceFiles(entry.getKey(), entry.getValue(), true);
            // Null or empty results add nothing, so a template with no files simply drops out.
            if (map != null && !map.isEmpty()) {
                resultMap.putAll(map);
            }
        }
        return resultMap;
    }

    /**
     * Switches the loader to a new style file: the parser's parameter collection is emptied when
     * present, then templates are collected and expanded for the new path; a null or empty path
     * returns an empty map.
     */
    public Map<String, File> loadStyleFiles(String file) {
        stylePath = file;
        if (styleParser.getParameters() != null) {
            styleParser.getParameters().clear();
        }
        return loadTemplateFiles();
    }

}
