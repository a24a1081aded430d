/*
 * Defines the kinds of entries an LRU cache of makeup resources can hold: each nested class wraps
 * decoded images, raw bytes or key points for one resource kind and reports its footprint through
 * getDataSize. Static key helpers build the string under which each kind is stored. Most of them
 * delegate to APLLRUCacheItemData.getCacheKeyByResTemplateType, which joins the item-type ordinal,
 * the template-type ordinal and the asset identity with underscores. Instances come from static
 * createWith factories that set every field once; the classes shown expose only getters, so
 * entries are read-only after creation. A size is the sum of image byte counts, array lengths and
 * UserData length, each narrowed to int.
 */
package arcsoft.pssg.aplmakeupprocess.cache;

import arcsoft.aisg.dataprovider.DataStyleParser;
import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.dataprovider.UserData;
import arcsoft.pssg.aplmakeupprocess.api.APLHairColor;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;

import java.util.HashMap;

public class APLLRUCacheObject {

    /**
     * Face shape entry holding a single template image; its key is a template key of type
     * APLResTemplateType_FaceShape.
     */
    public static class APLLRUCacheItemFaceShape2Template implements APLLRUCacheItem {
        private RawImage m_templateImageModel;

        private APLLRUCacheItemFaceShape2Template() {
        }

        /**
         * Stores the image reference as given; a null image is accepted and makes getDataSize
         * report 0.
         */
        public static APLLRUCacheItemFaceShape2Template createWith(RawImage templateImageModel) {
            APLLRUCacheItemFaceShape2Template instance = new APLLRUCacheItemFaceShape2Template();
            instance.m_templateImageModel = templateImageModel;
            return instance;
        }

        @Override
        public int getDataSize() {
            int dataSize = 0;
            if (m_templateImageModel != null) {
                dataSize += (int)m_templateImageModel.getImageDataSize();
            }
            return dataSize;
        }

        public static String getCacheKeyByTemplateIdentity(String templateIdentity) {
            // Produces "1_<FaceShape ordinal>_<identity>", since
            // APLLRUCacheItemType_ResTemplateData is the second enum constant and so has ordinal
            // 1.
            return APLLRUCacheItemData.getCacheKeyByResTemplateType(APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_FaceShape, templateIdentity);
        }

        public RawImage templateImageModel() {
            return m_templateImageModel;
        }
    }

    /**
     * FP3D material entry with two maps: texture path to image, and material name to a flag
     * telling whether that material is used as a cube texture.
     */
    public static class APLLRUCacheItemFp3dMtlTemplate implements APLLRUCacheItem {
        private HashMap<String, RawImage> m_mtl2Image = null;
        private HashMap<String, Boolean> m_mtlCubeTex = null;

        private APLLRUCacheItemFp3dMtlTemplate() {}

        /**
         * Returns null, not an empty entry, when mtl2Image is null or empty, so callers must check
         * the result before caching it. Both maps are copied into new HashMaps, so later changes
         * to the caller's maps do not reach the cache, though the RawImage values are shared. The
         * cube-texture map is copied only when an instance exists and the map is non-empty;
         * otherwise it stays null.
         */
        public static APLLRUCacheItemFp3dMtlTemplate createWith(HashMap<String, RawImage>mtl2Image, HashMap<String, Boolean> mtlCubeTex) {
            APLLRUCacheItemFp3dMtlTemplate instance = null;
            //check mtl2Image
            if((mtl2Image != null) && (mtl2Image.size()>0)) {
                instance = new APLLRUCacheItemFp3dMtlTemplate();
                instance.m_mtl2Image = new HashMap<String, RawImage>(mtl2Image);
            }
            //check mtlCubeTex
            if((instance != null) && (mtlCubeTex != null) && (mtlCubeTex.size()>0)) {
                instance.m_mtlCubeTex = new HashMap<String, Boolean>(mtlCubeTex);
            }
            return instance;
        }

        /**
         * Counts only the images; the cube-texture flags add nothing to the size.
         */
        @Override
        public int getDataSize() {
            int dataSize = 0;
            if(m_mtl2Image!=null) {
                for(RawImage mtlImg : m_mtl2Image.values()) {
                    if(mtlImg!=null) {
                        dataSize += (int)mtlImg.getImageDataSize();
                    }
                }
            }
            return dataSize;
        }

