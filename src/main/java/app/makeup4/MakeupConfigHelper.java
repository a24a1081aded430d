/*
 * Connects the app's makeup data model to the makeup SDK. The constructor installs three things on
 * the shared APLMakeupConfig: a resource provider that reads templates and data files from the
 * downloaded template directory or from assets, a face-validity filter, and a callback that splits
 * combined eyeshadow and glitter items. fromEditSession and getIntensityFromSession take an SDK
 * edit session plus an app MakeupItem or ItemState. They write the item's values into the session
 * only when item.visible is false, then read the session's resulting state back into a fresh
 * MakeupItem. The static key helpers map app tags to SDK item types and UI group keys.
 */
package app.makeup4;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.dataprovider.UDWrapper;
import arcsoft.aisg.dataprovider.UserData;
import arcsoft.pssg.aplmakeupprocess.api.APLHairColor;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemEditSession;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic;
import arcsoft.pssg.aplmakeupprocess.api.APLResContentResponseObject;
import arcsoft.pssg.aplmakeupprocess.api.APLSeparationOfMakeupItem;
import arcsoft.pssg.aplmakeupprocess.api.APLTemplateResContentRequest;
import arcsoft.pssg.aplmakeupprocess.info.itemEditSession.APL3DFPEditSessionImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamItemImpl;

import com.SelneTix.tools.FileUtil;
import com.jalsario.video.app.VideoApplication;
import com.jalsario.video.feature.makeup.bean.SplitFeature;

import java.util.ArrayList;
import java.util.List;

import app.adjust.AdjustStrings;
import app.frame.data.ItemState;
import app.frame.data.MakeupItem;
import app.frame.data.MakeupParam;
import app.frame.data.MakeupTab;
import app.frame.data.StyleIdentity;
import sticker.StickerPaths;
import app.template.MakeupResources;
import app.template.MakeupConfig;

/**
 * APLMakeupConfig 帮助类
 *
 */
public class MakeupConfigHelper {
    /**
     * The SDK config object this helper fills in. The constructor assigns it first and then sets
     * the provider and callback fields on it.
     */
    APLMakeupConfig config;
    /**
     * Handed to the SDK's style converter so that a combined eyeshadow or glitter item can be
     * replaced by separate upper and lower items. The work is done by splitMakeupItem.
     */
    private final APLMakeupAppProvide.APLSplitMakeupItemForStyle splitStyleCallback = MakeupConfigHelper::splitMakeupItem;
    /**
     * Face filter given to the SDK. It is backed by isValidFace, which rejects faces rolled too
     * far and face rectangles that are too small.
     */
    APLMakeupAppProvide.APLMakeupDecideValidFaceConfig decideValidFaceConfig = MakeupConfigHelper::isValidFace;

