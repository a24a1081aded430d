/*
 * Java side of a native image-effect engine. The constructor creates native state, and init loads
 * the spotlight resource and initialises the engine. The process methods read effect settings from
 * a MirrorEngine, push them to native code through setter calls, and then run one of three native
 * processing calls. Afterwards they free every temporary resource they loaded. recycle releases
 * the native state and the spotlight data, and finalize calls it. Helpers convert a jpeg into
 * size-prefixed raw pixels and NV21 data into jpeg.
 */
package arcsoft.pssg.engineapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.dataprovider.UDWrapper;
import arcsoft.aisg.dataprovider.UserData;
import arcsoft.pssg.aplmakeupprocess.APLRealHairParameter;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.engineapi.LiveGLAlgThread.FP3DParameter;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Beauty shot library java wrapper.
 */
public class BeautyShot {

    private final static String TAG = "BeautyShot";

    static {
        // Native libraries are loaded when the class initialises, before any native method can be
        // called.
        MirrorEngine.loadRelatedSoLib();
    }

    public BeautyShot(UserData userData) {
        // A null UserData is sent to native code as handle 0.
        nativeCreate(userData == null ? 0 : userData.getHandle());
        mSpotlightData = null;
    }

    protected void finalize() {
        recycle();
        try {
            super.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /* Decodes the jpeg and returns width and height (4 little-endian bytes each) followed by the raw pixels. */
    public byte[] getJpegRawDataInfo(byte[] bytes, int length){
        Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, length);
        // Undecodable input returns null rather than throwing.
        if(bmp == null)
            return null;
        int bytecount = bmp.getByteCount();
        ByteBuffer buf = ByteBuffer.allocate(bytecount);
        bmp.copyPixelsToBuffer(buf);
        byte[] jpegRawData = buf.array();
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        byte[] wByte = int2Bytes(width);
        byte[] hByte = int2Bytes(height);
        // The layout is width at bytes 0-3, height at bytes 4-7 and pixels from byte 8. A 100x50
        // bitmap with 4 bytes per pixel gives 20000 + 8 = 20008 bytes.
        byte[] allBytes = new byte[bytecount + 8];
        System.arraycopy(wByte, 0, allBytes, 0, 4);
        System.arraycopy(hByte, 0, allBytes, 4, 4);
        System.arraycopy(jpegRawData, 0, allBytes, 8, bytecount);
        bmp.recycle();
        return allBytes;
    }

    /**
     * Example: 640 = 0x280 gives bytes 0x80, 0x02, 0x00, 0x00, lowest byte first.
     */
    private static byte[] int2Bytes(int number) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (number & 0xff);
        bytes[1] = (byte) ((number & 0xff00) >> 8);
        bytes[2] = (byte) ((number & 0xff0000) >> 16);
        bytes[3] = (byte) ((number & 0xff000000) >> 24);
        return bytes;
    }


    /**
     * Initialize APL engine resource.
     * @param spotlightMinWidth 最小光斑尺寸
     */
    public boolean init(int spotlightMinWidth, Context context) {
        // The spotlight resource is loaded once and kept until recycle, so repeated init calls
        // reuse it. If loading fails, native init receives null user data.
        if (null == mSpotlightData) {
            mSpotlightData = APLMakeupConfig.sharedInstance().resContentProvider.loadResContentByType(APLMakeupAppProvide.APLResContentType.APLResContentType_SPOTLIGHT);
        }
        UserData userData = null;
        if (null != mSpotlightData) {
            userData = mSpotlightData.getUserData();
        }
        long nativeHandle = nativeInit(spotlightMinWidth,context,userData);
        return nativeHandle == 0;
    }

    public void setBrightness(int number) {
        nativeSetBrightness((number));
    }
    /**
     * Process jpeg image data.
     *
     * @param jpegData   Jpeg image data.
     * @param width    image width.
     * @param height   image height.
     * @param exifRotation jpeg exif rotation angle attribute.
     * @param cwDegree Picture need rotated clockwise for display.
     * @param formatType image format.
     * @param instance the mirror engine holding the effect params.
     * @return the processed image data.
     */