        /**
         * Empties both maps when the entry is finalized, before the superclass finalizer runs; the
         * images themselves are not otherwise touched here.
         */
        @Override
        protected void finalize() throws Throwable {
            if(m_mtl2Image!=null) {
                m_mtl2Image.clear();
            }
            if(m_mtlCubeTex!=null) {
                m_mtlCubeTex.clear();
            }
            super.finalize();
        }

        public static String getCacheKeyByTemplateIdentity(String templateIdentity) {
            return APLLRUCacheItemData.getCacheKeyByResTemplateType(APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_FP3DMaterialRes, templateIdentity);
        }

        /**
         * Gives null both when the path has no entry and when the entry has no image map.
         */
        public RawImage getMtlImg(String texPath) {
            if(m_mtl2Image != null) {
                return m_mtl2Image.get(texPath);
            }
            return null;
        }

        /**
         * Treats a missing map, a missing name and a stored null flag all as false. For example,
         * with {"a": true}, isAsCubeTex("a") is true and isAsCubeTex("b") is false.
         */
        public boolean isAsCubeTex(String mtlName) {
            boolean bAsCubeTex = false;
            if(m_mtlCubeTex != null) {
                if(m_mtlCubeTex.containsKey(mtlName)) {
                    Boolean b = m_mtlCubeTex.get(mtlName);
                    if(b != null) {
                        bAsCubeTex = b;
                    }
                }
            }
            return bAsCubeTex;
        }


    }

    /**
     * Wig entry holding a hair image, its mask image and the structure data, all stored as given
     * and possibly null.
     */
    public static class APLLRUCacheItemWigTemplate implements APLLRUCacheItem {

        private UserData m_hairStructData;
        private RawImage m_hairImageModel;
        private RawImage m_hairMaskImageModel;

        private APLLRUCacheItemWigTemplate() {
        }

        public static APLLRUCacheItemWigTemplate createWith(RawImage imageModel, RawImage maskModel, UserData structData) {
            APLLRUCacheItemWigTemplate instance = new APLLRUCacheItemWigTemplate();
            instance.m_hairImageModel = imageModel;
            instance.m_hairMaskImageModel = maskModel;
            instance.m_hairStructData = structData;
            return instance;
        }

        /**
         * Adds both image sizes and the structure data length, skipping any null part; for
         * example, images of 1000 and 250 bytes with 40 bytes of data give 1290.
         */
        @Override
        public int getDataSize() {
            int dataSize = 0;
            if(m_hairImageModel != null) {
                dataSize += (int)m_hairImageModel.getImageDataSize();
            }
            if (m_hairMaskImageModel != null) {
                dataSize += (int)m_hairMaskImageModel.getImageDataSize();
            }
            if (m_hairStructData != null) {
                dataSize += m_hairStructData.length();
            }
            return dataSize;
        }

        public static String getCacheKeyByTemplateIdentity(String templateIdentity) {
            return APLLRUCacheItemData.getCacheKeyByResTemplateType(APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_Wig, templateIdentity);
        }

        public RawImage hairImageModel() {
            return m_hairImageModel;
        }

        public RawImage hairMaskImageModel() {
            return m_hairMaskImageModel;
        }

        public UserData hairStructData() {
            return m_hairStructData;
        }
    }

    /**
     * Plain data entry wrapping one UserData. It also hosts the shared key builders that most
     * template entries call.
     */
    public static class APLLRUCacheItemData implements APLLRUCacheItem {
        private UserData m_data;

        private APLLRUCacheItemData() {
        }

        public static APLLRUCacheItemData createWith(UserData data) {
            APLLRUCacheItemData instance = new APLLRUCacheItemData();
            instance.m_data = data;
            return instance;
        }

        @Override
        public int getDataSize() {
            if (m_data != null) {
                return m_data.length();
            }
            return 0;
        }

        /**
         * Content keys have two parts, "0_<content ordinal>", while template keys start with 1 and
         * hair color keys with 2. Because of that leading type number, keys of different
         * categories cannot be equal.
         */
        public static String getCacheKeyByResContentType(APLMakeupAppProvide.APLResContentType resContentType) {
            return DataStyleParser.ENStrFormat("%d_%d", APLLRUCacheItemType.APLLRUCacheItemType_ResContentData.ordinal(), resContentType.ordinal());
        }