    // 为sdk提供模板、数据等资源内容：本地下载目录优先，否则读取assets
    private final APLMakeupAppProvide.APLResContentProvider resContentProvider = new APLMakeupAppProvide.APLResContentProvider() {
        // Builds the response for contour, contour-light and bronzer templates. Where the .jpg is
        // read from is decided by its own exists check: the template directory if the file is
        // there, assets otherwise. The .ini gets a separate exists check, so the two files can
        // come from different places. The shared header is always read from
        // contour/foreheader.ini.
        private APLResContentResponseObject.APLContourTemplateResContentResponse loadContourTemplate(APLMakeupAppProvide.APLResTemplateType type,
                String identity, String tag) {
            // A null identity yields a null response before any file is touched.
            if (identity == null) {
                return null;
            }
            String path = MakeupResources.getTemplateDir(type, identity, tag);
            String iniPath = path + ".ini";
            String jpgPath = path + ".jpg";
            RawImage image = new RawImage();
            byte[] header;
            byte[] iniData;
            // The ternary chooses the reader, and that reader's boolean result is the if
            // condition. A failed read in either place therefore falls into the else branch.
            if (FileUtil.exists(MakeupConfig.getInstance().getConfig().getTemplateDir() + jpgPath)
                    ? image.readGeneralFile(MakeupConfig.getInstance().getConfig().getTemplateDir() + jpgPath, 19, 548, 755)
                    : image.readAssetFile(MakeupConfig.getInstance().getConfig().getContext().getAssets(), jpgPath, 19, 548, 755)) {
                header = FileUtil.readBytes(MakeupConfig.getInstance().getConfig().getContext(), "contour/foreheader.ini");
                iniData = FileUtil.exists(MakeupConfig.getInstance().getConfig().getTemplateDir() + iniPath)
                        ? FileUtil.readBytes(MakeupConfig.getInstance().getConfig().getContext(),
                                MakeupConfig.getInstance().getConfig().getTemplateDir() + iniPath)
                        : FileUtil.readBytes(MakeupConfig.getInstance().getConfig().getContext(), iniPath);
            } else {
                // On a failed read, whatever the RawImage holds is released and every payload is
                // nulled. A response is still created, with null image, header and ini data.
                image.destroyData();
                image = null;
                iniData = null;
                header = null;
            }
            return APLResContentResponseObject.APLContourTemplateResContentResponse.createWith(null, image, header, iniData);
        }

        // Eye-concealer templates use only an image and a fixed header from
        // eye_concealer/foreheader.ini, and the ini slot is always null. The .jpg is read locally
        // when it exists and from assets otherwise. The read result is not checked before the
        // response is built.
        private APLResContentResponseObject.APLContourTemplateResContentResponse loadEyeConcealerTemplate(APLMakeupAppProvide.APLResTemplateType type,
                String identity) {
            if (identity == null) {
                return null;
            }
            String jpgPath = MakeupResources.getTemplateDir(type, identity, "") + ".jpg";
            RawImage image = new RawImage();
            byte[] header = FileUtil.readBytes(MakeupConfig.getInstance().getConfig().getContext(), "eye_concealer/foreheader.ini");
            if (FileUtil.exists(MakeupConfig.getInstance().getConfig().getTemplateDir() + jpgPath)) {
                image.readGeneralFile(MakeupConfig.getInstance().getConfig().getTemplateDir() + jpgPath, 19, 548, 755);
            } else {
                image.readAssetFile(MakeupConfig.getInstance().getConfig().getContext().getAssets(), jpgPath, 19, 548, 755);
            }
            return APLResContentResponseObject.APLContourTemplateResContentResponse.createWith(null, image, header, null);
        }

        // Loads a FacePaint2 template from three files sharing one base path: path_color.jpg,
        // path_mask.jpg and path.ini. It returns null when the identity is null or the ini data
        // cannot be read.
        private APLResContentResponseObject.APLFacePaint2TemplateResContentResponse loadFacePaint2Template(String identity, String tag) {
            APLResContentResponseObject.APLFacePaint2TemplateResContentResponse response = null;
            if (identity == null) {
                return null;
            }
            APLMakeupAppProvide.APLResTemplateType type = APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_FacePaint2;
            String path = MakeupResources.getTemplateDir(type, identity, tag);
            RawImage colorImage = new RawImage();
            RawImage maskImage = new RawImage();
            byte[] iniData;
            // The local-or-asset choice comes from hasAllResources rather than a per-file exists
            // check, so all three files are read from the same place.
            if (MakeupResources.hasAllResources(type, identity, false)) {
                iniData = FileUtil.readBytes(VideoApplication.getInstance(), MakeupConfig.getInstance().getConfig().getTemplateDir() + path + ".ini");
                colorImage.readGeneralFile(MakeupConfig.getInstance().getConfig().getTemplateDir() + path + "_color.jpg", 16, 0, 0);
                maskImage.readGeneralFile(MakeupConfig.getInstance().getConfig().getTemplateDir() + path + "_mask.jpg", 19, 0, 0);
            } else {
                colorImage.readAssetFile(VideoApplication.getInstance().getAssets(), path + "_color.jpg", 16, 0, 0);
                maskImage.readAssetFile(VideoApplication.getInstance().getAssets(), path + "_mask.jpg", 19, 0, 0);
                iniData = FileUtil.readBytes(VideoApplication.getInstance(), path + ".ini");
            }
            // Only the ini read decides the outcome; the two image reads are not checked. Without
            // ini data, both images are released and null is returned.
            if (iniData != null) {
                response = APLResContentResponseObject.APLFacePaint2TemplateResContentResponse.createWith(colorImage, maskImage,
                        iniData);
            } else {
                colorImage.destroyData();
                maskImage.destroyData();
            }
            return response;
        }

        // Serves face-shape, dimple, freckle and beauty-spot templates from a single path.png.
        // hasAllResources picks local or asset reading. A failed read only releases the image's
        // data; the response is always built around the same RawImage object.
        private APLResContentResponseObject.APLFaceShapeTemplateResContentResponse loadFaceShapeTemplate(APLMakeupAppProvide.APLResTemplateType type,
                String identity, String tag) {
            if (identity == null) {
                return null;
            }
            RawImage image = new RawImage();
            String path = MakeupResources.getTemplateDir(type, identity, tag);
            if (MakeupResources.hasAllResources(type, identity, false)
                    ? !image.readGeneralFile(MakeupConfig.getInstance().getConfig().getTemplateDir() + path + ".png", 18, 0, 0)
                    : !image.readAssetFile(VideoApplication.getInstance().getAssets(), path + ".png", 18, 0, 0)) {
                image.destroyData();
            }
            return APLResContentResponseObject.APLFaceShapeTemplateResContentResponse.createWith(image);
        }

        // Same shape as loadFacePaint2Template, but the base image is path.jpg rather than
        // path_color.jpg. The response is again null when the ini bytes are missing.
        private APLResContentResponseObject.APLFacePaint2TemplateResContentResponse loadHairDecorationTemplate(String identity, String tag) {
            APLResContentResponseObject.APLFacePaint2TemplateResContentResponse response = null;
            if (identity == null) {
                return null;
            }
            APLMakeupAppProvide.APLResTemplateType type = APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_HairDecoration;
            String path = MakeupResources.getTemplateDir(type, identity, tag);
            RawImage image = new RawImage();
            RawImage maskImage = new RawImage();
            byte[] iniData;
            // hasAllResources picks one location for the .ini and both images, so a mix of local
            // and asset files is never read.
            if (MakeupResources.hasAllResources(type, identity, false)) {
                iniData = FileUtil.readBytes(VideoApplication.getInstance(), MakeupConfig.getInstance().getConfig().getTemplateDir() + path + ".ini");
                image.readGeneralFile(MakeupConfig.getInstance().getConfig().getTemplateDir() + path + ".jpg", 16, 0, 0);
                maskImage.readGeneralFile(MakeupConfig.getInstance().getConfig().getTemplateDir() + path + "_mask.jpg", 19, 0, 0);
            } else {
                iniData = FileUtil.readBytes(VideoApplication.getInstance(), path + ".ini");
                image.readAssetFile(VideoApplication.getInstance().getAssets(), path + ".jpg", 16, 0, 0);
                maskImage.readAssetFile(VideoApplication.getInstance().getAssets(), path + "_mask.jpg", 19, 0, 0);
            }
            // As with FacePaint2, only the ini read decides whether a response exists; on failure
            // both images are released.
            if (iniData != null) {
                response = APLResContentResponseObject.APLFacePaint2TemplateResContentResponse.createWith(image, maskImage,
                        iniData);
            } else {
                image.destroyData();
                maskImage.destroyData();
            }
            return response;
        }

        // Normal hair-colour templates use one path.jpg chosen by a per-file exists check. The
        // response wraps the image whatever the read returned.
        private APLResContentResponseObject.APLRealHairNormalColorTemplateResContentResponse loadHairNormalColorTemplate(String identity, String tag) {
            if (identity == null) {
                return null;
            }
            String path = MakeupResources.getTemplateDir(APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_HairColorNormal, identity, tag);
            RawImage image = new RawImage();
            if (FileUtil.exists(MakeupConfig.getInstance().getConfig().getTemplateDir() + path + ".jpg")) {
                image.readGeneralFile(MakeupConfig.getInstance().getConfig().getTemplateDir() + path + ".jpg", 0, 0, 0);
            } else {
                image.readAssetFile(VideoApplication.getInstance().getAssets(), path + ".jpg", 0, 0, 0);
            }
            return APLResContentResponseObject.APLRealHairNormalColorTemplateResContentResponse.createWith(image);
        }

        // Rainbow hair colour loads the same way as normal hair colour. The second payload of the
        // response is always null.
        private APLResContentResponseObject.APLRealHairRainbowColorTemplateResContentResponse loadHairRainbowColorTemplate(String identity, String tag) {
            if (identity == null) {
                return null;
            }
            String path = MakeupResources.getTemplateDir(APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_HairColorRainbow, identity, tag);
            RawImage image = new RawImage();
            if (FileUtil.exists(MakeupConfig.getInstance().getConfig().getTemplateDir() + path + ".jpg")) {
                image.readGeneralFile(MakeupConfig.getInstance().getConfig().getTemplateDir() + path + ".jpg", 0, 0, 0);
            } else {
                image.readAssetFile(VideoApplication.getInstance().getAssets(), path + ".jpg", 0, 0, 0);
            }
            return APLResContentResponseObject.APLRealHairRainbowColorTemplateResContentResponse.createWith(image, null);
        }

        // The wig loader rejects empty identities as well as null ones, because it uses
        // TextUtils.isEmpty; the other loaders reject only null.
        private APLResContentResponseObject.APLWigTemplateResContentResponse loadWigTemplate(String identity, String tag) {
            boolean empty = TextUtils.isEmpty(identity);
            APLResContentResponseObject.APLWigTemplateResContentResponse response = null;
            if (empty) {
                return null;
            }
            APLMakeupAppProvide.APLResTemplateType type = APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_Wig;
            String path = MakeupResources.getTemplateDir(type, identity, tag);
            RawImage image = new RawImage();
            RawImage maskImage = new RawImage();
            UserData data = new UserData();
            boolean readFileData;
            // The choice between local and asset files covers the image, the mask and the .hs data
            // together.
            if (MakeupResources.hasAllResources(type, identity, false)) {
                image.readGeneralFile(MakeupConfig.getInstance().getConfig().getTemplateDir() + path + ".jpg", 0, 0, 0);
                maskImage.readGeneralFile(MakeupConfig.getInstance().getConfig().getTemplateDir() + path + "_mask.jpg", 19, 0, 0);
                readFileData = data.readFileData(null, MakeupConfig.getInstance().getConfig().getTemplateDir() + path + ".hs");
            } else {
                image.readAssetFile(VideoApplication.getInstance().getAssets(), path + ".jpg", 0, 0, 0);
                maskImage.readAssetFile(VideoApplication.getInstance().getAssets(), path + "_mask.jpg", 19, 0, 0);
                readFileData = data.readFileData(VideoApplication.getInstance().getAssets(), path + ".hs");
            }
            // Only the .hs UserData read decides the result. When it fails, null is returned, and
            // the two images already read are neither wrapped nor released here.
            return readFileData
                    ? APLResContentResponseObject.APLWigTemplateResContentResponse.createWith(image, maskImage, data)
                    : response;
        }

        // The SDK receives the application instance from VideoApplication as its context.
        @Override
        public Context getActivityContext() {
            return VideoApplication.getInstance();
        }

        // Only the Spotlight2dSticker type has a resource directory,
        // StickerPaths.SPOTLIGHT_STICKER_DIR. Every other type gets null.
        @Override
        public String getResDir(APLMakeupAppProvide.APLResTemplateType type) {
            return APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_Spotlight2dSticker == type ? StickerPaths.SPOTLIGHT_STICKER_DIR
                    : null;
        }

        // For FP3D material and object requests, a bundled default asset path is returned only
        // when the caller's path is null or empty. A non-empty path breaks out of the switch and
        // yields null. For example, Material with "" gives data/faceshape/face_clown_1812pt.mtl,
        // while Material with "x.mtl" gives null. Every other path type gets null.
        @Override
        public String getStickerResPathBy(APLMakeupAppProvide.APLResPathType type, String path) {
            switch (type) {
                case APLResPathType_FP3D_Material:
                    if (path != null && path.length() != 0) {
                        break;
                    }
                    return "data/faceshape/face_clown_1812pt.mtl";
                case APLResPathType_FP3D_Object:
                    if (path != null && path.length() != 0) {
                        break;
                    }
                    return "data/faceshape/face_clown_1812pt.obj";
                default:
                    break;
            }
            return null;
        }

        // Highlight reads contour/contour_lighting.ini. Any other contour type, including types
        // added later, falls through to contour/contour_shadow.ini.
        @Override
        public byte[] loadManuContourData(APLMakeupAppProvide.APLManuContourType type) {
            if (APLMakeupAppProvide.APLManuContourType.APLManuContourType_Highlight == type) {
                return FileUtil.readBytes(VideoApplication.getInstance(), "contour/contour_lighting.ini");
            }
            return FileUtil.readBytes(VideoApplication.getInstance(), "contour/contour_shadow.ini");
        }

        @Override
        public byte[] loadManuPaintData() {
            return FileUtil.readBytes(VideoApplication.getInstance(), "eye_concealer/EyeColorConcealer.ini");
        }

        // The request is cast without a check, so a request of any other class throws
        // ClassCastException. The switch routes on the template type: four types share the
        // face-shape loader, three share the contour loader and two share the eye-concealer
        // loader. Unlisted types get null.
        @Override
        public APLMakeupAppProvide.APLResContentResponse loadResContentByRequest(APLMakeupAppProvide.APLResContentRequest request) {
            APLTemplateResContentRequest templateRequest = (APLTemplateResContentRequest) request;
            switch (templateRequest.resTemplateType()) {
                case APLResTemplateType_HairDecoration:
                    return loadHairDecorationTemplate(templateRequest.templateIdentity(), templateRequest.itemTag());
                case APLResTemplateType_FacePaint2:
                    return loadFacePaint2Template(templateRequest.templateIdentity(), templateRequest.itemTag());
                case APLResTemplateType_Wig:
                    return loadWigTemplate(templateRequest.templateIdentity(), templateRequest.itemTag());
                case APLResTemplateType_HairColorNormal:
                    return loadHairNormalColorTemplate(templateRequest.templateIdentity(), templateRequest.itemTag());
                case APLResTemplateType_HairColorRainbow:
                    return loadHairRainbowColorTemplate(templateRequest.templateIdentity(), templateRequest.itemTag());
                case APLResTemplateType_FaceShape:
                case APLResTemplateType_Dimple:
                case APLResTemplateType_Freckle:
                case APLResTemplateType_BeautySpot:
                    return loadFaceShapeTemplate(templateRequest.resTemplateType(), templateRequest.templateIdentity(), templateRequest.itemTag());
                case APLResTemplateType_ContourLight:
                case APLResTemplateType_ContourShadow:
                case APLResTemplateType_Bronzer:
                    return loadContourTemplate(templateRequest.resTemplateType(), templateRequest.templateIdentity(), templateRequest.itemTag());
                case APLResTemplateType_EyecolorConcealerLight:
                case APLResTemplateType_EyecolorConcealerShadow:
                    return loadEyeConcealerTemplate(templateRequest.resTemplateType(), templateRequest.templateIdentity());
                default:
                    return null;
            }
        }

        // Each content type maps to one fixed .dat or .data file in assets; unlisted types get
        // null. The wrapper is created on each call.
        @Override
        public UDWrapper loadResContentByType(APLMakeupAppProvide.APLResContentType type) {
            UDWrapper wrapper;
            switch (type) {
                case APLResContentType_OutlineModelData:
                    wrapper = UDWrapper.createWith(VideoApplication.getInstance().getAssets(), "data/outline.dat");
                    break;
                case APLResContentType_RealHairData:
                    wrapper = UDWrapper.createWith(VideoApplication.getInstance().getAssets(), "data/realhair.dat");
                    break;
                case APLResContentType_FP3DModelData:
                    wrapper = UDWrapper.createWith(VideoApplication.getInstance().getAssets(), "data/i16FaceModel.data");
                    break;
                case APLResContentType_FacePaintData:
                    wrapper = UDWrapper.createWith(VideoApplication.getInstance().getAssets(), "data/face_paint.dat");
                    break;
                case APLResContentType_ContourData:
                    wrapper = UDWrapper.createWith(VideoApplication.getInstance().getAssets(), "data/contour_presentation.dat");
                    break;
                case APLResContentType_SPOTLIGHT:
                    wrapper = UDWrapper.createWith(VideoApplication.getInstance().getAssets(), "data/spotlight.dat");
                    break;
                default:
                    wrapper = null;
                    break;
            }
            return wrapper;
        }

        // Search order is a local .cng2, then a local .cng, then a .cng2 in assets; an asset .cng
        // is never tried. Null is returned when the template path is empty or when the chosen read
        // left zero bytes, for example when no asset exists either.
        @Override
        public UserData loadResTemplateDataBy(APLMakeupAppProvide.APLResTemplateType type, String identity, String tag) {
            String path = MakeupResources.getTemplateDir(type, identity, tag);
            if (TextUtils.isEmpty(path)) {
                return null;
            }
            UserData data = new UserData();
            if (FileUtil.exists(MakeupConfig.getInstance().getConfig().getTemplateDir() + path + ".cng2")) {
                data.readFileData(null, MakeupConfig.getInstance().getConfig().getTemplateDir() + path + ".cng2");
            } else if (FileUtil.exists(MakeupConfig.getInstance().getConfig().getTemplateDir() + path + ".cng")) {
                data.readFileData(null, MakeupConfig.getInstance().getConfig().getTemplateDir() + path + ".cng");
            } else {
                data.readFileData(MakeupConfig.getInstance().getConfig().getContext().getAssets(), path + ".cng2");
            }
            return data.getDataSize() != 0 ? data : null;
        }

        // Only StyleIdentity instances are served. A null identity fails the instanceof test and
        // gets null, as do a null format and an empty path.
        @Override
        public byte[] loadStyleParamData(@Nullable APLMakeupAppProvide.APLStyleIdentity identity,
                APLMakeupAppProvide.APLStyleParamDataFormat format) {
            if (identity instanceof StyleIdentity) {
                StyleIdentity styleIdentity = (StyleIdentity) identity;
                if (format == null) {
                    return null;
                }
                if (TextUtils.isEmpty(styleIdentity.path)) {
                    return null;
                }
                // The test is contains rather than endsWith, so a path such as "a.txt.bin" also
                // gets data format 1. Every other path gets format 3.
                if (styleIdentity.path.contains(".txt")) {
                    format.setDataFormat(1);
                } else {
                    format.setDataFormat(3);
                }
                // The style file is read from styleIdentity.path through FileUtil.readBytes with
                // the application context. The format is set on the caller's object before the
                // bytes are returned.
                return FileUtil.readBytes(VideoApplication.getInstance(), styleIdentity.path);
            }
            return null;
        }

        // No wig control points are supplied: this provider always returns null.
        @Override
        public APLMakeupAppProvide.APLWigControlPoints loadWigControlPointsBySampleId(String sampleId, String tag, int index) {
            return null;
        }
    };

