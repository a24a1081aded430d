/*
 * Supplies the SDK's built-in resources from an Android context. loadResContentByType opens a
 * bundled asset file chosen by content type, and getActivityContext returns the context given at
 * construction. Every template, style, contour, paint and wig loader returns null, getResDir
 * returns null, and getStickerResPathBy hands back the path it was given.
 */
package arcsoft.pssg.aplmakeupprocess.api;

import android.content.Context;

import arcsoft.aisg.dataprovider.UDWrapper;
import arcsoft.aisg.dataprovider.UserData;

/**
 * The SDK's own resource provider around an application context: it gives the context and the
 * model data files of the SDK's asset folder ("data/<name>"); templates and styles come only from
 * an app provider, so it has none of them.
 */
class ResProvider implements APLMakeupAppProvide.APLResContentProvider {

    private final Context m_context;

    ResProvider(Context context) {
        m_context = context;
    }

    @Override
    public Context getActivityContext() {
        return m_context;
    }

    @Override
    public String getResDir(APLMakeupAppProvide.APLResTemplateType type) {
        return null;
    }

    @Override
    public String getStickerResPathBy(APLMakeupAppProvide.APLResPathType type, String path) {
        // No mapping: the path comes back unchanged, whatever the path type.
        return path;
    }

    @Override
    public byte[] loadManuContourData(APLMakeupAppProvide.APLManuContourType type) {
        return null;
    }

    @Override
    public byte[] loadManuPaintData() {
        return null;
    }

    @Override
    public APLMakeupAppProvide.APLResContentResponse loadResContentByRequest(APLMakeupAppProvide.APLResContentRequest request) {
        return null;
    }

    @Override
    public UDWrapper loadResContentByType(APLMakeupAppProvide.APLResContentType type) {
        // A missing context or type gives null instead of an exception, since the asset manager
        // comes from the context.
        if (m_context == null || type == null) {
            return null;
        }
        String name;
        switch (type) {
            case APLResContentType_OutlineModelData:
                name = "outline.dat";
                break;
            case APLResContentType_RealHairData:
                name = "realhair.dat";
                break;
            case APLResContentType_FP3DModelData:
                name = "i16FaceModel.data";
                break;
            case APLResContentType_FacePaintData:
                name = "face_paint.dat";
                break;
            case APLResContentType_ContourData:
                name = "contour_presentation.dat";
                break;
            case APLResContentType_SPOTLIGHT:
                name = "spotlight.dat";
                break;
            // Content types not listed here have no bundled file and give null.
            default:
                return null;
        }
        // Paths are relative to the assets root; for example, ContourData opens
        // "data/contour_presentation.dat".
        return UDWrapper.createWith(m_context.getAssets(), "data/" + name);
    }

    @Override
    public UserData loadResTemplateDataBy(APLMakeupAppProvide.APLResTemplateType type, String identity, String tag) {
        return null;
    }

    @Override
    public byte[] loadStyleParamData(APLMakeupAppProvide.APLStyleIdentity identity, APLMakeupAppProvide.APLStyleParamDataFormat format) {
        return null;
    }

    @Override
    public APLMakeupAppProvide.APLWigControlPoints loadWigControlPointsBySampleId(String sampleId, String tag, int index) {
        return null;
    }
}