        /**
         * Three-part key "1_<template ordinal>_<identity>". A null identity is replaced by a fixed
         * placeholder string, so null still yields a usable key, and all null identities of one
         * type share one entry.
         */
        public static String getCacheKeyByResTemplateType(APLMakeupAppProvide.APLResTemplateType resTemplateType, String assetIdentity) {
            return DataStyleParser.ENStrFormat("%d_%d_%s", APLLRUCacheItemType.APLLRUCacheItemType_ResTemplateData.ordinal(), resTemplateType.ordinal(), assetIdentity == null ? "##None%%%" : assetIdentity);
        }

        public UserData data() {
            return m_data;
        }
    }

    /**
     * Hair color entry holding a color image and an alpha image.
     */
    public static class APLLRUCacheItemHairColor implements APLLRUCacheItem {
        private RawImage m_colorImageModel;
        private RawImage m_colorAlphaImageModel;

        private APLLRUCacheItemHairColor() {

        }

        /**
         * The argument order is color image, then alpha image; both are stored as given, including
         * null.
         */
        public static APLLRUCacheItemHairColor createWith(RawImage colorImageModel, RawImage colorAlphaImageModel) {
            APLLRUCacheItemHairColor instance = new APLLRUCacheItemHairColor();
            instance.m_colorAlphaImageModel = colorAlphaImageModel;
            instance.m_colorImageModel = colorImageModel;
            return instance;
        }

        @Override
        public int getDataSize() {
            int dataSize = 0;
            if (m_colorAlphaImageModel != null) {
                dataSize += (int)m_colorAlphaImageModel.getImageDataSize();
            }
            if (m_colorImageModel != null) {
                dataSize += (int)m_colorImageModel.getImageDataSize();
            }
            return dataSize;
        }

        /**
         * Key "2_<hash key>". hairColor is dereferenced, so it must not be null, and two colors
         * with the same getHashKey share one cache entry.
         */
        public static String getCacheKeyByHairColor(APLHairColor hairColor) {
            return DataStyleParser.ENStrFormat("%d_%s", APLLRUCacheItemType.APLLRUCacheItemType_HairColorData.ordinal(), hairColor.getHashKey());
        }

        public RawImage colorImageModel() {
            return m_colorImageModel;
        }

        public RawImage colorAlphaImageModel() {
            return m_colorAlphaImageModel;
        }
    }

    /**
     * Contour entry with template and mask images, key points, and a flag telling whether it uses
     * the new contour form. The flag is returned by isNewContour but is not part of the key or the
     * size.
     */
    public static class APLLRUCacheItemNewContourTemplate implements APLLRUCacheItem {
        private RawImage m_templateImageModel;
        private RawImage m_maskImageModel;
        private int[] m_keyPoints;
        private boolean m_isNewContour;

        private APLLRUCacheItemNewContourTemplate() {}

        public static APLLRUCacheItemNewContourTemplate createWith(RawImage templateImageModel, RawImage maskImageModel, int[] keyPoints, boolean isNewContour) {
            APLLRUCacheItemNewContourTemplate instance = new APLLRUCacheItemNewContourTemplate();
            instance.m_templateImageModel = templateImageModel;
            instance.m_maskImageModel = maskImageModel;
            instance.m_keyPoints = keyPoints;
            instance.m_isNewContour = isNewContour;
            return instance;
        }

        @Override
        public int getDataSize() {
            int dataSize = 0;
            if (m_templateImageModel != null) {
                dataSize += (int)m_templateImageModel.getImageDataSize();
            }
            if (m_maskImageModel != null) {
                dataSize += (int)m_maskImageModel.getImageDataSize();
            }
            if (m_keyPoints != null) {
                // Each int key point is counted as four bytes, so 100 points add 400.
                dataSize += m_keyPoints.length*4;
            }
            return dataSize;
        }

        //bronzer, no need isLight
        public static String getCacheKeyByBronzerTemplateIdentity(APLItemsEditSessionInterface.APLMakeupContourAreaType contourAreaType, String assetIdentity) {
            // Four-part key "1_<Bronzer ordinal>_<area ordinal>_<identity>". A null identity
            // becomes "unknown" here rather than the placeholder the shared builder uses.
            APLMakeupAppProvide.APLResTemplateType resTemplateType = APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_Bronzer;
            return DataStyleParser.ENStrFormat("%d_%d_%d_%s", APLLRUCacheItemType.APLLRUCacheItemType_ResTemplateData.ordinal(), resTemplateType.ordinal(), contourAreaType.ordinal(), assetIdentity == null ? "unknown" : assetIdentity);
        }