    /**
     * Each construction writes these fields on the object returned by
     * APLMakeupConfig.sharedInstance(), replacing any values set there before. The resource
     * provider handed over is this instance's anonymous provider.
     */
    public MakeupConfigHelper() {
        config = APLMakeupConfig.sharedInstance();
        config.resContentProvider = resContentProvider;
        config.originalStyleIdentity = StyleIdentity.defaultStyle();
        //人脸检测config
        config.decideValidFaceConfig = decideValidFaceConfig;
        config.styleParamCompatibleConverter.setSplitMakeupItemCallback(splitStyleCallback);
    }

    /**
     * Leaves the session untouched when item.visible is true. Otherwise an item whose
     * isSpecialValue is true clears the colour, and any other item sets item.value as the colour.
     */
    private static void applyTemplateColor(APLItemsEditSessionInterface.APLTemplateColorItemEditSession session, MakeupItem item) {
        if (!item.visible) {
            if (item.isSpecialValue()) {
                session.clearColor();
            } else {
                session.setColorValue(item.value);
            }
        }
    }

    /**
     * Same rule as applyTemplateColor, for the two-intensity session interface.
     */
    private static void applyTemplateColorTwoIntensity(APLItemsEditSessionInterface.APLTemplateColorTwoIntensityItemEditSession session, MakeupItem item) {
        if (!item.visible) {
            if (item.isSpecialValue()) {
                session.clearColor();
            } else {
                session.setColorValue(item.value);
            }
        }
    }

    /**
     * Same rule again, for the multi-colour session, where it acts on whichever colour layer is
     * currently selected.
     */
    private static void applyTemplateMultiColor(APLItemsEditSessionInterface.APLTemplateMultiColorItemEditSession session, MakeupItem item) {
        if (!item.visible) {
            if (item.isSpecialValue()) {
                session.clearColor();
            } else {
                session.setColorValue(item.value);
            }
        }
    }

    /**
     * The tag chooses which of the three eyebrow-shape intensities is written and read.
     * item.startValue is written only for an item that is not visible and passes
     * isKindZeroThreeOrSix. r.highlighted keeps the setter's boolean result. An unknown tag
     * returns an item carrying only the name, and a null tag throws NullPointerException from the
     * string switch.
     */
    private static MakeupItem applyEyebrowShape(APLMakeupItemEditSession session, MakeupItem item, String tag) {
        MakeupItem r = MakeupItem.create(item.name);
        APLItemsEditSessionInterface.APLEyebrowShapeIntensityItemEditSession s = (APLItemsEditSessionInterface.APLEyebrowShapeIntensityItemEditSession) session;
        switch (tag) {
            case "EyebrowLift":
                if (!item.visible && item.isKindZeroThreeOrSix()) {
                    r.highlighted = s.setLocateShapeIntensity(item.startValue);
                }
                r.startValue = s.getLocateShapeIntensity();
                break;
            case "EyebrowThickness":
                if (!item.visible && item.isKindZeroThreeOrSix()) {
                    r.highlighted = s.setWidthShapeIntensity(item.startValue);
                }
                r.startValue = s.getWidthShapeIntensity();
                break;
            case "EyebrowLength":
                if (!item.visible && item.isKindZeroThreeOrSix()) {
                    r.highlighted = s.setLengthenShapeIntensity(item.startValue);
                }
                r.startValue = s.getLengthenShapeIntensity();
                break;
            default:
                break;
        }
        return r;
    }

    /**
     * Eye colour combines a template, a colour and three intensities. The branches are tried in
     * order: isKindOneFourFive first, then isKindZeroThreeOrSix, then isKindTwoThreeFive. An item
     * matching more than one predicate is therefore handled only by the first.
     */
    private static MakeupItem applyEyeColor(APLMakeupItemEditSession session, MakeupItem item) {
        MakeupItem r = MakeupItem.create(item.name);
        APLItemsEditSessionInterface.APLEyeColorSession s = (APLItemsEditSessionInterface.APLEyeColorSession) session;
        if (!item.visible) {
            if (item.isKindOneFourFive()) {
                // isKeyHidden removes the template. Otherwise the template is set, and the colour
                // is applied too when the item also passes isKindTwoThreeFive.
                if (item.isKeyHidden()) {
                    s.clearTemplate();
                } else {
                    s.setTemplateIdentity(item.effectKey);
                    if (item.isKindTwoThreeFive()) {
                        if (item.isSpecialValue()) {
                            s.clearColor();
                        } else {
                            s.setColorValue(item.value);
                        }
                    }
                }
            } else if (item.isKindZeroThreeOrSix()) {
                // Item states 0, 1 and 2 feed intensity, texture intensity and texture-area
                // intensity. A missing state leaves that value in the session unchanged.
                ItemState state = item.getStateAt(0);
                if (state != null) {
                    s.setIntensity(state.value);
                }
                ItemState textureIntensity = item.getStateAt(1);
                if (textureIntensity != null) {
                    s.setTextureIntensity(textureIntensity.value);
                }
                ItemState textureAreaIntensity = item.getStateAt(2);
                if (textureAreaIntensity != null) {
                    s.setTextureAreaIntensity(textureAreaIntensity.value);
                }
            } else if (item.isKindTwoThreeFive()) {
                if (item.isSpecialValue()) {
                    s.clearColor();
                } else {
                    s.setColorValue(item.value);
                }
            }
        }

        // Read back from the session after any writes. The colour is copied only when the session
        // reports a normal colour, and the template key and the three intensity states only when
        // it reports a normal template.
        if (s.isNormalColor()) {
            r.value = s.getColorValue();
        }
        if (s.isNormalTemplate()) {
            r.effectKey = MakeupResources.stripExtension(s.getTemplateIdentity());
            r.setStateAt(s.getIntensity(), 0);
            r.setStateAt(s.getTextureIntensity(), 1);
            r.setStateAt(s.getTextureAreaIntensity(), 2);
        }
        // locked mirrors isNormalColor and hasKey mirrors isNormalTemplate; most of the readers
        // below follow the same pattern.
        r.locked = s.isNormalColor();
        r.hasKey = s.isNormalTemplate();
        return r;
    }

    /**
     * 3D face paint either changes the template (isKindOneFourFive) or sets item.startValue as
     * intensity (isKindZeroThreeOrSix), and only for an item that is not visible. The intensity is
     * always read back; the template key is read back only when the session reports a normal
     * template.
     */
    private static MakeupItem apply3DFacePaint(APLMakeupItemEditSession session, MakeupItem item) {
        MakeupItem r = MakeupItem.create(item.name);
        APL3DFPEditSessionImpl s = (APL3DFPEditSessionImpl) session;
        if (!item.visible) {
            if (item.isKindOneFourFive()) {
                if (item.isKeyHidden()) {
                    s.clearTemplate();
                } else {
                    String templateIdentity = s.getTemplateIdentity();
                    if (APLMakeupItemType.APLMakeupItemType_Dimple == s.getItemType() ||
                            APLMakeupItemType.APLMakeupItemType_Freckle == s.getItemType() ||
                            APLMakeupItemType.APLMakeupItemType_BeautySpot == s.getItemType()) {
                        //when itemType is dimple or freckle or beauty spot and the template changes, set the template with default intensity.
                        if (!item.effectKey.equals(templateIdentity)) {
                            s.setTemplateIdentity(null, item.effectKey, s.getDefaultIntensity(), true);
                        } else {
                            s.setTemplateIdentity(item.effectKey);
                        }
                    } else {
                        s.setTemplateIdentity(item.effectKey);
                    }
                }
            } else if (item.isKindZeroThreeOrSix()) {
                s.setIntensity(item.startValue);
            }
        }
        if (s.isNormalTemplate()) {
            r.effectKey = MakeupResources.stripExtension(s.getTemplateIdentity());
        }
        r.startValue = s.getIntensity();
        r.hasKey = s.isNormalTemplate();
        return r;
    }