    public byte[] processImageForJpegData(byte []jpegData,int width, int height,int exifRotation,int cwDegree, int formatType,
                                          boolean isBackCamera, boolean isFrontMirror, MirrorEngine instance) {
        return processImageWithMirrorEngine(jpegData,width,height,exifRotation,cwDegree,formatType,
                isBackCamera,isFrontMirror,instance);
    }

    /**
     * Returns the resource of the first parameter with a valid image, checked in the order
     * freckle, dimple, beauty spot, or null if none has one.
     */
    private FPaint3DStickerRes get3DMakeupRes(
            FP3DParameter freckleParam,FP3DParameter dimpleParam,FP3DParameter beautySpotParam) {
        if (freckleParam.hasValidImage()) {
            return freckleParam.fp3dRes();
        } else if (dimpleParam.hasValidImage()) {
            return dimpleParam.fp3dRes();
        } else if (beautySpotParam.hasValidImage()) {
            return beautySpotParam.fp3dRes();
        }
        return null;
    }

    /**
     * Process preview image data.
     * @param width        image width.
     * @param height       image height.
     * @param formatType   image format.
     * @param cwDegree     preview image need rotated clockwise for display.
     * @param instance     the mirror engine holding the preview image and effect params.
     * @return the processed image data.
     */
    public byte[] processImageForPreviewData(int width, int height, int formatType,
                                             boolean isBackCamera, boolean isFrontMirror, int cwDegree,
                                             MirrorEngine instance) {
        // The preview's clockwise degree travels in the exifRotation slot while cwDegree is 0. It
        // therefore reaches nativeProcessImageForPreview as its rotation argument, and reaches the
        // 2D sticker call as exifRotation.
        return processImageWithMirrorEngine(null,width,height,cwDegree,0,formatType,
                isBackCamera,isFrontMirror,instance);
    }
    /**
     * The order is fixed: first the effect settings are collected and handed to native code, then
     * exactly one native processing call runs, and then the loaded data, the GL thread and the
     * parameter objects are released. Without the release step, resources loaded per call would
     * accumulate. With a null instance, only the jpeg path can run, and it gets no makeup
     * parameters.
     */
    private byte[] processImageWithMirrorEngine(byte []jpegData,int width, int height,
                                                int exifRotation,int cwDegree, int formatType,
                                                boolean isBackCamera, boolean isFrontMirror, MirrorEngine instance){
        GLOffScrnProcessThread glOffScThread = null;
        FlawlessParams flawlessParam = null;
        FPaint3DStickerRes rs2D = null;
        UDWrapper modelData = null;
        UDWrapper rhData = null;
        FP3DParameter fParam = null;
        FP3DParameter freckleParam = null;
        FP3DParameter dimpleParam = null;
        FP3DParameter beautySpotParam = null;
        byte[] imageData = null;
        if(instance != null) {
            flawlessParam =  instance.m_aplFlawlessParam;
            //************do make up
            if (flawlessParam.isDoMakeup()) {
                flawlessParam.updateParam2Native();
            } else {
                // disable all effect when do makeup is off
                flawlessParam = null;
            }
            //************do beauty filter
            if(instance.isDoLiveFilter()){
                this.setFilterParam(instance.filterHandler.getIntensityFilterTypeOrdinal(),instance.filterHandler.getIntensityFilterIntensity());
            }
            //************do face paint 3d
            if (instance.isDoFPaint3D()) {
                // Inside this do-while(false), continue jumps to the false condition and leaves
                // the loop, so it acts like break. Each exit skips setFP3DStickerInfo.
                do {
                    if (instance.mGLAlgProcessor == null)
                        break;
                    fParam = new FP3DParameter();
                    instance.getFP3DParameter(fParam, null);
                    freckleParam = new FP3DParameter();
                    instance.get3DMakeupParameter(APLMakeupItemType.APLMakeupItemType_Freckle, freckleParam, null);
                    dimpleParam = new FP3DParameter();
                    instance.get3DMakeupParameter(APLMakeupItemType.APLMakeupItemType_Dimple, dimpleParam, null);
                    beautySpotParam = new FP3DParameter();
                    instance.get3DMakeupParameter(APLMakeupItemType.APLMakeupItemType_BeautySpot, beautySpotParam, null);

                    if (!instance.isDoFPaint3D())
                        continue;
                    // The GL thread is created before the model data check, so it can exist
                    // without the sticker info being set. The cleanup below destroys it either
                    // way.
                    glOffScThread = new GLOffScrnProcessThread();
                    modelData = APLMakeupConfig.sharedInstance().resContentProvider.loadResContentByType(APLMakeupAppProvide.APLResContentType.APLResContentType_FP3DModelData);
                    if (modelData == null || modelData.getUserData() == null)
                        continue;
                    UserData modelUserData = modelData.getUserData();
                    // The face paint resource takes priority. Only when it is null does the first
                    // valid freckle, dimple or beauty spot resource stand in.
                    rs2D = fParam.fp3dRes() != null ? fParam.fp3dRes() : get3DMakeupRes(freckleParam, dimpleParam, beautySpotParam);

                    setFP3DStickerInfo(glOffScThread, modelUserData, fParam.templateImage(), rs2D,
                            fParam.getIntensity(),
                            freckleParam.templateImage(), freckleParam.getIntensity(),
                            dimpleParam.templateImage(), dimpleParam.getIntensity(),
                            beautySpotParam.templateImage(), beautySpotParam.getIntensity());
                } while (false);
            }

            //************do real hair
            if (flawlessParam != null && flawlessParam.isDoRealHair()) {
                rhData = APLMakeupConfig.sharedInstance().resContentProvider.loadResContentByType(APLMakeupAppProvide.APLResContentType.APLResContentType_RealHairData);
                if (rhData != null && rhData.getUserData() != null) {
                    // Real hair shares the GL thread created for face paint 3D if one exists, and
                    // creates its own otherwise.
                    if (null == glOffScThread) {
                        glOffScThread = new GLOffScrnProcessThread();
                    }
                    APLRealHairParameter innerParam = new APLRealHairParameter();
                    flawlessParam.getRealHairParams(innerParam);
                    float shade = innerParam.convert2UIShade();
                    float lightStrength = innerParam.convert2AlgLightStrength();
                    UserData rhUserData = rhData.getUserData();
                    setRHParam(innerParam.colorImage, shade, lightStrength, rhUserData, glOffScThread);
                }
            }
        }
        //************do 2d sticker
        boolean do2dSticker = instance != null && instance.isDo2dSticker();
        String cacheDir = APLMakeupConfig.sharedInstance().realhairCachePath;
        // Branch priority: a 2D sticker with a preview image comes first, then jpeg data, then a
        // plain preview image. If none applies, imageData stays null and null is returned.
        if (do2dSticker && instance.getPreviewRawImage() != null) {
            // The rotation stored on the preview image replaces the caller's cwDegree for the
            // sticker path.
            cwDegree = (instance.getPreviewRawImage().getCWDegree());
            imageData = nativeProcessImageWith2DStickForPreview(instance.getPreviewRawImage(),
                    instance.getPreviewFaceInfo(),exifRotation,cwDegree);
        } else if (jpegData != null) {
            imageData =nativeProcessImageForJpegData(jpegData,width,height,exifRotation,cwDegree,formatType,
                    isBackCamera,isFrontMirror,flawlessParam,cacheDir);
        } else if (instance != null && instance.getPreviewRawImage() != null){
            imageData = nativeProcessImageForPreview(instance.getPreviewRawImage(),instance.getPreviewFaceInfo(),formatType,isBackCamera,isFrontMirror,exifRotation,cacheDir);
        }
        // Cleanup runs after the native call, so native code can use these objects throughout
        // processing.
        if (glOffScThread != null) {
            glOffScThread.destroyResources();
        }
        if (modelData != null ) {
            modelData.recycle();
        }
        if (rhData != null) {
            rhData.recycle();
        }

        if(fParam != null){
            fParam.clear();

        }
        if(freckleParam != null){
            freckleParam.clear();
        }
        if(dimpleParam != null){
            dimpleParam.clear();
        }
        if(beautySpotParam != null){
            beautySpotParam.clear();
        }
        return imageData;
    }
    /**
     * 2d sticker specific api
     * @param previewRawImage preview image.
     * @param previewFaceInfo face info of the preview image.
     * @param exifRotation rotation passed by the caller.
     * @param cwDegree clockwise degree of the preview image.
     * @return the processed image data.
     */
    private native byte[] nativeProcessImageWith2DStickForPreview(RawImage previewRawImage, FaceInfo previewFaceInfo, int exifRotation, int cwDegree);