        //contour light and shadow
        public static String getCacheKeyByTemplateIdentity(APLItemsEditSessionInterface.APLMakeupContourAreaType contourAreaType, String assetIdentity, boolean isLight) {
            // isLight chooses between ContourLight and ContourShadow. The key layout matches the
            // bronzer key, with only the template type differing.
            APLMakeupAppProvide.APLResTemplateType resTemplateType = isLight ? APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_ContourLight : APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_ContourShadow;
            return DataStyleParser.ENStrFormat("%d_%d_%d_%s", APLLRUCacheItemType.APLLRUCacheItemType_ResTemplateData.ordinal(), resTemplateType.ordinal(), contourAreaType.ordinal(), assetIdentity == null ? "unknown" : assetIdentity);
        }

        public boolean isNewContour(){
            return m_isNewContour;
        }

        public RawImage templateImageModel() {
            return m_templateImageModel;
        }

        public RawImage maskImageModel() {
            return m_maskImageModel;
        }

        public int[] keyPoints() {
            return m_keyPoints;
        }
    }

    /**
     * Accessory entry with one template image. The caller supplies the template type, so a single
     * class serves several resource types.
     */
    public static class APLLRUCacheItemAccessoryTemplate implements APLLRUCacheItem {
        private RawImage m_templateImageModel;

        private APLLRUCacheItemAccessoryTemplate() {}

        public static APLLRUCacheItemAccessoryTemplate createWith(RawImage templateImageModel) {
            APLLRUCacheItemAccessoryTemplate instance = new APLLRUCacheItemAccessoryTemplate();
            instance.m_templateImageModel = templateImageModel;
            return instance;
        }

        @Override
        public int getDataSize() {
            int dataSize = 0;
            if (m_templateImageModel != null) {
                dataSize += (int)m_templateImageModel.getImageDataSize();
            }
            return dataSize;
        }

        public static String getCacheKeyByTemplateIdentity(APLMakeupAppProvide.APLResTemplateType resTemplateType, String templateIdentityData) {
            return APLLRUCacheItemData.getCacheKeyByResTemplateType(resTemplateType, templateIdentityData);
        }

        public RawImage getTemplateImageModel() {
            return m_templateImageModel;
        }
    }

    /**
     * Contour template entry with template image, mask image and key points, sized the same way as
     * the new contour entry.
     */
    public static class APLLRUCacheItemContourTemplate implements APLLRUCacheItem {
        private RawImage m_templateImageModel;
        private RawImage m_maskImageModel;
        private int[] m_keyPoints;

        private APLLRUCacheItemContourTemplate() {}

        public static APLLRUCacheItemContourTemplate createWith(RawImage templateImageModel, RawImage maskImageModel, int[] keyPoints) {
            APLLRUCacheItemContourTemplate instance = new APLLRUCacheItemContourTemplate();
            instance.m_templateImageModel = templateImageModel;
            instance.m_maskImageModel = maskImageModel;
            instance.m_keyPoints = keyPoints;
            return instance;
        }

        @Override
        public int getDataSize() {
            int dataSize = 0;
            if (m_templateImageModel != null) {
                dataSize += (int)m_templateImageModel.getImageDataSize();
            }
            if (m_maskImageModel != null) {
                dataSize += (int)m_maskImageModel.getImageDataSize();
            }
            if (m_keyPoints != null) {
                dataSize += m_keyPoints.length*4;
            }
            return dataSize;
        }

        /**
         * Given the same area, identity and isLight, with isEyeColorConcealer false, this returns
         * exactly the same string as
         * APLLRUCacheItemNewContourTemplate.getCacheKeyByTemplateIdentity, so both entry kinds
         * compete for one key.
         */
        public static String getCacheKeyByTemplateIdentity(APLItemsEditSessionInterface.APLMakeupContourAreaType contourAreaType, String assetIdentity, boolean isLight, boolean isEyeColorConcealer) {
            APLMakeupAppProvide.APLResTemplateType resTemplateType;
            // The two flags pick one of four types: concealer plus light gives
            // EyecolorConcealerLight, concealer alone gives EyecolorConcealerShadow, light alone
            // gives ContourLight, and neither gives ContourShadow.
            if (isEyeColorConcealer) {
                resTemplateType = isLight ? APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_EyecolorConcealerLight : APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_EyecolorConcealerShadow;
            } else {
                resTemplateType = isLight ? APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_ContourLight : APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_ContourShadow;
            }
            // A null identity becomes "unknown", matching the other contour key builders.
            return DataStyleParser.ENStrFormat("%d_%d_%d_%s", APLLRUCacheItemType.APLLRUCacheItemType_ResTemplateData.ordinal(), resTemplateType.ordinal(), contourAreaType.ordinal(), assetIdentity == null ? "unknown" : assetIdentity);
        }