    /**
     * Dispatches on the session type to a per-type reader. The result is null when session or item
     * is null, or when the type has no case. The tag matters only for eyebrow-shape and
     * twice-multi-template-colour sessions. Every other reader ignores it.
     */
    protected static MakeupItem fromEditSession(APLMakeupItemEditSession session, MakeupItem item, String tag) {
        MakeupItem r = null;
        if (session == null || item == null) return null;
        switch (session.getSessionType()) {
            case APLMakeupItemEditSessionType_Intensity: {
                r = MakeupItem.create(item.name);
                APLItemsEditSessionInterface.APLIntensityItemEditSession s = (APLItemsEditSessionInterface.APLIntensityItemEditSession) session;
                // Plain intensity sessions accept item.startValue only for an item that is not
                // visible and passes isKindZeroThreeOrSix. The setter's boolean result goes into
                // r.highlighted.
                if (!item.visible && item.isKindZeroThreeOrSix()) {
                    r.highlighted = s.setIntensity(item.startValue);
                }
                r.startValue = s.getIntensity();
                break;
            }
            case APLMakeupItemEditSessionType_TemplateIntensity:
                r = applyTemplateIntensity(session, item);
                break;
            case APLMakeupItemEditSessionType_Color: {
                r = MakeupItem.create(item.name);
                APLItemsEditSessionInterface.APLColorItemEditSession s = (APLItemsEditSessionInterface.APLColorItemEditSession) session;
                // applyColor already skips visible items, so no visible check is needed here.
                applyColor(s, item);
                if (s.isNormalColor()) {
                    r.value = s.getColorValue();
                }
                r.locked = s.isNormalColor();
                break;
            }
            case APLMakeupItemEditSessionType_EyebrowShape:
                r = applyEyebrowShape(session, item, tag);
                break;
            case APLMakeupItemEditSessionType_TemplateColor:
                r = applyTemplateColorItem(session, item);
                break;
            case APLMakeupItemEditSessionType_TemplateColorTwoIntensity:
                r = applyTemplateColorTwoIntensityItem(session, item);
                break;
            case APLMakeupItemEditSessionType_TwiceTemplateColor:
                r = applyTwiceTemplateColor(session, item);
                break;
            case APLMakeupItemEditSessionType_TwiceMultiTemplateColor:
                r = applyTwiceMultiTemplateColor(session, item, tag);
                break;
            case APLMakeupItemEditSessionType_TemplateMultiColor:
                r = applyTemplateMultiColorItem(session, item);
                break;
            case APLMakeupItemEditSessionType_Hair:
                r = applyHair(session, item);
                break;
            case APLMakeupItemEditSessionType_GlitterUpLow:
                r = applyGlitterUpLow(session, item);
                break;
            case APLMakeupItemEditSessionType_EyeColor:
                r = applyEyeColor(session, item);
                break;
            case APLMakeupItemEditSessionType_TwiceTemplateMultiColor:
                r = applyTwiceTemplateMultiColor(session, item);
                break;
            case APLMakeupItemEditSessionType_Lipline:
                r = applyLipline(session, item);
                break;
            case APLMakeupItemEditSessionType_LipstickUnion:
                r = applyLipstickUnion(session, item);
                break;
            case APLMakeupItemEditSessionType_3DFacePaint:
                r = apply3DFacePaint(session, item);
                break;
            case APLMakeupItemEditSessionType_Foundation:
                r = applyFoundation(session, item);
                break;
            default:
                break;
        }
        return r;
    }

    /**
     * For foundation, the session's foundation type follows the item name, and the intensity and
     * modal intensity come from different item fields.
     */
    private static MakeupItem applyFoundation(APLMakeupItemEditSession session, MakeupItem item) {
        MakeupItem r = MakeupItem.create(item.name);
        APLItemsEditSessionInterface.APLFoundationEditSession s = (APLItemsEditSessionInterface.APLFoundationEditSession) session;
        // Changes the caller's item: an empty name is filled with the key of the session's current
        // foundation type, so the later toNativeType lookup finds a match.
        if (TextUtils.isEmpty(item.name)) {
            item.name = MakeupParam.toKey(s.getFoundationType());
        }
        r.name = item.name;
        // The session's type is switched only when it differs from the type named by the item. The
        // cast assumes toNativeType returns an APLFoundationType for foundation keys.
        if (s.getFoundationType() != MakeupParam.toNativeType(item.name)) {
            s.setFoundationType((APLItemsEditSessionInterface.APLFoundationType) MakeupParam.toNativeType(item.name));
        }
        if (!item.visible) {
            if (item.isKindTwoThreeFive()) {
                applyColor(s, item);
            }

            // isKindSix is tested first. Such items write item.count to the intensity; other items
            // that pass isKindZeroThreeOrSix write item.startValue to the modal intensity.
            if (item.isKindSix()) {
                s.setIntensity(item.count);
            } else if (item.isKindZeroThreeOrSix()) {
                s.setModalIntensity(item.startValue);
            }
        }
        if (s.isNormalColor()) {
            r.value = s.getColorValue();
        }
        // Both intensities are always read back: intensity into r.count and modal intensity into
        // r.startValue, mirroring how they were written.
        r.count = (s.getIntensity());
        r.startValue = (s.getModalIntensity());
        r.locked = s.isNormalColor();
        return r;
    }

    /**
     * Lip liner follows the same name-to-type pattern as foundation. The generic name "Lipliner"
     * is treated like an empty name and replaced by the key of the session's current liner type.
     */
    private static MakeupItem applyLipline(APLMakeupItemEditSession session, MakeupItem item) {
        MakeupItem r = MakeupItem.create(item.name);
        APLItemsEditSessionInterface.APLLipLineEditSession s = (APLItemsEditSessionInterface.APLLipLineEditSession) session;
        if (TextUtils.isEmpty(item.name) || "Lipliner".equals(item.name)) {
            item.name = MakeupParam.toKey(s.getLiplineType());
        }
        r.name = item.name;
        if (s.getLiplineType() != MakeupParam.toNativeType(item.name)) {
            s.setLiplineType((APLItemsEditSessionInterface.APLLiplineType) MakeupParam.toNativeType(item.name));
        }
        if (!item.visible) {
            if (item.isKindTwoThreeFive()) {
                applyColor(s, item);
            } else if (item.isKindZeroThreeOrSix()) {
                // Item state 1 drives the thick intensity and state 0 the pen intensity. A missing
                // state is skipped.
                ItemState thick = item.getStateAt(1);
                if (thick != null) {
                    s.setThickIntensity(thick.value);
                }

                ItemState pen = item.getStateAt(0);
                if (pen != null) {
                    s.setIntensity(pen.value);
                }
            }
        }
        // The colour and both intensity states are read back only when the session reports a
        // normal colour. Otherwise r keeps its defaults, apart from locked being false.
        if (s.isNormalColor()) {
            r.value = (s.getColorValue());
            r.setStateAt(s.getIntensity(), 0);
            r.setStateAt(s.getThickIntensity(), 1);
        }
        r.locked = s.isNormalColor();
        return r;
    }

    /**
     * The lipstick union keeps separate colours and intensities per lip type. The type is given by
     * item.getNativeType() and cast to APLMakeupLipType.
     */
    private static MakeupItem applyLipstickUnion(APLMakeupItemEditSession session, MakeupItem item) {
        MakeupItem r = MakeupItem.create(item.name);
        APLItemsEditSessionInterface.APLLipstickUnionEditSession s = (APLItemsEditSessionInterface.APLLipstickUnionEditSession) session;

        // Changes the caller's item: an empty name becomes the key of the lip item that
        // selectWhichLipItem(false) reports.
        if (TextUtils.isEmpty(item.name)) {
            item.name = MakeupParam.toKey(s.selectWhichLipItem(false));
        }

        if (!item.visible) {
            if (item.isKindTwoThreeFive()) {
                if (item.isSpecialValue()) {
                    s.clearColor();
                } else {
                    s.setColorValue((APLItemsEditSessionInterface.APLMakeupLipType) item.getNativeType(), item.value);
                }
            }
            if (item.isKindZeroThreeOrSix()) {
                // When item.flagged is set, the session's current intensity for that lip type is
                // written back unchanged; otherwise item.startValue is written.
                s.setIntensity((APLItemsEditSessionInterface.APLMakeupLipType) item.getNativeType(), item.flagged ? s.getIntensity((APLItemsEditSessionInterface.APLMakeupLipType) item.getNativeType()) : item.startValue);
            }
        }
        if (s.isNormalColor()) {
            r.value = s.getColorValue();
        }
        r.locked = s.isNormalColor();
        r.startValue = s.getIntensity((APLItemsEditSessionInterface.APLMakeupLipType) item.getNativeType());
        return r;
    }

    /**
     * A default state reads the session's intensity without writing. A non-default state writes
     * its value and returns it, for example state.value 40 gives setIntensity(40) and 40.
     */
    private static int readIntensity(APLItemsEditSessionInterface.APLIntensityItemEditSession s, ItemState state) {
        if (state.isDefault) {
            return s.getIntensity();
        } else {
            s.setIntensity(state.value);
            return state.value;
        }
    }

    /**
     * Returns 0 for a null session or an unhandled session type. Several session types first
     * choose a sub-target from the state: the upper or lower template, the contour context, or a
     * colour layer. Only then is the intensity read or written.
     */
    protected static int getIntensityFromSession(APLMakeupItemEditSession session, ItemState state) {
        int v = 0;
        if (session == null) return v;
        switch (session.getSessionType()) {
            case APLMakeupItemEditSessionType_Intensity: {
                APLItemsEditSessionInterface.APLIntensityItemEditSession s = (APLItemsEditSessionInterface.APLIntensityItemEditSession) session;
                v = readIntensity(s, state);
                break;
            }
            case APLMakeupItemEditSessionType_Color: {
                APLItemsEditSessionInterface.APLColorItemEditSession s = (APLItemsEditSessionInterface.APLColorItemEditSession) session;
                v = readIntensity(s, state);
                break;
            }
            case APLMakeupItemEditSessionType_GlitterUpLow: {
                APLItemsEditSessionInterface.APLGlitterUpLowEditSession s = (APLItemsEditSessionInterface.APLGlitterUpLowEditSession) session;
                s.selectUpperTemplate(state.active);
                v = readIntensity(s, state);
                break;
            }
            case APLMakeupItemEditSessionType_TemplateColor: {
                APLItemsEditSessionInterface.APLTemplateColorItemEditSession s = (APLItemsEditSessionInterface.APLTemplateColorItemEditSession) session;
                v = readIntensity(s, state);
                break;
            }
            case APLMakeupItemEditSessionType_TemplateIntensity: {
                APLItemsEditSessionInterface.APLTemplateIntensityItemEditSession s = (APLItemsEditSessionInterface.APLTemplateIntensityItemEditSession) session;
                v = readIntensity(s, state);
                break;
            }
            case APLMakeupItemEditSessionType_TwiceTemplateColor: {
                APLItemsEditSessionInterface.APLTwiceTemplateColorItemEditSession s = (APLItemsEditSessionInterface.APLTwiceTemplateColorItemEditSession) session;
                s.selectUpperTemplate(state.active);
                v = readIntensity(s, state);
                break;
            }
            case APLMakeupItemEditSessionType_TemplateColorTwoIntensity: {
                APLItemsEditSessionInterface.APLTemplateColorTwoIntensityItemEditSession s = (APLItemsEditSessionInterface.APLTemplateColorTwoIntensityItemEditSession) session;
                // An active state targets the thick intensity. A default state reads it. A
                // non-default state writes it and leaves the result at 0, because only the other
                // branches assign v after a write.
                if (state.active) {
                    if (state.isDefault) {
                        v = s.getThickIntensity();
                    } else {
                        s.setThickIntensity(state.value);
                    }
                } else {
                    v = readIntensity(s, state);
                }
                break;
            }
            case APLMakeupItemEditSessionType_TwiceMultiTemplateColor: {
                APLItemsEditSessionInterface.APLContourTemplateColorEditSession s = (APLItemsEditSessionInterface.APLContourTemplateColorEditSession) session;
                s.selectCurOperateContext(state.active);
                v = readIntensity(s, state);
                break;
            }
            case APLMakeupItemEditSessionType_TemplateMultiColor: {
                APLItemsEditSessionInterface.APLTemplateMultiColorItemEditSession s = (APLItemsEditSessionInterface.APLTemplateMultiColorItemEditSession) session;
                // state.index counts from 1, so index 1 selects layer 0. The apply readers use
                // item.range without this shift.
                s.setCurColorLayerIndex(state.index - 1);
                v = readIntensity(s, state);
                break;
            }
            case APLMakeupItemEditSessionType_Hair: {
                APLItemsEditSessionInterface.APLHairItemEditSession s = (APLItemsEditSessionInterface.APLHairItemEditSession) session;
                // An active state targets the light intensity. The result is -1 when the session
                // does not support light intensity, and 0 after a non-default write.
                if (state.active) {
                    if (s.isSupportLightIntensity()) {
                        if (state.isDefault) {
                            v = s.getLightIntensity();
                        } else {
                            s.setLightIntensity(state.value);
                        }
                    } else {
                        v = -1;
                    }
                } else {
                    v = readIntensity(s, state);
                }
                break;
            }
            case APLMakeupItemEditSessionType_TwiceTemplateMultiColor: {
                APLItemsEditSessionInterface.APLTwiceTemplateMultiColorEditSession s = (APLItemsEditSessionInterface.APLTwiceTemplateMultiColorEditSession) session;
                s.selectUpperTemplate(state.active);
                s.setCurColorLayerIndex(state.index - 1);
                v = readIntensity(s, state);
                break;
            }
            case APLMakeupItemEditSessionType_LipstickUnion: {
                APLItemsEditSessionInterface.APLLipstickUnionEditSession s = (APLItemsEditSessionInterface.APLLipstickUnionEditSession) session;
                // The lipstick union ignores the state and only reads the intensity of the lip
                // type selected by selectWhichLipItem(true).
                APLItemsEditSessionInterface.APLMakeupLipType lipType = s.selectWhichLipItem(true);
                v = s.getIntensity(lipType);
                break;
            }
            case APLMakeupItemEditSessionType_Foundation: {
                APLItemsEditSessionInterface.APLFoundationEditSession s = (APLItemsEditSessionInterface.APLFoundationEditSession) session;
                v = readIntensity(s, state);
                break;
            }
            default:
                break;
        }
        return v;
    }

