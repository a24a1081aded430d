/*
 * Works out which files a makeup template of a given type and name needs, and which of them are
 * still absent locally. buildTemplateSubdir maps a type to a folder under the provider's template
 * directory, while getTemplateRootDir picks the base that the result's keys are built on.
 * getResourceFiles joins the two: it checks each expected file on disk, first trying
 * FileUtil.existsOrCopy when allowed, and returns a map with one entry per file still missing, so
 * an empty map means the template is complete, which is all hasAllResources tests. createItem and
 * getPngPath locate a template's png preview.
 */
package app.template;

import android.content.Context;
import android.text.TextUtils;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;

import com.SelneTix.tools.FileUtil;
import com.SelneTix.tools.ZipUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import app.frame.data.MakeupTemplate;

public class MakeupResources {

    /**
     * Returns entries of key (getTemplateRootDir base + name + extension) to the local File the
     * template needs at that name; present files are left out, so the map lists only what is
     * missing.
     */
    public static Map<String, File> getResourceFiles(APLMakeupAppProvide.APLResTemplateType type, String makeupName, boolean allowDownload) {
        Map<String, File> resources = new HashMap<>();
        // Strips one extension so "rose.png" and "rose" check the same files.
        makeupName = stripExtension(makeupName);
        // The name "none" and a null type both give an empty map, which hasAllResources reports as
        // complete.
        if ("none".equals(makeupName)) {
            return resources;
        }
        if (type == null) {
            return resources;
        }
        // With both flags false this is the bare type folder, such as "blush" for Blush, or "" for
        // a type that buildTemplateSubdir has no folder for.
        String fileDir = buildTemplateSubdir(type, makeupName, "", false, false);
        // Both values come through the MakeupConfig singleton, which creates AppConfigProvider on
        // first use.
        String templateRoot = MakeupConfig.getInstance().getConfig().getTemplateDir();
        Context context = MakeupConfig.getInstance().getConfig().getContext();
        // Types with no folder look for cng2, png and ini directly in the template root using only
        // a disk check; existsOrCopy is not tried here, whatever allowDownload says.
        if (TextUtils.isEmpty(fileDir)) {
            String rootResDir = getTemplateRootDir(type);
            String cngPath = templateRoot + makeupName + ".cng2";
            if (!FileUtil.exists(cngPath)) {
                resources.put(rootResDir + makeupName + ".cng2", new File(cngPath));
            }
            String pngPath = templateRoot + makeupName + ".png";
            if (!FileUtil.exists(pngPath)) {
                resources.put(rootResDir + makeupName + ".png", new File(pngPath));
            }
            String iniPath = templateRoot + makeupName + ".ini";
            if (!FileUtil.exists(iniPath)) {
                resources.put(rootResDir + makeupName + ".ini", new File(iniPath));
            }
            return resources;
        }
        // Every lookup below is templateRoot + subdirPath + name + extension, e.g. templateRoot +
        // "blush/rose.cng2".
        String subdirPath = fileDir + "/";
        switch (type) {
            /**
             *  新版3D模板文件结构一致
             *
             *      cng2/ini/png
             */
            case APLResTemplateType_Bronzer:                //3d修容
            case APLResTemplateType_IrisColor:              //3d虹膜
            case APLResTemplateType_HairDecoration:         //发饰
            case APLResTemplateType_Earring:                //耳环
            case APLResTemplateType_CatchLight:             //美瞳
            case APLResTemplateType_ColorEyeline_Upper:     //3d外眼线
            case APLResTemplateType_ColorEyeline_Lower:     //3d内眼线
            case APLResTemplateType_Blush:                  //3d腮红
            case APLResTemplateType_Eyeshadow:              //3d眼影
            case APLResTemplateType_EyeshadowUpper:         //3d上眼影
            case APLResTemplateType_EyeshadowLower:         //3d下眼影
            case APLResTemplateType_EyecolorConcealerLight: //3d遮瑕
            case APLResTemplateType_EyecolorConcealerShadow:
            case APLResTemplateType_Reflection:
            {
                // Each file goes through existsOrDownload and, if absent, adds key destDir + name
                // + extension mapped to its local path. Example for Blush and "rose": a missing
                // local "blush/rose.ini" adds key getResourceDir() + "rose.ini".
                String destDir = getTemplateRootDir(type);
                String cngPath = templateRoot + subdirPath + makeupName + ".cng2";
                if (!existsOrDownload(context, cngPath, makeupName + ".cng2", fileDir, allowDownload)) {
                    resources.put(destDir + makeupName + ".cng2", new File(cngPath));
                }
                String pngPath = templateRoot + subdirPath + makeupName + ".png";
                if (!existsOrDownload(context, pngPath, makeupName + ".png", fileDir, allowDownload)) {
                    resources.put(destDir + makeupName + ".png", new File(pngPath));
                }
                String iniPath = templateRoot + subdirPath + makeupName + ".ini";
                if (!existsOrDownload(context, iniPath, makeupName + ".ini", fileDir, allowDownload)) {
                    resources.put(destDir + makeupName + ".ini", new File(iniPath));
                }
                break;
            }
            /**
             *  需要png和cng的模板素材
             */
            case APLResTemplateType_Eyelash_Upper:      //睫毛
            case APLResTemplateType_Eyelash_Lower:      //睫毛
            case APLResTemplateType_Eyeline_Upper:
            case APLResTemplateType_Eyeline_Lower:
            case APLResTemplateType_Eyebrow:            //眉毛
            case APLResTemplateType_FacePaint:          //人脸彩绘
            case APLResTemplateType_LipTattoo:          //唇彩
            case APLResTemplateType_ColorLipstick:      //唇膏
            case APLResTemplateType_Glitter:
            case APLResTemplateType_GlitterUpper:
            case APLResTemplateType_GlitterLower:
            {
                // Same step as above, but these types need only the cng2 and png files.
                String destDir = getTemplateRootDir(type);
                String cngPath = templateRoot + subdirPath + makeupName + ".cng2";
                if (!existsOrDownload(context, cngPath, makeupName + ".cng2", fileDir, allowDownload)) {
                    resources.put(destDir + makeupName + ".cng2", new File(cngPath));
                }
                String pngPath = templateRoot + subdirPath + makeupName + ".png";
                if (!existsOrDownload(context, pngPath, makeupName + ".png", fileDir, allowDownload)) {
                    resources.put(destDir + makeupName + ".png", new File(pngPath));
                }
                break;
            }
            case APLResTemplateType_FacePaint2:    //人脸彩绘
            {
                // 人脸彩绘(ini, mask, color)
                String destDir = getTemplateRootDir(type);
                // Two suffixed jpg files plus the ini, all keyed on the default resource base.
                String colorPath = templateRoot + subdirPath + makeupName + "_color.jpg";
                if (!existsOrDownload(context, colorPath, makeupName + "_color.jpg", fileDir, allowDownload)) {
                    resources.put(destDir + makeupName + "_color.jpg", new File(colorPath));
                }
                String maskPath = templateRoot + subdirPath + makeupName + "_mask.jpg";
                if (!existsOrDownload(context, maskPath, makeupName + "_mask.jpg", fileDir, allowDownload)) {
                    resources.put(destDir + makeupName + "_mask.jpg", new File(maskPath));
                }
                String iniPath = templateRoot + subdirPath + makeupName + ".ini";
                if (!existsOrDownload(context, iniPath, makeupName + ".ini", fileDir, allowDownload)) {
                    resources.put(destDir + makeupName + ".ini", new File(iniPath));
                }
                break;
            }
            /**
             *  3d假发
             */
            case APLResTemplateType_Wig:    //发型模板素材
            {
                // Wig keys use getStyleDir as their base; the hs, _mask.jpg and jpg files are
                // looked up under "hair/".
                String destDir = getTemplateRootDir(type);
                String hsPath = templateRoot + subdirPath + makeupName + ".hs";
                if (!existsOrDownload(context, hsPath, makeupName + ".hs", fileDir, allowDownload)) {
                    resources.put(destDir + makeupName + ".hs", new File(hsPath));
                }
                String maskPath = templateRoot + subdirPath + makeupName + "_mask.jpg";
                if (!existsOrDownload(context, maskPath, makeupName + "_mask.jpg", fileDir, allowDownload)) {
                    resources.put(destDir + makeupName + "_mask.jpg", new File(maskPath));
                }
                String jpgPath = templateRoot + subdirPath + makeupName + ".jpg";
                if (!existsOrDownload(context, jpgPath, makeupName + ".jpg", fileDir, allowDownload)) {
                    resources.put(destDir + makeupName + ".jpg", new File(jpgPath));
                }
                break;
            }
            /**
             *  真实染发
             */
            case APLResTemplateType_HairColorNormal:    //真实染发
            case APLResTemplateType_HairColorRainbow:   //真实染发
            {
                // 真实染发（jpg）
                String destDir = getTemplateRootDir(type);
                // Both hair-colour types share the "realhair/" folder and key their single jpg on
                // getCacheDir.
                String jpgPath = templateRoot + subdirPath + makeupName + ".jpg";
                if (!existsOrDownload(context, jpgPath, makeupName + ".jpg", fileDir, allowDownload)) {
                    resources.put(destDir + makeupName + ".jpg", new File(jpgPath));
                }
                break;
            }
            /**
             *  单个png文件的模板素材
             */
            case APLResTemplateType_FaceShape:      //瘦脸
            case APLResTemplateType_Dimple:         //酒窝
            case APLResTemplateType_Freckle:        //雀斑
            case APLResTemplateType_BeautySpot:     //痣
            {
                // Dimple, Freckle and BeautySpot keys gain an extra folder from
                // getTemplateRootDir, e.g. resource base + "dimples/", while FaceShape uses the
                // plain resource base.
                String destDir = getTemplateRootDir(type);
                String pngPath = templateRoot + subdirPath + makeupName + ".png";
                if (!existsOrDownload(context, pngPath, makeupName + ".png", fileDir, allowDownload)) {
                    resources.put(destDir + makeupName + ".png", new File(pngPath));
                }
                break;
            }
            /**
             *  需要ini和jpg文件的模板素材
             */
            case APLResTemplateType_ContourLight:   //3D修容(高光)
            case APLResTemplateType_ContourShadow:  //3D修容(阴影)
            {
                // Looks under "contour/lighting" or "contour/shadow", so the ini and jpg sit two
                // folders deep.
                String destDir = getTemplateRootDir(type);
                String iniPath = templateRoot + subdirPath + makeupName + ".ini";
                if (!existsOrDownload(context, iniPath, makeupName + ".ini", fileDir, allowDownload)) {
                    resources.put(destDir + makeupName + ".ini", new File(iniPath));
                }
                String jpgPath = templateRoot + subdirPath + makeupName + ".jpg";
                if (!existsOrDownload(context, jpgPath, makeupName + ".jpg", fileDir, allowDownload)) {
                    resources.put(destDir + makeupName + ".jpg", new File(jpgPath));
                }
                break;
            }
            /**
             *  xml和图片文件的模板素材
             */
            case APLResTemplateType_Spotlight2dSticker:
            {
                //需要先解压
                String p2pPath = templateRoot + subdirPath + makeupName + ".p2p";
                // Checks the unpacked folder templateRoot + "2dsticker/" + name, handing name +
                // ".xml" to existsOrCopy. When that folder is absent but a local .p2p archive
                // exists, it is unzipped into the folder and deleted; only when neither exists is
                // the .p2p reported missing, so an archive fetched after this call is unpacked by
                // a later call.
                if (!existsOrDownload(context, templateRoot + subdirPath + makeupName, makeupName + ".xml", fileDir, allowDownload)) {
                    if (FileUtil.exists(p2pPath)) {
                        ZipUtils.unzipFile(p2pPath, templateRoot + subdirPath + makeupName);
                        // With the archive gone, the unpacked folder is the only thing later calls
                        // find.
                        FileUtil.delete(p2pPath);
                    } else {
                        resources.put(getTemplateRootDir(type) + makeupName + ".p2p", new File(p2pPath));
                    }
                }
                break;
            }
        }
        // Empty when every expected file was found on disk or reported present by existsOrCopy.
        return resources;
    }