    /**
     * Uninit the BeautyShot engine.
     */
    public void uninit() {
        nativeUninit();
    }
    /**
     * Recycle.
     */
    public void recycle() {
        // mSpotlightData is nulled after recycling, so a second recycle, for example from
        // finalize, does not recycle it again.
        nativeDestroy();
        if (null != mSpotlightData) {
            mSpotlightData.recycle();
            mSpotlightData = null;
        }
    }

    /**
     * Encodes NV21 data to jpeg, rotating the result when rotation is not 0.
     */
    public byte[] saveNV21ToJpeg(byte[] nv21Data, int width, int height, int rotation) {
        int[] strides = new int[3];
        // The row stride is rounded up to a multiple of 4, for example width 1278 becomes (1281 /
        // 4) * 4 = 1280. The same stride is used for every plane.
        int stride = (width + 3) / 4 * 4;
        strides[0] = stride;
        strides[1] = stride;
        strides[2] = stride;
        YuvImage yuvImage = new YuvImage(nv21Data, ImageFormat.NV21, width, height, strides);
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        yuvImage.compressToJpeg(new Rect(0, 0, width, height), 90, outStream);
        // Rotating requires a full jpeg decode and a second encode at quality 90. With rotation 0,
        // the first encode is returned directly.
        if (rotation != 0) {
            byte[] jpegData = outStream.toByteArray();
            outStream = new ByteArrayOutputStream();
            Bitmap bmp = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);
            Matrix matrix = new Matrix();
            matrix.setRotate(rotation);
            // The crop uses the caller's width and height over the decoded bitmap, and the matrix
            // rotates it in the same step.
            Bitmap rotatedBmp = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, false);
            bmp.recycle();
            rotatedBmp.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
            rotatedBmp.recycle();
        }
        return outStream.toByteArray();
    }


    private native void set2DStickInfo(String path, Context context);

    private native void nativeSetAnimation(String fontpath, String[] text, long duration);

    private native void nativeSetFrame(int[] rgba, int width, int height, int x, int y, int rotation);

    /**
     * native方法
     **/

    private native void nativeCreate(long nativeHandle);

    private native long nativeInit(int spotlightMinWidth,Context context, UserData spotlightData);

    private native void nativeSetBrightness(int number);

    private native void nativeDestroy();

    private native void nativeUninit();

    private native byte[] nativeProcessImageForPreview(RawImage image, FaceInfo faceinfo,
                                                      int formatType, boolean isBackCamera, boolean isFrontMirror,
                                                      int cwDegree, String cacheDir);

    private native byte[] nativeProcessImageForJpegData(byte []jpegData,int width, int height,int exifRotation,int cwDegree, int formatType,
                                                       boolean isBackCamera, boolean isFrontMirror, FlawlessParams flawlessParam,String cacheDir);

    private native void setFP3DStickerInfo(GLOffScrnProcessThread glOffScThread, UserData modelData, RawImage fp3dRs2DTemplate, FPaint3DStickerRes rs2D,
                                           int fp3dAlpha,
                                           RawImage freckleTemplate,int freckleAlpha,
                                           RawImage dimpleTemplate, int dimpleAlpha,
                                           RawImage beautySpotTemplate,int beautySpotAlpha);

    private native void setFilterParam(int type, int intensity);

    private native void setRHParam(RawImage colorImage, float shade, float lightStrength, UserData rhUserData, GLOffScrnProcessThread glOffScThread);


    private UDWrapper mSpotlightData;
    private long mNativeInstance;
}