    /**
     * For template-colour sessions, an item that passes isKindOneFourFive sets or clears the
     * template, and every other item falls to the colour write. There is no separate intensity
     * branch here.
     */
    private static MakeupItem applyTemplateColorItem(APLMakeupItemEditSession session, MakeupItem item) {
        MakeupItem r = MakeupItem.create(item.name);
        APLItemsEditSessionInterface.APLTemplateColorItemEditSession s = (APLItemsEditSessionInterface.APLTemplateColorItemEditSession) session;
        if (!item.visible) {
            if (item.isKindOneFourFive()) {
                if (item.isKeyHidden()) {
                    s.clearTemplate();
                } else {
                    s.setTemplateIdentity(item.effectKey);
                    // The colour is applied right after the template is set. applyTemplateColor
                    // repeats the visible check, which is already known to be false here.
                    applyTemplateColor(s, item);
                }
            } else {
                applyTemplateColor(s, item);
            }

        }
        if (s.isNormalColor()) {
            r.value = s.getColorValue();
        }
        if (s.isNormalTemplate()) {
            r.effectKey = MakeupResources.stripExtension(s.getTemplateIdentity());
        }
        r.locked = s.isNormalColor();
        r.hasKey = s.isNormalTemplate();
        return r;
    }

    /**
     * Template colour with two intensities. The colour is written in the template branch only for
     * items that also pass isKindTwoThreeFive.
     */
    private static MakeupItem applyTemplateColorTwoIntensityItem(APLMakeupItemEditSession session, MakeupItem item) {
        MakeupItem r = MakeupItem.create(item.name);
        APLItemsEditSessionInterface.APLTemplateColorTwoIntensityItemEditSession s = (APLItemsEditSessionInterface.APLTemplateColorTwoIntensityItemEditSession) session;
        if (!item.visible) {
            if (item.isKindOneFourFive()) {
                if (item.isKeyHidden()) {
                    s.clearTemplate();
                } else {
                    s.setTemplateIdentity(item.effectKey);
                    if (item.isKindTwoThreeFive()) {
                        applyTemplateColorTwoIntensity(s, item);
                    }
                }
            } else if (item.isKindZeroThreeOrSix()) {
                // Item state 1 feeds the thick intensity and state 0 the main intensity. A missing
                // state leaves that value untouched.
                ItemState dubbing = item.getStateAt(1);
                if (dubbing != null) {
                    s.setThickIntensity(dubbing.value);
                }

                ItemState intensity = item.getStateAt(0);
                if (intensity != null) {
                    s.setIntensity(intensity.value);
                }
            } else if (item.isKindTwoThreeFive()) {
                applyTemplateColorTwoIntensity(s, item);
            }

        }
        if (s.isNormalColor()) {
            r.value = s.getColorValue();
        }
        // Both intensities are read back into states 0 and 1 only when the session reports a
        // normal template.
        if (s.isNormalTemplate()) {
            r.effectKey = MakeupResources.stripExtension(s.getTemplateIdentity());
            r.setStateAt(s.getIntensity(), 0);
            r.setStateAt(s.getThickIntensity(), 1);
        }
        r.locked = s.isNormalColor();
        r.hasKey = s.isNormalTemplate();
        return r;
    }

    /**
     * Template-intensity sessions have no colour, so r.value and r.locked keep their defaults. The
     * intensity is always read back.
     */
    private static MakeupItem applyTemplateIntensity(APLMakeupItemEditSession session, MakeupItem item) {
        MakeupItem r = MakeupItem.create(item.name);
        APLItemsEditSessionInterface.APLTemplateIntensityItemEditSession s = (APLItemsEditSessionInterface.APLTemplateIntensityItemEditSession) session;
        if (!item.visible) {
            if (item.isKindOneFourFive()) {
                if (item.isKeyHidden()) {
                    s.clearTemplate();
                } else {
                    s.setTemplateIdentity(item.effectKey);
                }
            } else if (item.isKindZeroThreeOrSix()) {
                s.setIntensity(item.startValue);
            }
        }
        if (s.isNormalTemplate()) {
            r.effectKey = MakeupResources.stripExtension(s.getTemplateIdentity());
        }
        r.startValue = (s.getIntensity());
        r.hasKey = s.isNormalTemplate();
        return r;
    }

    /**
     * Multi-colour template session. Each write and read below refers to the colour layer selected
     * from item.range.
     */
    private static MakeupItem applyTemplateMultiColorItem(APLMakeupItemEditSession session, MakeupItem item) {
        MakeupItem r = MakeupItem.create(item.name);
        APLItemsEditSessionInterface.APLTemplateMultiColorItemEditSession s = (APLItemsEditSessionInterface.APLTemplateMultiColorItemEditSession) session;
        // The layer must be selected before the template, colour or intensity calls, because those
        // act on the current layer.
        s.setCurColorLayerIndex(item.range);
        if (!item.visible) {
            if (item.isKindOneFourFive()) {
                if (item.isKeyHidden()) {
                    s.clearTemplate();
                } else {
                    // The template is set together with item.getValues() and a third argument of
                    // 0.
                    s.setTemplateIdentity(item.effectKey, item.getValues(), 0);
                }
            } else if (item.isKindTwoThreeFive()) {
                applyTemplateMultiColor(s, item);
            } else if (item.isKindZeroThreeOrSix()) {
                s.setIntensity(item.startValue);
            }
        }
        if (s.isNormalColor()) {
            r.value = s.getColorValue();
        }
        if (s.isNormalTemplate()) {
            r.effectKey = MakeupResources.stripExtension(s.getTemplateIdentity());
        }
        r.locked = s.isNormalColor();
        r.hasKey = s.isNormalTemplate();
        r.startValue = (s.getIntensity());
        return r;
    }

    /**
     * Contour, highlight, bronzer and eye-concealer items share this session type, and the tag
     * chooses the context and area first. "countour" and "highlight" leave the session's current
     * selection as it is. "Bronzer" selects the false context and the forehead area.
     * "EyeColorConcealer" selects the chin area and then the true context. Any other tag selects
     * the true context only.
     */
    private static MakeupItem applyTwiceMultiTemplateColor(APLMakeupItemEditSession session, MakeupItem item, String tag) {
        MakeupItem r = MakeupItem.create(item.name);

        APLItemsEditSessionInterface.APLContourTemplateColorEditSession s = (APLItemsEditSessionInterface.APLContourTemplateColorEditSession) session;
        if (!"countour".equals(tag) && !"highlight".equals(tag)) {
            //bronzer选择
            if ("Bronzer".equals(tag)) {
                s.selectCurOperateContext(false);
                s.setCurOperateAreaType(APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Forehead);
            } else {
                if ("EyeColorConcealer".equals(tag)) {
                    //set chin by default
                    s.setCurOperateAreaType(APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Chin);
                }
                s.selectCurOperateContext(true);
            }
        }
        if (!item.visible) {
            if (item.isKindOneFourFive()) {//select template
                if (item.isKeyHidden()) {
                    s.clearTemplate();
                } else {
                    s.setTemplateIdentity(item.effectKey);
                    // After a template change the colour is applied as well. applyColor sets
                    // item.value, or clears the colour for a special value.
                    applyColor(s, item);
                }
            } else if (item.isKindTwoThreeFive()) {
                applyColor(s, item); //select color
            } else if (item.isKindZeroThreeOrSix()) { //select intensity
                s.setIntensity(item.startValue);
            }
        }

        if (s.isNormalColor()) {
            r.value = s.getColorValue();
        }
        if (s.isNormalTemplate()) {
            r.effectKey = MakeupResources.stripExtension(s.getTemplateIdentity());
        }
        r.startValue = (s.getIntensity());
        r.locked = s.isNormalColor();
        r.hasKey = s.isNormalTemplate();
        return r;
    }