    /**
     * Builds a preview entry for a template, preferring a png on disk at templateDir + fileDir +
     * "/" + name + ".png" and otherwise one that FileUtil.isFileAvailable finds by name and
     * fileDir; returns null for an empty name or when neither check finds it.
     */
    public static MakeupTemplate createItem(String makeupName, String fileDir, int sortIndex) {
        makeupName = stripExtension(makeupName);
        if (TextUtils.isEmpty(makeupName)) {
            return null;
        }
        MakeupTemplate item = null;
        // Example: fileDir "blush" and name "rose.png" check templateDir + "blush/rose.png",
        // passed on with 3 as the third argument.
        if (FileUtil.exists(MakeupConfig.getInstance().getConfig().getTemplateDir() + fileDir + "/" + makeupName + ".png")) {
            item = MakeupTemplate.create(makeupName, MakeupConfig.getInstance().getConfig().getTemplateDir() + fileDir + "/" + makeupName + ".png", 3, sortIndex);
        } else if (FileUtil.isFileAvailable(MakeupConfig.getInstance().getConfig().getContext(), makeupName + ".png", fileDir)) {
            // This branch passes the path relative to fileDir, not the absolute one, and 0 as the
            // third argument.
            item = MakeupTemplate.create(makeupName, fileDir + "/" + makeupName + ".png", 0, sortIndex);
        }
        return item;
    }

