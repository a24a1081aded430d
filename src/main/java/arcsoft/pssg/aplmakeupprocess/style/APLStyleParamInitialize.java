package arcsoft.pssg.aplmakeupprocess.style;

import arcsoft.aisg.dataprovider.DataFaceShapeParam;
import arcsoft.aisg.dataprovider.DataHairParam;
import arcsoft.aisg.dataprovider.DataStyleParser;

/**
 * Tidies parsed style parameters before they become items: 3D face paint parameters (face shape,
 * freckle, dimple, beauty spot) without a template are switched off, and their intensities and the
 * hair intensities are kept within 0..100.
 */
public final class APLStyleParamInitialize {

    private APLStyleParamInitialize() {
    }

    private static Integer clamp(Integer value) {
        return value == null ? null : Math.max(0, Math.min(100, value));
    }

    private static void validateFaceShape(DataFaceShapeParam param) {
        if (param == null) {
            return;
        }
        if (param.faceShape_Template == null || param.faceShape_Template.length() == 0) {
            param.faceShape_Enable = false;
        }
        param.faceShape_Intensity = clamp(param.faceShape_Intensity);
    }

    public static void validateIntensityTemplate(DataStyleParser parser) {
        if (parser == null) {
            return;
        }
        validateFaceShape(parser.getFaceShapeParam());
        validateFaceShape(parser.get3dMakeupParam(DataStyleParser.DPParamType.DPParamType_Freckle));
        validateFaceShape(parser.get3dMakeupParam(DataStyleParser.DPParamType.DPParamType_Dimple));
        validateFaceShape(parser.get3dMakeupParam(DataStyleParser.DPParamType.DPParamType_Beautyspot));
        DataHairParam hair = parser.getHairParam();
        if (hair != null) {
            hair.hair_Intensity = clamp(hair.hair_Intensity);
            hair.hair_LightIntensity = clamp(hair.hair_LightIntensity);
        }
    }
}