    /**
     * Two-template colour session. selectUpperTemplate(item.upper) runs before anything else, so
     * every write and read acts on the chosen half.
     */
    private static MakeupItem applyTwiceTemplateColor(APLMakeupItemEditSession session, MakeupItem item) {
        MakeupItem r = MakeupItem.create(item.name);
        APLItemsEditSessionInterface.APLTwiceTemplateColorItemEditSession s = (APLItemsEditSessionInterface.APLTwiceTemplateColorItemEditSession) session;
        s.selectUpperTemplate(item.upper);
        if (!item.visible) {
            if (item.isKindOneFourFive()) {
                if (item.isKeyHidden()) {
                    s.clearTemplate();
                } else {
                    s.setTemplateIdentity(item.effectKey);
                    // In the template branch, the colour follows only for items that also pass
                    // isKindTwoThreeFive.
                    if (item.isKindTwoThreeFive()) {
                        applyTemplateColor(s, item);
                    }
                }
            } else if (item.isKindTwoThreeFive()) {
                applyTemplateColor(s, item);
            } else if (item.isKindZeroThreeOrSix()) {
                s.setIntensity(item.startValue);
            }

        }
        s.getColorValue();
        if (s.isNormalColor()) {
            r.value = s.getColorValue();
        }
        if (s.isNormalTemplate()) {
            r.effectKey = MakeupResources.stripExtension(s.getTemplateIdentity());
        }
        r.locked = s.isNormalColor();
        r.hasKey = s.isNormalTemplate();
        r.startValue = (s.getIntensity());
        return r;
    }

    /**
     * Both the upper or lower half and the colour layer are selected before any write. Every later
     * call then targets that half and layer.
     */
    private static MakeupItem applyTwiceTemplateMultiColor(APLMakeupItemEditSession session, MakeupItem item) {
        MakeupItem r = MakeupItem.create(item.name);
        APLItemsEditSessionInterface.APLTwiceTemplateMultiColorEditSession s = (APLItemsEditSessionInterface.APLTwiceTemplateMultiColorEditSession) session;
        s.selectUpperTemplate(item.upper);
        s.setCurColorLayerIndex(item.range);
        if (!item.visible) {
            if (item.isKindOneFourFive()) {
                if (item.isKeyHidden()) {
                    s.clearTemplate();
                } else {
                    // The template is set with item.getValues() and 0. The colour is written as
                    // well when the item also passes isKindTwoThreeFive.
                    s.setTemplateIdentity(item.effectKey, item.getValues(), 0);
                    if (item.isKindTwoThreeFive()) {
                        applyTemplateMultiColor(s, item);
                    }
                }
            } else if (item.isKindTwoThreeFive()) {
                applyTemplateMultiColor(s, item);
            } else if (item.isKindZeroThreeOrSix()) {
                s.setIntensity(item.startValue);
            }
        }
        if (s.isNormalColor()) {
            r.value = s.getColorValue();
        }
        if (s.isNormalTemplate()) {
            r.effectKey = MakeupResources.stripExtension(s.getTemplateIdentity());
        }
        r.locked = s.isNormalColor();
        r.hasKey = s.isNormalTemplate();
        r.startValue = s.getIntensity();
        return r;
    }

    /**
     * Glitter has an upper or lower template and an intensity, but no colour. hasKey is recorded
     * before the template key is copied.
     */
    private static MakeupItem applyGlitterUpLow(APLMakeupItemEditSession session, MakeupItem item) {
        MakeupItem r = MakeupItem.create(item.name);
        APLItemsEditSessionInterface.APLGlitterUpLowEditSession s = (APLItemsEditSessionInterface.APLGlitterUpLowEditSession) session;

        s.selectUpperTemplate(item.upper);
        if (!item.visible) {
            if (item.isKindOneFourFive()) {
                if (item.isKeyHidden()) {
                    s.clearTemplate();
                } else {
                    // The template is set with null values and 0, unlike the multi-colour readers,
                    // which pass item.getValues().
                    s.setTemplateIdentity(item.effectKey, null, 0);
                }
            } else if (item.isKindZeroThreeOrSix()) {
                s.setIntensity(item.startValue);
            }
        }

        r.hasKey = s.isNormalTemplate();
        if (s.isNormalTemplate()) {
            r.effectKey = MakeupResources.stripExtension(s.getTemplateIdentity());
        }
        r.startValue = s.getIntensity();
        return r;
    }

    /**
     * Hair reads and writes the template colour through an APLHairColor built from the item's tab.
     * item.upper switches the intensity target to the light intensity.
     */
    private static MakeupItem applyHair(APLMakeupItemEditSession session, MakeupItem item) {
        MakeupItem r = MakeupItem.create(item.name);
        APLItemsEditSessionInterface.APLHairItemEditSession s = (APLItemsEditSessionInterface.APLHairItemEditSession) session;
        if (!item.visible) {
            if (item.isKindOneFourFive()) {
                // The real-hair template is selected before the colour is cleared or set.
                s.selectRealHairTemplate();
                if (item.isTabEmpty()) {
                    s.clearTemplate();
                } else {
                    MakeupTab tab = item.tab;
                    int level = tab.level;
                    // tab.level chooses the factory. Level 2 uses rainbowNormalHairColorWith and
                    // level 3 uses rainbowHairColorWithTemplate; any other level uses
                    // normalHairColorWithTemplate. Each is called with tab.getCleanKey().
                    APLHairColor color = level == 2 ? APLHairColor.rainbowNormalHairColorWith(tab.getCleanKey()) : (level == 3 ? APLHairColor.rainbowHairColorWithTemplate(tab.getCleanKey()) : APLHairColor.normalHairColorWithTemplate(tab.getCleanKey()));
                    s.setHairColor(color);
                }
            } else if (item.isKindZeroThreeOrSix()) {
                if (item.upper) {
                    s.setLightIntensity(item.startValue);
                } else {
                    s.setIntensity(item.startValue);
                }
            }
        }
        // The result is -1 when the upper (light) intensity is requested but not supported, the
        // same value getIntensityFromSession returns in that case.
        if (item.upper) {
            if (s.isSupportLightIntensity()) {
                r.startValue = s.getLightIntensity();
            } else {
                r.startValue = (-1);
            }
        } else {
            r.startValue = s.getIntensity();
        }

        if (s.isNormalTemplate()) {
            // The key comes from the template identity of the hair colour with the extension
            // stripped, not from getTemplateIdentity.
            r.effectKey = MakeupResources.stripExtension(s.getHairColor().templateIdentity());
        }
        r.hasKey = s.isNormalTemplate();
        return r;
    }

    // 需要把app定义的item，映射到sdk里面定义的item type
    protected static APLMakeupItemType toItemType(String tag) {
        // Several tags share one SDK type. For example, the five foundation tags give Foundation,
        // "countour" and "highlight" give Contour, and both "RealHair" and "Wig" give Hair.
        // "Lipstick" and "Lipstickex" map to different types. An unmatched tag gives Unknown, and
        // a null tag throws NullPointerException from the string switch.
        APLMakeupItemType itemType = APLMakeupItemType.APLMakeupItemType_Unknown;
        switch (tag) {
            case "Foundation":
            case "Foundation_dewy":
            case "Foundation_matte":
            case "Foundation_cushion":
            case "ui_foundation":
                itemType = APLMakeupItemType.APLMakeupItemType_Foundation;
                break;
            case "Lipstick":
                itemType = APLMakeupItemType.APLMakeupItemType_LipstickUnion;
                break;
            case "Lipstickex":
                itemType = APLMakeupItemType.APLMakeupItemType_Lipstick;
                break;
            case "Tattoo": //mouth Tattoo
                itemType = APLMakeupItemType.APLMakeupItemType_LipTattoo;
                break;
            case "shadowUpper":
            case "shadowLower":
            case "Shadow":
                itemType = APLMakeupItemType.APLMakeupItemType_EyeShadowUpLow;
                break;
            case "Liners":
                itemType = APLMakeupItemType.APLMakeupItemType_Eyeline;
                break;
            case "Lipliner":
            case "Lipliner_shaded":
            case "Lipliner_lined":
                itemType = APLMakeupItemType.APLMakeupItemType_LipLine;
                break;
            case "Circles"://eye pouches
                itemType = APLMakeupItemType.APLMakeupItemType_DePouch;
                break;

            //face
            case "chin":
                itemType = APLMakeupItemType.APLMakeupItemType_ChinLengthShape;
                break;

            case "Slim":
                itemType = APLMakeupItemType.APLMakeupItemType_FaceSlender;
                break;


            case "CheekUp":
                itemType = APLMakeupItemType.APLMakeupItemType_CheekUp;
                break;
            case "CheekPlumper":
                itemType = APLMakeupItemType.APLMakeupItemType_CheekSlenderShape;
                break;

            case "Blush":
                itemType = APLMakeupItemType.APLMakeupItemType_Blush;
                break;
            case "Enlarge":
                itemType = APLMakeupItemType.APLMakeupItemType_EyeBig;
                break;
            case "Eyebrow":
                itemType = APLMakeupItemType.APLMakeupItemType_Eyebrow;
                break;
            case "Lashes":
            case "eyelash_normal":
            case "mascara":
                itemType = APLMakeupItemType.APLMakeupItemType_Eyelash;
                break;

            case "Brighten":
                itemType = APLMakeupItemType.APLMakeupItemType_EyeBrighten;
                break;
            case "EyeColorConcealer":
                itemType = APLMakeupItemType.APLMakeupItemType_EyecolorConcealer;
                break;
            case "Color":
                itemType = APLMakeupItemType.APLMakeupItemType_IrisColor;
                break;
            case "EyeReflection":
                itemType = APLMakeupItemType.APLMakeupItemType_Reflection;
                break;
            case "BrightenWhites":
                itemType = APLMakeupItemType.APLMakeupItemType_EyeWhite;
                break;
            case "BrightenIris":
                itemType = APLMakeupItemType.APLMakeupItemType_PupilBright;
                break;

            case "Dimples":
                itemType = APLMakeupItemType.APLMakeupItemType_Dimple;
                break;
            case "Freckles":
                itemType = APLMakeupItemType.APLMakeupItemType_Freckle;
                break;
            case "Beauty_mole":
                itemType = APLMakeupItemType.APLMakeupItemType_BeautySpot;
                break;
            case "NoseBridge":
                itemType = APLMakeupItemType.APLMakeupItemType_NoseTopWidthShape;
                break;
            case "NoseTip":
                itemType = APLMakeupItemType.APLMakeupItemType_NoseTipShape;
                break;
            case "Nose":
                itemType = APLMakeupItemType.APLMakeupItemType_NoseSlender;
                break;
            case "NoseRidge":
                itemType = APLMakeupItemType.APLMakeupItemType_NoseNarrowShape;
                break;
            case "NoseNostril":
                itemType = APLMakeupItemType.APLMakeupItemType_NoseWingShape;
                break;

            case "Soft":
                itemType = APLMakeupItemType.APLMakeupItemType_SkinSoften;
                break;
            case "Blemishes":
                itemType = APLMakeupItemType.APLMakeupItemType_DeBlemish;
                break;

            case "Whiten":
                itemType = APLMakeupItemType.APLMakeupItemType_SkinWhiten;
                break;


            //glitter
            case "Glitter":
            case "GlitterLow":
            case "GlitterUp":
                itemType = APLMakeupItemType.APLMakeupItemType_GlitterUpLow;
                break;

            case "Facepaint_face":
            case "Facepaint_lips":
            case "Facepaint_eyes":
                itemType = APLMakeupItemType.APLMakeupItemType_TextureStick;
                break;

            case "cupid_bow":
                itemType = APLMakeupItemType.APLMakeupItemType_LipstickPeak;
                break;

            case "MouthLengthen":
                itemType = APLMakeupItemType.APLMakeupItemType_MouthLengthen;
                break;

            case "EyebrowLength":
            case "EyebrowThickness":
            case "EyebrowLift":
                itemType = APLMakeupItemType.APLMakeupItemType_EyebrowShape;
                break;
            case "EyebrowArch":
                itemType = APLMakeupItemType.APLMakeupItemType_EyeBrowShapeShape;
                break;
            case "EyebrowRaise":
                itemType = APLMakeupItemType.APLMakeupItemType_EyeBrowRaiseShape;
                break;
            case "EyeWidth":
                itemType = APLMakeupItemType.APLMakeupItemType_EyeWidth;
                break;
            case "BrightenSharpen":
                itemType = APLMakeupItemType.APLMakeupItemType_EyeSharpe;
                break;
            case "EyeHeight":
                itemType = APLMakeupItemType.APLMakeupItemType_EyeHeight;
                break;
            case "JawLength":
                itemType = APLMakeupItemType.APLMakeupItemType_JawLengthShape;
                break;
            case "EyeDistance":
                itemType = APLMakeupItemType.APLMakeupItemType_EyeDistance;
                break;
            case "JawWidth":
                itemType = APLMakeupItemType.APLMakeupItemType_JawSlenderShape;
                break;

            case "ForeheadHeight":
                itemType = APLMakeupItemType.APLMakeupItemType_ForeheadLengthen;
                break;
            case "ForeheadWidth":
                itemType = APLMakeupItemType.APLMakeupItemType_ForeheadWidthShape;
                break;
            case "NoseLift":
                itemType = APLMakeupItemType.APLMakeupItemType_NoseLiftShape;
                break;
            case "NoseSize":
                itemType = APLMakeupItemType.APLMakeupItemType_NoseSizeShape;
                break;

            case "LipPlump":
                itemType = APLMakeupItemType.APLMakeupItemType_LipPlump;
                break;
            case "EyeTilt":
                itemType = APLMakeupItemType.APLMakeupItemType_EyeTiltShape;
                break;
            case "EyebrowTilt":
                itemType = APLMakeupItemType.APLMakeupItemType_EyeBrowTiltShape;
                break;

            case "FaceWidth":
                itemType = APLMakeupItemType.APLMakeupItemType_FaceWidth;
                break;
            case "FaceShrink":
                itemType = APLMakeupItemType.APLMakeupItemType_FaceShrink;
                break;
            case "Smile":
                itemType = APLMakeupItemType.APLMakeupItemType_FaceSmile;
                break;
            case "FPaint3D":
                itemType = APLMakeupItemType.APLMakeupItemType_FaceShape;
                break;
            case "HeadResize":
                itemType = APLMakeupItemType.APLMakeupItemType_HeadShrink;
                break;
            case "LipSize":
                itemType = APLMakeupItemType.APLMakeupItemType_LipPlumpDiffer;
                break;
            case "hairAccessory":
                itemType = APLMakeupItemType.APLMakeupItemType_HairDecoration;
                break;
            case "earring":
                itemType = APLMakeupItemType.APLMakeupItemType_Earring;
                break;

            case "FPaint":
                itemType = APLMakeupItemType.APLMakeupItemType_FacePaint2;
                break;
            case "countour":
            case "highlight":
                itemType = APLMakeupItemType.APLMakeupItemType_Contour;
                break;
            case "Bronzer":
                itemType = APLMakeupItemType.APLMakeupItemType_Bronzer;
                break;

            case "AntiShine":
                itemType = APLMakeupItemType.APLMakeupItemType_AntiShine;
                break;
            case "Teeth":
                itemType = APLMakeupItemType.APLMakeupItemType_TeethWhiten;
                break;
            case "Gloss":
                itemType = APLMakeupItemType.APLMakeupItemType_Gloss;
                break;
            case "Matte":
                itemType = APLMakeupItemType.APLMakeupItemType_LipMatte;
                break;

            case "RealHair": {
                itemType = APLMakeupItemType.APLMakeupItemType_Hair;
                break;
            }
            case "hair_bump": {
                itemType = APLMakeupItemType.APLMakeupItemType_HairlineUpwardShape;
                break;
            }
            case "Wig": {
                itemType = APLMakeupItemType.APLMakeupItemType_Hair;
                break;
            }
            default:
                itemType = APLMakeupItemType.APLMakeupItemType_Unknown;
                break;

        }
        return itemType;
    }