    /**
     * Always appends the name, so the result has no trailing slash, e.g. "hair/bob", or
     * "hair/none" when the name is empty.
     */
    public static String getTemplateDir(APLMakeupAppProvide.APLResTemplateType type, String makeupName, String deviceType) {
        return buildTemplateSubdir(type, makeupName, deviceType, true, true);
    }

    /**
     * Maps a type to a folder relative to the template directory. includeName appends "/" plus the
     * name without its extension and takes precedence over appendSlash, which otherwise adds a
     * trailing "/". For Wig and "bob.hs": includeName true gives "hair/bob", false/true gives
     * "hair/", false/false gives "hair". A null type throws at the switch, so callers check for
     * null first.
     */
    public static String buildTemplateSubdir(APLMakeupAppProvide.APLResTemplateType type, String makeupName, String deviceType, boolean includeName, boolean appendSlash) {
        String templateDir = "";
        switch (type) {
            case APLResTemplateType_Wig:
                templateDir = "hair";
                break;
            case APLResTemplateType_Earring:
                templateDir = "earring";
                break;
            case APLResTemplateType_HairDecoration:
                templateDir = "accessory";
                break;
            case APLResTemplateType_Blush:
                templateDir = "blush";
                break;
            case APLResTemplateType_Eyelash_Upper:
                templateDir = "eyelash_upper";
                break;
            case APLResTemplateType_Eyelash_Lower:
                templateDir = "eyelash_lower";
                break;
            case APLResTemplateType_Eyeline_Upper:
                templateDir = "eyeline_upper";
                break;
            case APLResTemplateType_Eyeline_Lower:
                templateDir = "eyeline_lower";
                break;
            case APLResTemplateType_Eyebrow:
                templateDir = "eyebrow";
                break;
            case APLResTemplateType_IrisColor:
                templateDir = "iriscolor";
                break;
            case APLResTemplateType_ColorEyeline_Upper:
                templateDir = "coloreyeline_upper";
                break;
            case APLResTemplateType_ColorEyeline_Lower:
                templateDir = "coloreyeline_lower";
                break;
            case APLResTemplateType_FacePaint:
                templateDir = "facepaint";
                break;
            case APLResTemplateType_FacePaint2:
                templateDir = "fpaint";
                break;
            case APLResTemplateType_CatchLight:
                templateDir = "catchlight";
                break;
            case APLResTemplateType_HairColorNormal:
            case APLResTemplateType_HairColorRainbow:
                templateDir = "realhair";
                break;
            case APLResTemplateType_LipTattoo:
                templateDir = "liptattoo";
                break;
            case APLResTemplateType_FaceShape:
                templateDir = "fpaint3d";
                break;
            case APLResTemplateType_Dimple:
                templateDir = "dimples";
                break;
            case APLResTemplateType_Freckle:
                templateDir = "freckles";
                break;
            case APLResTemplateType_BeautySpot:
                templateDir = "beauty_mole";
                break;
            case APLResTemplateType_Eyeshadow:
                templateDir = "eyeshadow";
                break;
            case APLResTemplateType_EyeshadowUpper:
                templateDir = "eyeshadow_upper";
                break;
            case APLResTemplateType_EyeshadowLower:
                templateDir = "eyeshadow_lower";
                break;
            case APLResTemplateType_Glitter:
                templateDir = "glitter";
                break;
            case APLResTemplateType_GlitterUpper:
                templateDir = "glitter_upper";
                break;
            case APLResTemplateType_GlitterLower:
                templateDir = "glitter_lower";
                break;
            case APLResTemplateType_ContourLight:
                // Some folders are nested, so the result can hold several path segments.
                templateDir = "contour/lighting";
                break;
            case APLResTemplateType_ContourShadow:
                templateDir = "contour/shadow";
                break;
            case APLResTemplateType_Bronzer:
                templateDir = "bronzer";
                break;
            case APLResTemplateType_EyecolorConcealerLight:
                templateDir = "eye_concealer/template";
                break;
            case APLResTemplateType_Spotlight2dSticker:
                templateDir = "2dsticker";
                break;
            case APLResTemplateType_Reflection:
                templateDir = "eye_reflection";
                break;
            case APLResTemplateType_ColorLipstick:  //唇膏
                templateDir = "lipstick";
                break;
        }
        // Types with no mapping return "" before any name or slash is added, whatever the flags;
        // getResourceFiles relies on that empty value to choose its flat layout.
        if (TextUtils.isEmpty(templateDir)) {
            return templateDir;
        }
        if (includeName) {
            if (TextUtils.isEmpty(makeupName)) {
                // An empty name still yields a folder, named "none".
                makeupName = "none";
            }
            templateDir += "/" + stripExtension(makeupName);
        } else if (appendSlash) {
            templateDir += "/";
        }
        return templateDir;
    }