        public RawImage templateImageModel() {
            return m_templateImageModel;
        }

        public RawImage maskImageModel() {
            return m_maskImageModel;
        }

        public int[] keyPoints() {
            return m_keyPoints;
        }
    }

    /**
     * 3D makeup entry with one template image plus the makeup item type it was loaded for. That
     * type is returned by getMakeupType but is not part of the key or the size.
     */
    public static class APLLRUCacheItem3DMakeupTemplate implements APLLRUCacheItem {

        private RawImage m_templateImageModel;
        private APLMakeupItemType curType;

        private APLLRUCacheItem3DMakeupTemplate() {

        }

        public static APLLRUCacheItem3DMakeupTemplate createWith(RawImage templateImageModel, APLMakeupItemType type) {
            APLLRUCacheItem3DMakeupTemplate instance = new APLLRUCacheItem3DMakeupTemplate();
            instance.m_templateImageModel = templateImageModel;
            instance.curType = type;
            return instance;
        }

        @Override
        public int getDataSize() {
            int dataSize = 0;
            if (m_templateImageModel != null) {
                dataSize += (int)m_templateImageModel.getImageDataSize();
            }
            return dataSize;
        }

        /**
         * Takes the identity first and the type second, the reverse of the shared builder it
         * forwards to.
         */
        public static String getCacheKeyByTemplateIdentity(String templateIdentityData, APLMakeupAppProvide.APLResTemplateType resTemplateType) {
            return  APLLRUCacheItemData.getCacheKeyByResTemplateType(resTemplateType, templateIdentityData);
        }

        public RawImage templateImageModel() {
            return m_templateImageModel;
        }

        public APLMakeupItemType getMakeupType() {
            return curType;
        }
    }

    /**
     * Generic single-image template entry; the key type is chosen by the caller.
     */
    public static class APLLRUCacheItemTemplate implements APLLRUCacheItem {
        private RawImage templateImageModel;

        private APLLRUCacheItemTemplate() {}

        public static APLLRUCacheItemTemplate createWith(RawImage templateImageModel) {
            APLLRUCacheItemTemplate instance = new APLLRUCacheItemTemplate();
            instance.templateImageModel = templateImageModel;
            return instance;
        }

        @Override
        public int getDataSize() {
            int dataSize = 0;
            if(templateImageModel != null) {
                dataSize += (int)templateImageModel.getImageDataSize();
            }
            return dataSize;
        }

        public static String getCacheKeyByTemplateIdentity(APLMakeupAppProvide.APLResTemplateType templateType, String templateIdentityData) {
            return APLLRUCacheItemData.getCacheKeyByResTemplateType(templateType, templateIdentityData);
        }

        public RawImage getTemplateImageModel() {
            return templateImageModel;
        }
    }

    /**
     * Texture stick entry with template image, mask image and raw config bytes, all stored without
     * copying.
     */
    public static class APLLRUCacheItemTextureStick2Template implements APLLRUCacheItem {
        private RawImage m_templateImageModel;
        private RawImage m_maskImageModel;
        private byte[] m_configData;

        private APLLRUCacheItemTextureStick2Template() {}

        public static APLLRUCacheItemTextureStick2Template createWith(RawImage templateImageModel, RawImage maskImageModel, byte[] configData) {
            APLLRUCacheItemTextureStick2Template instance = new APLLRUCacheItemTextureStick2Template();
            instance.m_templateImageModel = templateImageModel;
            instance.m_maskImageModel = maskImageModel;
            instance.m_configData = configData;
            return instance;
        }