    /**
     * Groups shape keys into five UI groups, and each group key maps to itself. An empty, null or
     * unlisted key gives "". For example, "NoseLift" gives "ui_shape_nose". "Lipfiller" gives
     * "ui_shape_lip" even though toItemType has no case for it.
     */
    public static String getShapeGroup(String key) {
        if (TextUtils.isEmpty(key)) return "";
        String group = "";
        switch (key) {
            case "EyeWidth":
            case "EyeHeight":
            case "Enlarge":
            case "EyeTilt":
            case "EyeDistance":
            case "ui_shape_eye":
                group = "ui_shape_eye";
                break;
            case "cupid_bow":
            case "LipSize":
            case "Lipfiller":
            case "LipPlump":
            case "Smile":
            case "ui_shape_lip":
                group = "ui_shape_lip";
                break;

            case "EyebrowLength":
            case "EyebrowThickness":
            case "EyebrowLift":
            case "EyebrowArch":
            case "EyebrowTilt":
            case "EyebrowRaise":
            case "ui_shape_eyebrow":
                group = "ui_shape_eyebrow";
                break;
            case "NoseTip":
            case "NoseLift":
            case "NoseRidge":
            case "NoseBridge":
            case "NoseNostril":
            case "Nose":
            case "NoseSize":
            case "ui_shape_nose":
                group = "ui_shape_nose";
                break;

            case "FaceWidth":
            case "ForeheadHeight":
            case "CheekUp":
            case "CheekPlumper":
            case "ForeheadWidth":
            case "HeadResize":
            case "ui_shape_face":
            case "Slim":
            case "JawLength":
            case "JawWidth":
            case "chin":
            case "FaceShrink":
                group = "ui_shape_face";
                break;
            default:
                break;
        }
        return group;
    }

    /**
     * The checks run in a fixed order and the first match wins: foundation, lipstick, eye
     * concealer, glitter, eye brighten, shape, adjust, text. Only after these does the switch run.
     * For example, "Circles" gives "UIEyeConcealer", "textFont" gives "1501", the three lip-liner
     * tags give "Lipliner", and listed effect keys such as "frame" map to themselves. Anything
     * else gives "".
     */
    public static String getUiGroup(String key) {
        if (TextUtils.isEmpty(key)) return "";
        String r = "";
        if (isFoundation(key)) {
            r = "ui_foundation";
        } else if (isLipstick(key)) {
            r = "ui_lipstick";
        } else if (isEyeConcealer(key)) {
            r = "UIEyeConcealer";
        } else if (isGlitter(key)) {
            r = "Glitter";
        } else if (isEyeBrighten(key)) {
            r = "ui_eye_brighten";
        } else if (isShapeGroup(key)) {
            r = getShapeGroup(key);
        } else if (isAdjustGroup(key)) {
            r = "AdjustGroup";
        } else if (isTextItem(key)) {
            r = "1501";
        } else {
            switch (key) {
                case "Lashes":
                case "Shadow":
                case "Freckles":
                case "Blush":
                case "Color":
                case "highlight":
                case "countour":
                case "TeethSparkle":
                case "Liners":
                case "Dimples":
                case "Bronzer":
                case "EyeReflection":
                case "Tattoo": //mouth tattoo
                case "overlay":
                case "frame":
                case "Eyebrow":
                case "ReplaceBackground":
                case "layout":
                case "stickers":
                case "quavivik":
                case "Beauty_mole":
                case "animation":
                case "ui_filter":
                case "Expressions":
                    r = key;
                    break;
                case "Lipliner_lined":
                case "Lipliner_shaded":
                case "Lipliner":
                    r = "Lipliner";
                    break;
                default:
                    break;
            }
        }
        return r;
    }

    /**
     * Matches a direct adjust key, or a key whose AdjustStrings.splitKey result has an
     * adjust key in its second entry. A non-null result must therefore hold at least two entries.
     */
    public static boolean isAdjustGroup(String key) {
        if (isAdjustItem(key)) {
            return true;
        }
        String[] splits = AdjustStrings.splitKey(key);
        if (splits != null && isAdjustItem(splits[1])) {
            return true;
        }
        return false;
    }

    /**
     * The literal.equals(key) form makes a null key return false instead of throwing.
     */
    private static boolean isAdjustItem(String key) {
        return ("AdjustGroup".equals(key) ||
                "AdjustBrightness".equals(key) ||
                "AdjustExposure".equals(key) ||
                "AdjustContrast".equals(key) ||
                "AdjustVibrance".equals(key) ||
                "AdjustSaturation".equals(key) ||
                "AdjustTemperature".equals(key) ||
                "AdjustTint".equals(key) ||
                "AdjustShadow".equals(key) ||
                "AdjustHighlight".equals(key) ||
                "AdjustSharpen".equals(key) ||
                "AdjustFade".equals(key));
    }

    /**
     * The group key "ui_eye_brighten" counts along with its four members, so getUiGroup maps it to
     * itself.
     */
    public static boolean isEyeBrighten(String key) {
        return ("ui_eye_brighten".equals(key) ||
                "Brighten".equals(key) ||
                "BrightenIris".equals(key) ||
                "BrightenWhites".equals(key) ||
                "BrightenSharpen".equals(key));
    }

    /**
     * Text-item keys count as effects too, so "textColor" is an effect-group key.
     */
    public static boolean isEffectGroup(String key) {
        return ("overlay".equals(key) ||
                "animation".equals(key) ||
                "frame".equals(key) ||
                "stickers".equals(key) ||
                isTextItem(key) ||
                "layout".equals(key) ||
                "quavivik".equals(key) ||
                "ReplaceBackground".equals(key));
    }

    /**
     * Includes the group key "ui_enhance" along with the four enhance item keys.
     */
    public static boolean isEnhance(String key) {
        return ("ui_enhance".equals(key) ||
                "enhance_eyebrow_tint".equals(key) ||
                "enhance_concealer".equals(key) ||
                "enhance_beautify".equals(key) ||
                "enhance_glow".equals(key));
    }

    /**
     * Adds "enhance_enhance" to every key accepted by isEnhance.
     */
    public static boolean isEnhanceGroup(String key) {
        return ("enhance_enhance".equals(key) ||
                isEnhance(key));
    }