    /**
     * Absolute local folder for one template: the template directory followed by, e.g.,
     * "blush/rose".
     */
    public static String getTemplateFullPath(APLMakeupAppProvide.APLResTemplateType type, String makeupName, String deviceType) {
        return MakeupConfig.getInstance().getConfig().getTemplateDir() + getTemplateDir(type, makeupName, deviceType);
    }

    /**
     * Returns the preview png's path on the key base from getTemplateRootDir, not on the local
     * folder, e.g. resource base + "dimples/a.png" for Dimple and "a.png"; "" for an empty name.
     */
    public static String getPngPath(APLMakeupAppProvide.APLResTemplateType type, String makeupName) {
        makeupName = stripExtension(makeupName);
        if (TextUtils.isEmpty(makeupName)) {
            return "";
        }
        String templateDir = getTemplateRootDir(type);
        return templateDir + makeupName + ".png";
    }

    /**
     * Picks the base that getResourceFiles and getPngPath prefix their names with: the style base
     * for Wig, the cache base for both hair-colour types, a named subfolder of the resource base
     * for Dimple, Freckle and BeautySpot, and the resource base itself for every other type; ""
     * for null.
     */
    public static String getTemplateRootDir(APLMakeupAppProvide.APLResTemplateType type) {
        if (type == null) {
            return "";
        }
        String templateDir;
        switch (type) {
            case APLResTemplateType_Wig:
                templateDir = MakeupConfig.getInstance().getConfig().getStyleDir();
                break;
            case APLResTemplateType_HairColorNormal:
            case APLResTemplateType_HairColorRainbow:
                templateDir = MakeupConfig.getInstance().getConfig().getCacheDir();
                break;
            case APLResTemplateType_Dimple:
                templateDir = MakeupConfig.getInstance().getConfig().getResourceDir() + "dimples/";
                break;
            case APLResTemplateType_Freckle:
                templateDir = MakeupConfig.getInstance().getConfig().getResourceDir() + "freckles/";
                break;
            case APLResTemplateType_BeautySpot:
                templateDir = MakeupConfig.getInstance().getConfig().getResourceDir() + "beautymole/";
                break;
            default:
                templateDir = MakeupConfig.getInstance().getConfig().getResourceDir();
                break;
        }
        return templateDir;
    }