        /**
         * Config bytes count one byte each, so the size is both image sizes plus
         * configData.length.
         */
        @Override
        public int getDataSize() {
            int dataSize = 0;
            if (m_templateImageModel != null) {
                dataSize += (int)m_templateImageModel.getImageDataSize();
            }
            if (m_maskImageModel != null) {
                dataSize += (int)m_maskImageModel.getImageDataSize();
            }
            if (m_configData != null) {
                dataSize += m_configData.length;
            }
            return dataSize;
        }

        public static String getCacheKeyByTemplateIdentity(String templateIdentity, APLMakeupAppProvide.APLResTemplateType resTemplateType) {
            return APLLRUCacheItemData.getCacheKeyByResTemplateType(resTemplateType, templateIdentity);
        }

        public RawImage templateImageModel() {
            return m_templateImageModel;
        }

        public RawImage maskImageModel() {
            return m_maskImageModel;
        }

        public byte[] configData() {
            return m_configData;
        }
    }

    /**
     * Face paint entry with the same layout and sizing as the texture stick entry: template image,
     * mask image and config bytes.
     */
    public static class APLLRUCacheItemFacePaint2Template implements APLLRUCacheItem {
        private RawImage m_templateImageModel;
        private RawImage m_maskImageModel;
        private byte[] m_configData;

        private APLLRUCacheItemFacePaint2Template() {}

        public static APLLRUCacheItemFacePaint2Template createWith(RawImage templateImageModel, RawImage maskImageModel, byte[] configData) {
            APLLRUCacheItemFacePaint2Template instance = new APLLRUCacheItemFacePaint2Template();
            instance.m_templateImageModel = templateImageModel;
            instance.m_maskImageModel = maskImageModel;
            instance.m_configData = configData;
            return instance;
        }

        @Override
        public int getDataSize() {
            int dataSize = 0;
            if (m_templateImageModel != null) {
                dataSize += (int)m_templateImageModel.getImageDataSize();
            }
            if (m_maskImageModel != null) {
                dataSize += (int)m_maskImageModel.getImageDataSize();
            }
            if (m_configData != null) {
                dataSize += m_configData.length;
            }
            return dataSize;
        }

        /**
         * Keys differ from texture stick keys only through the resTemplateType the caller passes.
         */
        public static String getCacheKeyByTemplateIdentity(String templateIdentity, APLMakeupAppProvide.APLResTemplateType resTemplateType) {
            return APLLRUCacheItemData.getCacheKeyByResTemplateType(resTemplateType, templateIdentity);
        }

        public RawImage templateImageModel() {
            return m_templateImageModel;
        }

        public RawImage maskImageModel() {
            return m_maskImageModel;
        }

        public byte[] configData() {
            return m_configData;
        }
    }

    /**
     * Entry pairing one template image with config bytes. The caller picks the template type for
     * the key.
     */
    public static class APLLRUCacheItemTemplateConfig implements APLLRUCacheItem {
        private RawImage templateImageModel;
        private byte[] configData;

        private APLLRUCacheItemTemplateConfig() {}

        public static APLLRUCacheItemTemplateConfig createWith(RawImage templateImageModel, byte[] configData) {
            APLLRUCacheItemTemplateConfig instance = new APLLRUCacheItemTemplateConfig();
            instance.templateImageModel = templateImageModel;
            instance.configData = configData;
            return instance;
        }

        @Override
        public int getDataSize() {
            int dataSize = 0;
            if(templateImageModel != null) {
                dataSize += (int)templateImageModel.getImageDataSize();
            }
            if(configData != null) {
                dataSize += configData.length;
            }
            return dataSize;
        }

        public static String getCacheKeyByTemplateIdentity(APLMakeupAppProvide.APLResTemplateType templateType, String templateIdentityData) {
            return  APLLRUCacheItemData.getCacheKeyByResTemplateType(templateType, templateIdentityData);
        }

        public RawImage getTemplateImageModel() {
            return templateImageModel;
        }

        public byte[] getConfigData() {
            return configData;
        }
    }

    /**
     * The only contract every cached entry kind shares: report its size in bytes as an int.
     */
    public interface APLLRUCacheItem {
        int getDataSize();
    }

    /**
     * Each constant's ordinal becomes the first number of a key: content 0, template 1, hair color
     * 2. Reordering or inserting constants changes every key built from them.
     */
    public enum APLLRUCacheItemType {
        APLLRUCacheItemType_ResContentData, APLLRUCacheItemType_ResTemplateData, APLLRUCacheItemType_HairColorData
    }
}
