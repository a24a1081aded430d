/*
 * Creates the sessions and face sources that drive makeup processing on an image. Instances come
 * from APLMakeupConfig.makeupFactory, and the face-outline path reads the resource provider from
 * that shared config at call time. A face source is built either from a face rectangle plus
 * landmarks or from a JSON description. It can then be handed to createMakeupSessionWith, which
 * attaches it as the session's only face. The background, filter and image-effect creators just
 * delegate to their handler classes.
 */
package arcsoft.pssg.aplmakeupprocess.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.dataprovider.UDWrapper;
import arcsoft.aisg.dataprovider.UserData;
import arcsoft.pssg.aplmakeupprocess.APLFaceModel;
import arcsoft.pssg.aplmakeupprocess.APLFaceOutline;
import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.background.APLBackgroundProcessSessionImpl;
import arcsoft.pssg.aplmakeupprocess.filter.APLFilterHandler;
import arcsoft.pssg.aplmakeupprocess.imageEffectProcess.APLImageEffectProcessHandler;
import arcsoft.pssg.aplmakeupprocess.info.APLFaceSourceImpl;
import arcsoft.pssg.aplmakeupprocess.info.APLWigControlPointsInfo;
import arcsoft.pssg.aplmakeupprocess.process.APLFaceDetection;
import arcsoft.pssg.aplmakeupprocess.session.APLMakeupSessionImpl;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

    public class APLMakeupFactory {
    /**
     * Package-private, so outside code gets the shared instance through
     * APLMakeupConfig.makeupFactory.
     */
    APLMakeupFactory(){}

    /**
     * Returns null when no resource provider has been assigned to the shared config; the value is
     * passed on to the outline detection call.
     */
    private Context getOutlineInitContext() {
        APLMakeupAppProvide.APLResContentProvider resProvider = APLMakeupConfig.sharedInstance().resContentProvider;
        if(null != resProvider) {
            return resProvider.getActivityContext();
        }
        return null;
    }

    /**
     * Asks the provider for the spotlight resource content; returns null when no provider is set,
     * in which case the outline call receives null user data.
     */
    private UDWrapper getSpotlightPriData() {
        APLMakeupAppProvide.APLResContentProvider resProvider = APLMakeupConfig.sharedInstance().resContentProvider;
        if(null != resProvider) {
            final APLMakeupAppProvide.APLResContentType resType = APLMakeupAppProvide.APLResContentType.APLResContentType_SPOTLIGHT;
            return resProvider.loadResContentByType(resType);
        }
        return null;
    }

    public APLBackgroundProcessPublic.APLBackgroundProcessSession createBackgroundProcessSessionWith(RawImage image) {
        return APLBackgroundProcessSessionImpl.createSessionWith(image);
    }
    public APLBackgroundProcessPublic.APLBackgroundProcessSession createBackgroundProcessSessionWith(Bitmap image) {
        return APLBackgroundProcessSessionImpl.createSessionWith(image);
    }
    public APLFilterPublic.APLFilterBaseBehavior createFilterSessionWith(RawImage image) {
        return APLFilterHandler.createHandler(image);
    }
    public APLImageEffectProcessPublic.APLImageEffectProcessBehavior createImageEffectProcessWith(RawImage image) {
        return APLImageEffectProcessHandler.createProcessHandler(image);
    }

    /**
     * A null or empty array trips the debug assertion and returns null instead of building control
     * points.
     */
    public APLMakeupAppProvide.APLWigControlPoints createWigControlPointsWithPoints(int[] pointsSource) {
        if (pointsSource == null || pointsSource.length == 0) {
            DebugAssert.debug_NSParameterAssert(false);
            return null;
        }
        return APLWigControlPointsInfo.createWith(pointsSource,null);
    }

    public APLMakeupPublic.APLMakeupSession createMakeupSessionWith(RawImage image, APLMakeupAppProvide.APLPhotoSource photoSource) {
        return createMakeupSessionWith(image, photoSource,null,null);
    }
    /**
     * The face source is wrapped in a one-element array and initialized at index 0; if that
     * initialization fails, the whole call returns null. With a null faceSource, the session is
     * returned without faces, and a null session is passed straight through.
     */
    public APLMakeupPublic.APLMakeupSession createMakeupSessionWith(RawImage image, APLMakeupAppProvide.APLPhotoSource photoSource,APLMakeupPublic.APLFaceSource faceSource, String sessionTag) {
        APLMakeupSessionImpl session = APLMakeupSessionImpl.createWith(image, photoSource, sessionTag);
        if (faceSource != null && session != null) {
            APLMakeupPublic.APLFaceSource[] theFaceSource = new APLMakeupPublic.APLFaceSource[1];
            theFaceSource[0] = faceSource;
            if (!session.initFaceSources(theFaceSource, 0)) {
                return null;
            }
        }
        return session;
    }

    /**
     * A landmark array of exactly 190 values is not used as points. Instead, the outline is
     * recomputed by face detection inside rectFace, whose fields are read here, so rectFace must
     * be non-null. An array of any other length is used directly as the outline, with all 226
     * strengths set to 1.0.
     */
    public APLMakeupPublic.APLFaceSource createFaceSourceWith(RawImage image,Rect rectFace,float[] ptLandmark) {
        if (ptLandmark == null) {
            return null;
        }
        APLFaceOutline faceOutline;
        if(ptLandmark.length == 190) {
            ArrayList<float[]> outLinePtList = new ArrayList<>();
            UDWrapper udSpotlight = getSpotlightPriData();
            UserData userData = (null != udSpotlight) ? udSpotlight.getUserData() : null;
            int[] rcFace = {rectFace.left, rectFace.top, rectFace.right, rectFace.bottom};
            int[] arrangeRet = {0};
            APLFaceModel faceModel = new APLFaceModel(rectFace);
            ArrayList<float[]> arRect = new ArrayList<float[]>();
            //使用SpotLightFaceOutLineWrapper库
            APLFaceDetection.FaceOutline(image, rcFace, arrangeRet, 1, outLinePtList, arRect, getOutlineInitContext(), userData);
            faceOutline = APLFaceOutline.createWith(outLinePtList.get(0),arRect.get(0));
        }else {
            float[] ptStrength = new float[226];
            for (int i = 0; i < ptStrength.length; i ++) {
                ptStrength[i] = 1.0f;
            }
            faceOutline = APLFaceOutline.createWith(ptLandmark,ptStrength);
        }
        APLFaceModel faceModel = new APLFaceModel(rectFace);
        return APLFaceSourceImpl.createFaceSourceImpl(faceModel,faceOutline);
    }

    /**
     * Any failure while decoding or parsing, including a missing key or an empty payload, is
     * caught and returns null.
     */
    public APLMakeupPublic.APLFaceSource createFaceSourceWithFaceData(RawImage image, byte[] faceData) {
        if (faceData == null || image == null) {
            return null;
        }
        int w = image.imageWidth();
        int h = image.imageHeight();
        try {
            String strFacePoint = new String(faceData, "utf-8");
            JSONObject jsonObj = new JSONObject();
            if(strFacePoint.length() > 0) {
                jsonObj = new JSONObject(strFacePoint);
            }
            // Matches signed decimal numbers with an optional exponent, so values are pulled out
            // of the array's JSON text whatever its nesting.
            Pattern p = Pattern.compile("-?[0-9]*\\.?[0-9]+(?:[eE][-+]?[0-9]+)?");

            String facePointsPercent = jsonObj.getJSONArray("FacePoints").toString();
            ArrayList<Float> floatList = new ArrayList<>();
            Matcher m = p.matcher(facePointsPercent);
            while (m.find()){
                // group() 返回的是 String，参与运算前需转换成数字
                float aFloat = Float.parseFloat(m.group());
                floatList.add(aFloat);
            }
            float[] ptLandmark = new float[452];
            // At least 452 numbers are required; any beyond that are ignored.
            if(floatList.size() < 452) {
                return null;
            }
            float[] ptScores = new float[226];
            // Inputs are fractions of the image size: even indices are x and scale by width, odd
            // indices are y and scale by height. Example: with width 1000 and height 800, the pair
            // 0.25, 0.5 becomes 250, 400. Only the first 226 scores are touched, each set to 1.
            for (int i = 0; i< 452; i++) {
                if (i%2 == 1) {
                    ptLandmark[i] = floatList.get(i) * (float)h;
                }else {
                    ptLandmark[i] = floatList.get(i) * (float)w;
                }
                if (i < ptScores.length) {
                    ptScores[i] = 1;
                }
            }
            APLFaceOutline faceOutline = APLFaceOutline.createWith(ptLandmark,ptScores);

            float yawAngle = (float)jsonObj.getDouble("FaceYaw");
            float rollAngle = (float)jsonObj.getDouble("FaceRoll");
            float pitchAngle = (float)jsonObj.getDouble("FacePitch");
            Matcher m1 = p.matcher(jsonObj.getString("FaceRect"));
            ArrayList<Float> rectList = new ArrayList<>();
            while (m1.find()){
                float aRectValue = Float.parseFloat(m1.group());
                rectList.add(aRectValue);
            }
            Rect facerect = new Rect(0, 0, 0, 0);
            // FaceRect holds x, y, width and height as fractions. Example: width 1000, height 800
            // and values 0.1, 0.2, 0.5, 0.4 give Rect 100, 160, 600, 480. Any count other than
            // four leaves an empty rectangle at the origin.
            if(rectList.size() == 4) {
                facerect = new Rect((int)(w * rectList.get(0)),
                        (int)(h * rectList.get(1)),
                        (int) (w *(rectList.get(0) + rectList.get(2))),
                        (int) (h * (rectList.get(1) + rectList.get(3))));
            }
            // roll 角度四舍五入到最近的 30 度倍数
            int degree = (((((int)rollAngle + 375) / 30)*30) % 360);
            APLFaceModel faceModel = new APLFaceModel(facerect, degree, rollAngle,yawAngle,pitchAngle);
            return APLFaceSourceImpl.createFaceSourceImpl(faceModel, faceOutline);
        }catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