    /**
     * With allowDownload set, a true result from existsOrCopy counts as present without a disk
     * check. Otherwise only the disk is checked.
     */
    private static boolean existsOrDownload(Context context, String filePath, String relativePath, String fileDir, boolean allowDownload) {
        boolean result = false;
        if (allowDownload) {
            // Receives the absolute local path together with the file name and the type folder,
            // e.g. "rose.png" and "blush".
            result = FileUtil.existsOrCopy(context, filePath, relativePath, fileDir);
        }
        if (!result) {
            result = FileUtil.exists(filePath);
        }
        return result;
    }

    /**
     * True when getResourceFiles lists nothing missing, which includes the "none" name and a null
     * type. With allowDownload it may copy files as a side effect, and for 2D stickers it may also
     * unzip a local archive.
     */
    public static boolean hasAllResources(APLMakeupAppProvide.APLResTemplateType type, String makeupName, boolean allowDownload) {
        Map<String, File> resources = getResourceFiles(type, makeupName, allowDownload);
        return resources == null || resources.isEmpty();
    }

    /**
     * Cuts at the last dot, but a dot at index 0 is kept: "a.b.png" gives "a.b", ".ini" stays
     * ".ini", and null or "" come back unchanged.
     */
    public static String stripExtension(String makeup) {
        String makeupName = makeup;
        if (!TextUtils.isEmpty(makeup)) {
            int extensionIndex = makeup.lastIndexOf('.');
            if( extensionIndex > 0 ) {
                makeupName = makeup.substring(0, extensionIndex);
            }
        }
        return makeupName;
    }
}