    /**
     * Only the concealer and beautify keys; both are also accepted by isEnhance.
     */
    public static boolean isConcealerEnhance(String key) {
        return ("enhance_concealer".equals(key) ||
                "enhance_beautify".equals(key));
    }

    /**
     * Accepts the group key plus "Circles" and "EyeColorConcealer", so all three resolve to
     * "UIEyeConcealer" in getUiGroup.
     */
    public static boolean isEyeConcealer(String key) {
        return ("UIEyeConcealer".equals(key) ||
                "Circles".equals(key) ||
                "EyeColorConcealer".equals(key));
    }


    /**
     * The same five keys that toItemType maps to the Foundation type.
     */
    public static boolean isFoundation(String key) {
        return ("ui_foundation".equals(key) ||
                "Foundation".equals(key) ||
                "Foundation_matte".equals(key) ||
                "Foundation_cushion".equals(key) ||
                "Foundation_dewy".equals(key));
    }

    /**
     * The three keys that toItemType maps to GlitterUpLow.
     */
    public static boolean isGlitter(String key) {
        return ("Glitter".equals(key) ||
                "GlitterUp".equals(key) ||
                "GlitterLow".equals(key));
    }

    /**
     * Only "hair_bump" and "RealHair" are accepted; "Wig" is not, even though toItemType maps it
     * to the same type as "RealHair".
     */
    public static boolean isHairItem(String key) {
        return ("hair_bump".equals(key) ||
                "RealHair".equals(key));
    }

    /**
     * The three lip-liner keys that getUiGroup folds into "Lipliner".
     */
    public static boolean isLipliner(String key) {
        return ("Lipliner".equals(key) ||
                "Lipliner_shaded".equals(key) ||
                "Lipliner_lined".equals(key));
    }

    /**
     * Also accepts "Shimmer" and "Metallic". toItemType has no case for them and gives Unknown.
     */
    public static boolean isLipstick(String key) {
        return ("ui_lipstick".equals(key) ||
                "Lipstick".equals(key) ||
                "Matte".equals(key) ||
                "Gloss".equals(key) ||
                "Lipstickex".equals(key) ||
                "Shimmer".equals(key) ||
                "Metallic".equals(key));
    }


    /**
     * True exactly when getShapeGroup gives a non-empty group, so empty and unlisted keys are
     * false.
     */
    public static boolean isShapeGroup(String key) {
        return !TextUtils.isEmpty(getShapeGroup(key));
    }

    /**
     * A face counts as too small unless right, bottom, width and height all exceed 60. For
     * example, (10, 10, 70, 70) has a width of 60 and is too small, while (10, 10, 71, 71) passes.
     */
    public static boolean isFaceRectTooSmall(int left, int top, int right, int bottom) {
        return !(right > 60 &&
                bottom > 60 &&
                (right - left) > 60 &&
                (bottom - top) > 60);
    }

    /**
     * "1501" is itself included, so the group key that getUiGroup returns for text items also
     * counts as a text item.
     */
    public static boolean isTextItem(String key){
        return ("1501".equals(key)||
                "textStyle".equals(key)||
                "textFill".equals(key)||
                "textColor".equals(key)||
                "textGradient".equals(key)||
                "textTexture".equals(key)||
                "textFormat".equals(key)||
                "textFont".equals(key)||
                "textBlend".equals(key)||
                "textBorderThickness".equals(key)||
                "textShadow".equals(key)||
                "textSpacing".equals(key));
    }
    /**
     * Both bounds are inclusive: -100 and 100 pass, while -101 and 101 fail.
     */
    public static boolean isInRange100(int i) {
        return !(i < -100 || i > 100);
    }

    // 按拆分配置把未拆分的眼影/闪粉拆成上下两个item
    private static boolean splitMakeupItem(APLMakeupAppProvide.APLStyleIdentity aplStyleIdentity, APLSeparationOfMakeupItem aplSeparationOfMakeupItem, ArrayList<APLSeparationOfMakeupItem> arrayList) {
        SplitFeature splitFeature = MakeupConfigLoader.getInstance().getSplitFeature();
        if (splitFeature == null) return false;

        //眼影未拆分
        if (aplSeparationOfMakeupItem.itemType() == APLMakeupItemType.APLMakeupItemType_Eyeshadow &&
                TextUtils.isEmpty(aplSeparationOfMakeupItem.tagString())) {
            // Every ".ini" in the template name is removed to form the lookup key; for example,
            // "a.ini" becomes "a". The new items get ".ini" appended again.
            String template = aplSeparationOfMakeupItem.template().replace(".ini", "");
            SplitFeature.EyeshadowBean shadowBean = splitFeature.getEyeshadow().get(template);
            if (shadowBean != null) {
                //上眼影
                SplitFeature.EyeshadowBean.UpperBean upper = shadowBean.getUpper();
                // The upper item is added only when its template is set and the source has a
                // colour-parameter list. With a null colorIndex, it is added without copied
                // colours.
                if (upper != null && upper.getTemplate() != null) {
                    String key = upper.getTemplate() + ".ini";
                    List<Integer> colorIndex = upper.getColorIndex();
                    if (!TextUtils.isEmpty(key)) {
                        ArrayList<APLMakeupColorParamItemImpl> colorParams = aplSeparationOfMakeupItem.getColorParams();
                        if (colorParams != null) {
                            APLSeparationOfMakeupItem upperItem = new APLSeparationOfMakeupItem(APLMakeupItemType.APLMakeupItemType_EyeshadowUpper, key, aplSeparationOfMakeupItem.tagString());
                            if (colorIndex != null) {
                                ArrayList<APLMakeupColorParamItemImpl> upperColorParams = new ArrayList<>();
                                for (Integer index : colorIndex) {
                                    APLMakeupColorParamItemImpl colorParamItem = new APLMakeupColorParamItemImpl();
                                    // colorIndex selects source colour parameters by position. An
                                    // index past the end takes parameter 0's colour with intensity
                                    // 0. For example, indexes [0, 2] with two parameters give
                                    // parameter 0 as is, then parameter 0's colour at intensity 0.
                                    if (index >= colorParams.size()) {
                                        //数组越界保护机制
                                        colorParamItem.initWithColorValue(colorParams.get(0).getColorValue(), 0);
                                    } else {
                                        colorParamItem.initWithColorValue(colorParams.get(index).getColorValue(), colorParams.get(index).getIntensity());
                                    }
                                    upperColorParams.add(colorParamItem);
                                }
                                upperItem.copyColorParams(upperColorParams);
                            }
                            arrayList.add(upperItem);
                        }
                    }
                }

                //下眼影
                SplitFeature.EyeshadowBean.LowerBean lower = shadowBean.getLower();
                // The lower half repeats the upper-half steps with the lower template and its own
                // colour indexes.
                if (lower != null && lower.getTemplate() != null) {
                    String key = lower.getTemplate() + ".ini";
                    List<Integer> colorIndex = lower.getColorIndex();
                    if (!TextUtils.isEmpty(key)) {
                        ArrayList<APLMakeupColorParamItemImpl> colorParams = aplSeparationOfMakeupItem.getColorParams();
                        if (colorParams != null) {
                            APLSeparationOfMakeupItem lowerItem = new APLSeparationOfMakeupItem(APLMakeupItemType.APLMakeupItemType_EyeshadowLower, key, aplSeparationOfMakeupItem.tagString());
                            if (colorIndex != null) {
                                ArrayList<APLMakeupColorParamItemImpl> lowerColorParams = new ArrayList<>();
                                for (Integer index : colorIndex) {
                                    APLMakeupColorParamItemImpl colorParamItem = new APLMakeupColorParamItemImpl();
                                    if (index >= colorParams.size()) {
                                        //数组越界保护机制
                                        colorParamItem.initWithColorValue(colorParams.get(0).getColorValue(), 0);
                                    } else {
                                        colorParamItem.initWithColorValue(colorParams.get(index).getColorValue(), colorParams.get(index).getIntensity());
                                    }
                                    lowerColorParams.add(colorParamItem);
                                }
                                lowerItem.copyColorParams(lowerColorParams);
                            }
                            arrayList.add(lowerItem);
                        }
                    }

                }

                // True once an entry was found, even if neither half added an item.
                return true;
            }
        } else if (aplSeparationOfMakeupItem.itemType() == APLMakeupItemType.APLMakeupItemType_Glitter &&
                TextUtils.isEmpty(aplSeparationOfMakeupItem.tagString())) {
            String template = aplSeparationOfMakeupItem.template().replace(".ini", "");
            SplitFeature.GlitterBean glitterBean = splitFeature.getGlitter().get(template);
            if (glitterBean != null) {
                //上闪粉
                SplitFeature.GlitterBean.UpperBean upper = glitterBean.getUpper();
                if (upper != null && upper.getTemplate() != null) {
                    String key = upper.getTemplate() + ".ini";
                    if (!TextUtils.isEmpty(key)) {
                        APLSeparationOfMakeupItem upperItem = new APLSeparationOfMakeupItem(APLMakeupItemType.APLMakeupItemType_GlitterUpper, key, aplSeparationOfMakeupItem.tagString());
                        arrayList.add(upperItem);
                    }
                }

                //下闪粉
                SplitFeature.GlitterBean.LowerBean lower = glitterBean.getLower();
                if (lower != null && lower.getTemplate() != null) {
                    String key = lower.getTemplate() + ".ini";
                    if (!TextUtils.isEmpty(key)) {
                        APLSeparationOfMakeupItem lowerItem = new APLSeparationOfMakeupItem(APLMakeupItemType.APLMakeupItemType_GlitterLower, key, aplSeparationOfMakeupItem.tagString());
                        arrayList.add(lowerItem);
                    }
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Invalid when the roll is strictly between 60 and 300; for example, 30 and 330 pass while 90
     * fails. Invalid as well when isFaceRectTooSmall rejects the face rectangle.
     */
    private static boolean isValidFace(APLMakeupPublic.APLFaceSource aplFaceSource) {
        // 侧脸旋转角
        if (aplFaceSource.getRollDegree() > 60 &&
                aplFaceSource.getRollDegree() < 300) {
            return false;
        }

        // 人脸框过小视为无效
        Rect faceRect = aplFaceSource.getFaceRect();
        if (isFaceRectTooSmall(faceRect.left, faceRect.top, faceRect.right, faceRect.bottom)) {
            return false;
        }
        return true;
    }

    /**
     * Shared colour writer for the colour, foundation, lip-liner and contour readers. It does
     * nothing for a visible item, clears the colour for a special value, and otherwise sets
     * item.value.
     */
    private static void applyColor(APLItemsEditSessionInterface.APLColorItemEditSession session, MakeupItem item) {
        if (!item.visible) {
            if (item.isSpecialValue()) {
                session.clearColor();
            } else {
                session.setColorValue(item.value);
            }
        }
    }
}
