/*
 * Memoizing loader for makeup resource templates, shared across the process. Each public load
 * method builds a cache key and, on a miss, asks the configured resource content provider for a
 * response. A private static factory then turns that response into a typed LRU cache item, which
 * is stored under the key. Every lookup goes through one synchronized method on the singleton, so
 * only one load runs at a time and the provider is called only when the key is absent. A null
 * response or a failed conversion yields null, and nothing is stored, so the next call asks the
 * provider again.
 */
package arcsoft.pssg.aplmakeupprocess.process;

import arcsoft.aisg.dataprovider.DataStyleParser;
import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.dataprovider.UserData;
import arcsoft.pssg.aplmakeupprocess.APLContourParameter;
import arcsoft.pssg.aplmakeupprocess.api.APLHairColor;
import arcsoft.pssg.aplmakeupprocess.api.APLHairColor.APLHairColorType;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface.APLMakeupContourAreaType;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide.APLResContentResponse;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide.APLResTemplateType;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.api.APLResContentResponseObject.APLAccessoryTemplateResContentResponse;
import arcsoft.pssg.aplmakeupprocess.api.APLResContentResponseObject.APLContourTemplateResContentResponse;
import arcsoft.pssg.aplmakeupprocess.api.APLResContentResponseObject.APLFacePaint2TemplateResContentResponse;
import arcsoft.pssg.aplmakeupprocess.api.APLResContentResponseObject.APLFaceShapeTemplateResContentResponse;
import arcsoft.pssg.aplmakeupprocess.api.APLResContentResponseObject.APLRealHairNormalColorTemplateResContentResponse;
import arcsoft.pssg.aplmakeupprocess.api.APLResContentResponseObject.APLRealHairRainbowColorTemplateResContentResponse;
import arcsoft.pssg.aplmakeupprocess.api.APLResContentResponseObject.APLTemplateConfigResContentResponse;
import arcsoft.pssg.aplmakeupprocess.api.APLResContentResponseObject.APLTemplateResContentResponse;
import arcsoft.pssg.aplmakeupprocess.api.APLResContentResponseObject.APLWigTemplateResContentResponse;
import arcsoft.pssg.aplmakeupprocess.api.APLTemplateResContentRequest;
import arcsoft.pssg.aplmakeupprocess.cache.APLLRUCacheObject.APLLRUCacheItem;
import arcsoft.pssg.aplmakeupprocess.cache.APLLRUCacheObject.APLLRUCacheItem3DMakeupTemplate;
import arcsoft.pssg.aplmakeupprocess.cache.APLLRUCacheObject.APLLRUCacheItemAccessoryTemplate;
import arcsoft.pssg.aplmakeupprocess.cache.APLLRUCacheObject.APLLRUCacheItemContourTemplate;
import arcsoft.pssg.aplmakeupprocess.cache.APLLRUCacheObject.APLLRUCacheItemData;
import arcsoft.pssg.aplmakeupprocess.cache.APLLRUCacheObject.APLLRUCacheItemFacePaint2Template;
import arcsoft.pssg.aplmakeupprocess.cache.APLLRUCacheObject.APLLRUCacheItemFaceShape2Template;
import arcsoft.pssg.aplmakeupprocess.cache.APLLRUCacheObject.APLLRUCacheItemFp3dMtlTemplate;
import arcsoft.pssg.aplmakeupprocess.cache.APLLRUCacheObject.APLLRUCacheItemHairColor;
import arcsoft.pssg.aplmakeupprocess.cache.APLLRUCacheObject.APLLRUCacheItemNewContourTemplate;
import arcsoft.pssg.aplmakeupprocess.cache.APLLRUCacheObject.APLLRUCacheItemTemplate;
import arcsoft.pssg.aplmakeupprocess.cache.APLLRUCacheObject.APLLRUCacheItemTemplateConfig;
import arcsoft.pssg.aplmakeupprocess.cache.APLLRUCacheObject.APLLRUCacheItemTextureStick2Template;
import arcsoft.pssg.aplmakeupprocess.cache.APLLRUCacheObject.APLLRUCacheItemWigTemplate;
import arcsoft.pssg.aplmakeupprocess.cache.APLLRUDataCache;

import java.util.ArrayList;
import java.util.HashMap;

import static arcsoft.pssg.aplmakeupprocess.DebugAssert.debug_NSParameterAssert;

public class APLProcessParamDataCache {
    /**
     * One LRU store holds every resource kind. Keys from different item classes sit side by side
     * here, so each getCacheKey helper has to produce keys that never collide with another kind's.
     * Otherwise the downcasts in the load methods throw ClassCastException.
     */
    private APLLRUDataCache m_processParamDataCache;
    /**
     * Declared volatile so the unsynchronized read in sharedInstance sees a fully initialized
     * instance published by another thread.
     */
    private static volatile APLProcessParamDataCache s_instance;

    /**
     * Private, so the only instance is the one sharedInstance builds and initializes.
     */
    private APLProcessParamDataCache() {
    }

    /**
     * Double-checked locking: the first test skips the class lock once the instance exists, and
     * the second test inside the lock stops two racing threads from each building one.
     */
    public static APLProcessParamDataCache sharedInstance() {
        if (APLProcessParamDataCache.s_instance == null) {
            synchronized (APLProcessParamDataCache.class) {
                if (s_instance == null) {
                    APLProcessParamDataCache instance = new APLProcessParamDataCache();
                    // init runs on the local object before it is assigned to s_instance, so no
                    // thread can obtain an instance whose cache field is still null.
                    instance.init();
                    s_instance = instance;
                }
            }
        }

        return s_instance;
    }

    private void init() {
        // The capacity argument is 7 * 1024 * 1024 = 7,340,032. How entries are measured against
        // it is up to APLLRUDataCache.
        m_processParamDataCache = APLLRUDataCache.createWith(7 * 1024 * 1024);

    }

    /**
     * Returns raw template bytes, cached as an APLLRUCacheItemData keyed by resource type and
     * identity. strUUID reaches the provider but not the key, so a later call with another UUID
     * gets the bytes cached by the first call.
     */
    public UserData loadResTemplateData(final APLResTemplateType resType, final String strTemplateIdentity, final String strUUID) {
        // FaceShape and Freckle return null before any cache lookup or provider call, so these
        // types never occupy a data entry here.
        if (resType == APLResTemplateType.APLResTemplateType_FaceShape || resType == APLResTemplateType.APLResTemplateType_Freckle) {
            return null;
        }
        APLLRUCacheItem cacheItem = this.loadCacheItemWithCacheKey(APLLRUCacheItemData.getCacheKeyByResTemplateType(resType, strTemplateIdentity), new LRUCacheItemLoadBlock() {
            public APLLRUCacheItem loadData() {
                UserData userData = arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig.sharedInstance().resContentProvider.loadResTemplateDataBy(resType, strTemplateIdentity, strUUID);
                // Null or zero-length data counts as no result, so empty data is never stored.
                if (userData != null && userData.length() > 0) {
                    return APLLRUCacheItemData.createWith(userData);
                }

                return null;
            }
        });
        if (cacheItem != null) {
            // The cast assumes the key holds an APLLRUCacheItemData; an item of another class
            // under the same key would throw ClassCastException.
            return ((APLLRUCacheItemData) cacheItem).data();
        }
        return null;
    }

    /**
     * The key and the request both use the fixed identity "bgtexture", so this type has at most
     * one cached entry, and every call after the first hit skips the provider.
     */
    public APLLRUCacheItemTemplate loadBackgroundTeporaryData() {
        // The key comes from the accessory item class's helper with the BackgroundTemporary type,
        // while the stored item is an APLLRUCacheItemTemplate.
        APLLRUCacheItem cacheItem = this.loadCacheItemWithCacheKey(APLLRUCacheItemAccessoryTemplate.getCacheKeyByTemplateIdentity(APLResTemplateType.APLResTemplateType_BackgroundTemporary,
                "bgtexture"), new LRUCacheItemLoadBlock() {
            public APLLRUCacheItem loadData() {
                // The response is cast to APLTemplateResContentResponse. A response of another
                // class would throw ClassCastException here, while the cache lock is held.
                APLTemplateResContentResponse templateContentResponse = (APLTemplateResContentResponse) arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig.sharedInstance().resContentProvider.loadResContentByRequest(APLTemplateResContentRequest.requestWithBackgroundTemplateIdentity(APLResTemplateType.APLResTemplateType_BackgroundTemporary, "bgtexture"));
                return templateContentResponse != null ? createBackgroundCacheIemTemplateContent(templateContentResponse) : null;
            }
        });
        // Same as a plain cast, since a null reference casts to null.
        return cacheItem != null ? (APLLRUCacheItemTemplate) cacheItem : null;
    }

    /**
     * Same flow as the temporary background, but for the BackgroundTexture type with a
     * caller-supplied identity, so each distinct identity gets its own entry.
     */
    public APLLRUCacheItemTemplate loadBackgroundTemplateDataByTemplateIdentity(final String strTemplateIdentity) {
        APLLRUCacheItem cacheItem = this.loadCacheItemWithCacheKey(APLLRUCacheItemAccessoryTemplate.getCacheKeyByTemplateIdentity(APLResTemplateType.APLResTemplateType_BackgroundTexture,
                strTemplateIdentity), new LRUCacheItemLoadBlock() {
            public APLLRUCacheItem loadData() {
                APLTemplateResContentResponse templateContentResponse = (APLTemplateResContentResponse) arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig.sharedInstance().resContentProvider.loadResContentByRequest(APLTemplateResContentRequest.requestWithBackgroundTemplateIdentity(APLResTemplateType.APLResTemplateType_BackgroundTexture, strTemplateIdentity));
                return templateContentResponse != null ? createBackgroundCacheIemTemplateContent(templateContentResponse) : null;
            }
        });
        return cacheItem != null ? (APLLRUCacheItemTemplate) cacheItem : null;
    }

    /**
     * Loads an accessory image for whatever resource type the caller names. The request passes
     * null as its config identity, whereas loadTemplateConfigDataByTemplateIdentity calls the same
     * request builder with a config identity.
     */
    public APLLRUCacheItemAccessoryTemplate loadAccessoryTemplateDataByTemplateIdentity(final APLResTemplateType resType, final String strTemplateIdentity) {
        APLLRUCacheItem cacheItem = this.loadCacheItemWithCacheKey(APLLRUCacheItemAccessoryTemplate.getCacheKeyByTemplateIdentity(resType, strTemplateIdentity), new LRUCacheItemLoadBlock() {
            public APLLRUCacheItem loadData() {
                APLAccessoryTemplateResContentResponse accessoryTemplateResContentResponse = (APLAccessoryTemplateResContentResponse) arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig.sharedInstance().resContentProvider.loadResContentByRequest(APLTemplateResContentRequest.templateResContentRequestWithAccessoryIdentity(resType, strTemplateIdentity, null));
                // The factory returns null when the response carries no template image, which
                // leaves the key uncached.
                return accessoryTemplateResContentResponse != null ? createArccessoryCacheIemTemplateContent(accessoryTemplateResContentResponse) : null;
            }
        });
        return cacheItem != null ? (APLLRUCacheItemAccessoryTemplate) cacheItem : null;
    }

    /**
     * The key is built from the identity and the TextureStick type only. The config identity
     * shapes the request but never changes which cached item comes back.
     */
    public APLLRUCacheItemTextureStick2Template loadTextureStick2TemplateDataByTemplateIdentity(final String strTemplateIdentity, final String strTemplateConfigIdentity) {
        APLLRUCacheItem cacheItem = this.loadCacheItemWithCacheKey(APLLRUCacheItemTextureStick2Template.getCacheKeyByTemplateIdentity(strTemplateIdentity, APLResTemplateType.APLResTemplateType_TextureStick), new LRUCacheItemLoadBlock() {
            public APLLRUCacheItem loadData() {
                APLFacePaint2TemplateResContentResponse facePaintTemplateResContentResponse = (APLFacePaint2TemplateResContentResponse) arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig.sharedInstance().resContentProvider.loadResContentByRequest(APLTemplateResContentRequest.templateResContentRequestWithTextureStick2TemplateIdentity(strTemplateIdentity, strTemplateConfigIdentity));
                // The response is read through the face-paint-2 response class; the factory needs
                // its template image, mask image and config data all present.
                return facePaintTemplateResContentResponse != null ? createTextureStick2TemplateCacheItemWithTemplateContent(facePaintTemplateResContentResponse) : null;
            }
        });
        return cacheItem != null ? (APLLRUCacheItemTextureStick2Template) cacheItem : null;
    }

    /**
     * Eye-color concealer shadow: the key passes false and true as its two flags, while the light
     * loader below passes true and true. Shadow and light for the same area and identity are
     * therefore requested and stored as separate entries.
     */
    public APLLRUCacheItemContourTemplate loadEyecolorConcealerShadowTemplateDataByTemplateIdentity(final APLMakeupContourAreaType areaType, final String strTemplateIdentity, final String strTemplateConfigIdentity) {
        APLLRUCacheItem cacheItem = this.loadCacheItemWithCacheKey(APLLRUCacheItemContourTemplate.getCacheKeyByTemplateIdentity(areaType, strTemplateIdentity, false, true), new LRUCacheItemLoadBlock() {
            public APLLRUCacheItem loadData() {
                APLContourTemplateResContentResponse contourTemplateResContentResponse = (APLContourTemplateResContentResponse) arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig.sharedInstance().resContentProvider.loadResContentByRequest(APLTemplateResContentRequest.requestWithEyecolorConcealerShadowTemplateIdentity(areaType, strTemplateIdentity, strTemplateConfigIdentity));
                return contourTemplateResContentResponse != null ? createContourTemplateCacheItemWithTemplateContent(contourTemplateResContentResponse) : null;
            }
        });
        return cacheItem != null ? (APLLRUCacheItemContourTemplate) cacheItem : null;
    }

    /**
     * Differs from the shadow loader only in the first key flag and in the request builder it
     * calls.
     */
    public APLLRUCacheItemContourTemplate loadEyecolorConcealerLightTemplateDataByTemplateIdentity(final APLMakeupContourAreaType areaType, final String strTemplateIdentity, final String strTemplateConfigIdentity) {
        APLLRUCacheItem cacheItem = this.loadCacheItemWithCacheKey(APLLRUCacheItemContourTemplate.getCacheKeyByTemplateIdentity(areaType, strTemplateIdentity, true, true), new LRUCacheItemLoadBlock() {
            public APLLRUCacheItem loadData() {
                APLContourTemplateResContentResponse contourTemplateResContentResponse = (APLContourTemplateResContentResponse) arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig.sharedInstance().resContentProvider.loadResContentByRequest(APLTemplateResContentRequest.requestWithEyecolorConcealerLightTemplateIdentity(areaType, strTemplateIdentity, strTemplateConfigIdentity));
                return contourTemplateResContentResponse != null ? createContourTemplateCacheItemWithTemplateContent(contourTemplateResContentResponse) : null;
            }
        });
        return cacheItem != null ? (APLLRUCacheItemContourTemplate) cacheItem : null;
    }

    /**
     * Bronzer, contour shadow and contour light all produce APLLRUCacheItemNewContourTemplate
     * items. Bronzer has its own key helper, while shadow and light share
     * getCacheKeyByTemplateIdentity and differ only in its boolean, false or true.
     */
    public APLLRUCacheItemNewContourTemplate loadBronzerTemplateDataByTemplateIdentity(final APLMakeupContourAreaType areaType, final String strTemplateIdentity, final String strTemplateConfigIdentity) {
        APLLRUCacheItem cacheItem = this.loadCacheItemWithCacheKey(APLLRUCacheItemNewContourTemplate.getCacheKeyByBronzerTemplateIdentity(areaType, strTemplateIdentity), new LRUCacheItemLoadBlock() {
            public APLLRUCacheItem loadData() {
                APLContourTemplateResContentResponse contourTemplateResContentResponse = (APLContourTemplateResContentResponse) arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig.sharedInstance().resContentProvider.loadResContentByRequest(APLTemplateResContentRequest.requestWithBronzerTemplateIdentity(areaType, strTemplateIdentity, strTemplateConfigIdentity));
                // Unlike the concealer loaders, this uses the new-contour factory, which also
                // requires ini data in the response.
                return contourTemplateResContentResponse != null ? createNewContourTemplateCacheItemWithTemplateContent(contourTemplateResContentResponse) : null;
            }
        });
        return cacheItem != null ? (APLLRUCacheItemNewContourTemplate) cacheItem : null;
    }

    public APLLRUCacheItemNewContourTemplate loadContourShadowTemplateDataByTemplateIdentity(final APLMakeupContourAreaType areaType, final String strTemplateIdentity, final String strTemplateConfigIdentity) {
        APLLRUCacheItem cacheItem = this.loadCacheItemWithCacheKey(APLLRUCacheItemNewContourTemplate.getCacheKeyByTemplateIdentity(areaType, strTemplateIdentity, false), new LRUCacheItemLoadBlock() {
            public APLLRUCacheItem loadData() {
                APLContourTemplateResContentResponse contourTemplateResContentResponse = (APLContourTemplateResContentResponse) arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig.sharedInstance().resContentProvider.loadResContentByRequest(APLTemplateResContentRequest.requestWithContourShadowTemplateIdentity(areaType, strTemplateIdentity, strTemplateConfigIdentity));
                return contourTemplateResContentResponse != null ? createNewContourTemplateCacheItemWithTemplateContent(contourTemplateResContentResponse) : null;
            }
        });
        return cacheItem != null ? (APLLRUCacheItemNewContourTemplate) cacheItem : null;
    }

    public APLLRUCacheItemNewContourTemplate loadContourLightTemplateDataByTemplateIdentity(final APLMakeupContourAreaType areaType, final String strTemplateIdentity, final String strTemplateConfigIdentity) {
        APLLRUCacheItem cacheItem = this.loadCacheItemWithCacheKey(APLLRUCacheItemNewContourTemplate.getCacheKeyByTemplateIdentity(areaType, strTemplateIdentity, true), new LRUCacheItemLoadBlock() {
            public APLLRUCacheItem loadData() {
                APLContourTemplateResContentResponse contourTemplateResContentResponse = (APLContourTemplateResContentResponse) arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig.sharedInstance().resContentProvider.loadResContentByRequest(APLTemplateResContentRequest.requestWithContourLightTemplateIdentity(areaType, strTemplateIdentity, strTemplateConfigIdentity));
                return contourTemplateResContentResponse != null ? createNewContourTemplateCacheItemWithTemplateContent(contourTemplateResContentResponse) : null;
            }
        });
        return cacheItem != null ? (APLLRUCacheItemNewContourTemplate) cacheItem : null;
    }

    /**
     * The makeup item type is converted to a resource type first, because both the cache key and
     * the request take a resource type. The makeupItemType itself is still stored in the resulting
     * item.
     */
    public APLLRUCacheItem3DMakeupTemplate load3DMakeupTemplateDataByTemplateIdentity(final APLMakeupItemType makeupItemType, final String strTemplateIdentity, final String strTemplateConfigIdentity) {
        final APLResTemplateType resType = APLMakeupItemConverter.convertResTemplateTypeFromMakeupItemType(makeupItemType, 1);
        APLLRUCacheItem cacheItem = this.loadCacheItemWithCacheKey(APLLRUCacheItem3DMakeupTemplate.getCacheKeyByTemplateIdentity(strTemplateIdentity, resType), new LRUCacheItemLoadBlock() {
            public APLLRUCacheItem loadData() {
                APLFaceShapeTemplateResContentResponse faceShapeTemplateResContentResponse = (APLFaceShapeTemplateResContentResponse) arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig.sharedInstance().resContentProvider.loadResContentByRequest(APLTemplateResContentRequest.templateResContentRequestWith3DMakeupTemplateIdentity(strTemplateIdentity, strTemplateConfigIdentity, resType));
                // A response without a template image makes the factory return null, so nothing is
                // cached for this identity.
                return faceShapeTemplateResContentResponse != null ? create3DMakeupTemplateCacheItemTemplateContent(faceShapeTemplateResContentResponse, makeupItemType) : null;
            }
        });
        return cacheItem != null ? (APLLRUCacheItem3DMakeupTemplate) cacheItem : null;
    }

    /**
     * Image face paint puts the caller's resource type into the key.
     * loadFacePaint2TemplateDataByTemplateIdentity below uses the same helper and item class with
     * the type fixed to FacePaint2.
     */
    public APLLRUCacheItemFacePaint2Template loadImgFacepaintTemplateDataByTemplateIdentity(final APLResTemplateType resType, final String strTemplateIdentity, final String strTemplateConfigIdentity) {
        APLLRUCacheItem cacheItem = this.loadCacheItemWithCacheKey(APLLRUCacheItemFacePaint2Template.getCacheKeyByTemplateIdentity(strTemplateIdentity, resType), new LRUCacheItemLoadBlock() {
            public APLLRUCacheItem loadData() {
                APLFacePaint2TemplateResContentResponse facePaintTemplateResContentResponse = (APLFacePaint2TemplateResContentResponse) arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig.sharedInstance().resContentProvider.loadResContentByRequest(APLTemplateResContentRequest.templateResContentRequestWithImgFacepaintTemplateIdentity(resType, strTemplateIdentity, strTemplateConfigIdentity));
                return facePaintTemplateResContentResponse != null ? createFacePaint2TemplateCacheItemWithTemplateContent(facePaintTemplateResContentResponse) : null;
            }
        });
        return cacheItem != null ? (APLLRUCacheItemFacePaint2Template) cacheItem : null;
    }

    public APLLRUCacheItemFacePaint2Template loadFacePaint2TemplateDataByTemplateIdentity(final String strTemplateIdentity, final String strTemplateConfigIdentity) {
        APLLRUCacheItem cacheItem = this.loadCacheItemWithCacheKey(APLLRUCacheItemFacePaint2Template.getCacheKeyByTemplateIdentity(strTemplateIdentity, APLResTemplateType.APLResTemplateType_FacePaint2), new LRUCacheItemLoadBlock() {
            public APLLRUCacheItem loadData() {
                APLFacePaint2TemplateResContentResponse facePaintTemplateResContentResponse = (APLFacePaint2TemplateResContentResponse) arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig.sharedInstance().resContentProvider.loadResContentByRequest(APLTemplateResContentRequest.templateResContentRequestWithFacePaint2TemplateIdentity(strTemplateIdentity, strTemplateConfigIdentity));
                return facePaintTemplateResContentResponse != null ? createFacePaint2TemplateCacheItemWithTemplateContent(facePaintTemplateResContentResponse) : null;
            }
        });
        return cacheItem != null ? (APLLRUCacheItemFacePaint2Template) cacheItem : null;
    }

    /**
     * Face shape items are keyed by identity alone, with no resource type, and are built only when
     * the response carries a template image.
     */
    public APLLRUCacheItemFaceShape2Template loadFaceShapeTemplateDataByTemplateIdentity(final String strTemplateIdentity, final String strTemplateConfigIdentity) {
        APLLRUCacheItem cacheItem = this.loadCacheItemWithCacheKey(APLLRUCacheItemFaceShape2Template.getCacheKeyByTemplateIdentity(strTemplateIdentity), new LRUCacheItemLoadBlock() {
            public APLLRUCacheItem loadData() {
                APLFaceShapeTemplateResContentResponse faceShapeTemplateResContentResponse = (APLFaceShapeTemplateResContentResponse) arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig.sharedInstance().resContentProvider.loadResContentByRequest(APLTemplateResContentRequest.templateResContentRequestWithFaceShapeTemplateIdentity(strTemplateIdentity, strTemplateConfigIdentity));
                return faceShapeTemplateResContentResponse != null ? createFaceShapeTemplateCacheItemTemplateContent(faceShapeTemplateResContentResponse) : null;
            }
        });
        return cacheItem != null ? (APLLRUCacheItemFaceShape2Template) cacheItem : null;
    }

    /**
     * Hair colors are keyed from the whole APLHairColor object, while the request uses only its
     * templateIdentity and colorType-derived resource type.
     */
    public APLLRUCacheItemHairColor loadHairColorTemplate(final APLHairColor hairColor, final String strTemplateConfigIdentity) {
        APLLRUCacheItem cacheItem = this.loadCacheItemWithCacheKey(APLLRUCacheItemHairColor.getCacheKeyByHairColor(hairColor), new LRUCacheItemLoadBlock() {
            public APLLRUCacheItem loadData() {
                APLHairColorType colorType = hairColor.colorType();
                // A None color type makes the loader return null without a provider call, so the
                // outer method returns null and caches nothing.
                if (colorType != APLHairColorType.APLHairColorType_None) {
                    // The normal-color resource is the starting value; Normal and any type not
                    // matched below keep it.
                    APLResTemplateType resTemplateType = APLResTemplateType.APLResTemplateType_HairColorNormal;
                    switch (colorType) {
                        case APLHairColorType_Rainbow:
                        case APLHairColorType_Rainbow_Bright:
                            resTemplateType = APLResTemplateType.APLResTemplateType_HairColorRainbow;
                            break;
                        // HighLights selects its own resource type; falling into the empty default
                        // afterwards adds no behavior.
                        case APLHairColorType_HighLights:
                            resTemplateType = APLResTemplateType.APLResTemplateType_HairColorHighLights;
                        default:
                    }

                    // The response is passed on uncast; createHairColorCacheItem picks the
                    // response class to read from the color type.
                    APLResContentResponse resContentResponse = arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig.sharedInstance().resContentProvider.loadResContentByRequest(APLTemplateResContentRequest.createWith(resTemplateType, hairColor.templateIdentity(), strTemplateConfigIdentity));
                    return resContentResponse != null ? createHairColorCacheItem(hairColor, resContentResponse) : null;
                } else {
                    return null;
                }
            }
        });
        return cacheItem != null ? (APLLRUCacheItemHairColor) cacheItem : null;
    }

    /**
     * Wig templates are keyed by identity only; the config identity reaches just the request.
     */
    public APLLRUCacheItemWigTemplate loadWigTemplateDataByTemplateIdentity(final String strTemplateIdentity, final String strTemplateConfigIdentity) {
        APLLRUCacheItem cacheItem = this.loadCacheItemWithCacheKey(APLLRUCacheItemWigTemplate.getCacheKeyByTemplateIdentity(strTemplateIdentity), new LRUCacheItemLoadBlock() {
            public APLLRUCacheItem loadData() {
                APLWigTemplateResContentResponse response = (APLWigTemplateResContentResponse) arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig.sharedInstance().resContentProvider.loadResContentByRequest(APLTemplateResContentRequest.templateResContentRequestWithWigTemplateIdentity(strTemplateIdentity, strTemplateConfigIdentity));
                return response != null ? createWigTemplateCacheItemWithTemplateContent(response) : null;
            }
        });
        return cacheItem != null ? (APLLRUCacheItemWigTemplate) cacheItem : null;
    }

    /**
     * Keyed by resource type and identity, and requested through the accessory request builder
     * together with a config identity. The factory needs both an image and config bytes in the
     * response.
     */
    public APLLRUCacheItemTemplateConfig loadTemplateConfigDataByTemplateIdentity(final APLResTemplateType resType, final String strTemplateIdentity, final String strTemplateConfigIdentity) {
        APLLRUCacheItem cacheItem = this.loadCacheItemWithCacheKey(APLLRUCacheItemTemplateConfig.getCacheKeyByTemplateIdentity(resType, strTemplateIdentity), new LRUCacheItemLoadBlock() {
            public APLLRUCacheItem loadData() {
                APLTemplateConfigResContentResponse response = (APLTemplateConfigResContentResponse) arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig.sharedInstance().resContentProvider.loadResContentByRequest(APLTemplateResContentRequest.templateResContentRequestWithAccessoryIdentity(resType, strTemplateIdentity, strTemplateConfigIdentity));
                return response != null ? createTemplateConfigCacheItemWithTemplateContent(response) : null;
            }
        });
        return cacheItem != null ? (APLLRUCacheItemTemplateConfig) cacheItem : null;
    }

    /**
     * Hair decorations reuse the texture-stick item class, key helper and factory; only the
     * HairDecoration type in the key and the request builder differ.
     */
    public APLLRUCacheItemTextureStick2Template loadHairDecorationTemplateDataByTemplateIdentity(final String strTemplateIdentity, final String strTemplateConfigIdentity) {
        APLLRUCacheItem cacheItem = this.loadCacheItemWithCacheKey(APLLRUCacheItemTextureStick2Template.getCacheKeyByTemplateIdentity(strTemplateIdentity, APLResTemplateType.APLResTemplateType_HairDecoration), new LRUCacheItemLoadBlock() {
            public APLLRUCacheItem loadData() {
                APLFacePaint2TemplateResContentResponse facePaint2TemplateResContentResponse = (APLFacePaint2TemplateResContentResponse) arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig.sharedInstance().resContentProvider.loadResContentByRequest(APLTemplateResContentRequest.templateResContentRequestWithHairDecoration2TemplateIdentity(strTemplateIdentity, strTemplateConfigIdentity));
                return facePaint2TemplateResContentResponse != null ? createTextureStick2TemplateCacheItemWithTemplateContent(facePaint2TemplateResContentResponse) : null;
            }
        });
        return cacheItem != null ? (APLLRUCacheItemTextureStick2Template) cacheItem : null;
    }

    /**
     * Loads per-material images for a 3D face-paint template. strTemplateIndentityPre contributes
     * only to the key, while the request uses the identity, the config identity and the material
     * list.
     */
    public APLLRUCacheItemFp3dMtlTemplate loadFp3dMtlTemplateDataBy(final String strTemplateIndentityPre, final String strTemplateIdentity, final String strTemplateConfigIdentity, final ArrayList<String> listMtlName) {
        // If both strTemplateIndentityPre and strTemplateIdentity are null, the key is null.
        // Otherwise it is the prefix (or empty) followed by the identity (or the fixed placeholder
        // "##None%%%"). For example, "A" and "B" give "AB", null and "B" give "B", and "A" and
        // null give "A##None%%%". The material list is not in the key, so a later call with other
        // names gets the first call's item.
        APLLRUCacheItem itemData = this.loadCacheItemWithCacheKey(APLLRUCacheItemFp3dMtlTemplate.getCacheKeyByTemplateIdentity(strTemplateIndentityPre == null && strTemplateIdentity == null ? null : DataStyleParser.ENStrFormat("%s%s", strTemplateIndentityPre == null ? "" : strTemplateIndentityPre, strTemplateIdentity != null ? strTemplateIdentity : "##None%%%")), new LRUCacheItemLoadBlock() {
            public APLLRUCacheItem loadData() {
                APLFaceShapeTemplateResContentResponse response = (APLFaceShapeTemplateResContentResponse) arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig.sharedInstance().resContentProvider.loadResContentByRequest(APLTemplateResContentRequest.requestWithFp3dTemplateMaterial(strTemplateIdentity, strTemplateConfigIdentity, listMtlName));
                if (response != null) {
                    HashMap<String, RawImage> mapMtlRawImage = null;
                    HashMap<String, Boolean> reflectSampleFlagMap = null;
                    // With a null or empty material list both maps stay null, yet an item is still
                    // created and cached from any non-null response.
                    if (listMtlName != null && listMtlName.size() > 0) {
                        mapMtlRawImage = new HashMap<>();
                        for (String mtlName : listMtlName) {
                            RawImage itemImg = response.getMaterialImage(mtlName);
                            // Every requested name gets an entry, whatever getMaterialImage
                            // returns for it.
                            mapMtlRawImage.put(mtlName, itemImg);
                            Boolean isRelSample = response.isReflectSample(mtlName);
                            // The Boolean is null-checked before unboxing, so a null flag counts
                            // as false and only true flags are recorded.
                            if (isRelSample != null && isRelSample) {
                                // The flag map is created lazily, so it stays null when no
                                // material is flagged.
                                if (reflectSampleFlagMap == null) {
                                    reflectSampleFlagMap = new HashMap<>();
                                }
                                reflectSampleFlagMap.put(mtlName, true);
                            }
                        }
                    }
                    return APLLRUCacheItemFp3dMtlTemplate.createWith(mapMtlRawImage, reflectSampleFlagMap);
                }
                return null;
            }
        });
        return itemData != null ? (APLLRUCacheItemFp3dMtlTemplate) itemData : null;
    }

    /**
     * Builds an item only when the response has a template image, pairing it with the makeup item
     * type the caller passed.
     */
    private static APLLRUCacheItem3DMakeupTemplate create3DMakeupTemplateCacheItemTemplateContent(APLFaceShapeTemplateResContentResponse templateContentResponse, APLMakeupItemType makeupItemType) {
        RawImage templateImageData = templateContentResponse.templateImageData();
        return templateImageData != null ? APLLRUCacheItem3DMakeupTemplate.createWith(templateImageData, makeupItemType) : null;
    }

    private static APLLRUCacheItemFaceShape2Template createFaceShapeTemplateCacheItemTemplateContent(APLFaceShapeTemplateResContentResponse templateContentResponse) {
        RawImage templateImageData = templateContentResponse.templateImageData();
        return templateImageData != null ? APLLRUCacheItemFaceShape2Template.createWith(templateImageData) : null;
    }

    /**
     * Requires a mask image and config data. The template image is not checked and may be handed
     * over as null. Key points are parsed from the config data by APLContourParameter.
     */
    private static APLLRUCacheItemContourTemplate createContourTemplateCacheItemWithTemplateContent(APLContourTemplateResContentResponse templateContentResponse) {
        debug_NSParameterAssert(templateContentResponse != null);
        RawImage templateImgData = templateContentResponse.templateImageData();
        RawImage maskImgData = templateContentResponse.maskImageData();
        APLLRUCacheItemContourTemplate cacheItem;
        if (maskImgData != null && templateContentResponse.configData() != null) {
            cacheItem = APLLRUCacheItemContourTemplate.createWith(templateImgData, maskImgData, APLContourParameter.readKeyPointsFrom(templateContentResponse.configData()));
        } else {
            cacheItem = null;
        }

        return cacheItem;
    }

    /**
     * The color type decides which response class is read. Rainbow types need a color image of
     * nonzero size and take an alpha image that may be null. Normal and highlight types need one
     * image of nonzero size and store null as alpha. Any other type leaves the result null.
     */
    private static APLLRUCacheItemHairColor createHairColorCacheItem(final APLHairColor hairColor, final APLResContentResponse resContentResponse) {
        debug_NSParameterAssert(resContentResponse != null);
        APLLRUCacheItemHairColor itemHairColor = null;
        APLHairColorType colorType = hairColor.colorType();
        if (colorType == APLHairColorType.APLHairColorType_Rainbow || colorType == APLHairColorType.APLHairColorType_Rainbow_Bright) {
            // If a rainbow color arrives with another response class, the cast below throws
            // ClassCastException whatever this assertion does.
            debug_NSParameterAssert(resContentResponse instanceof APLRealHairRainbowColorTemplateResContentResponse);
            APLRealHairRainbowColorTemplateResContentResponse rainbowColorTemplateResContentResponse = (APLRealHairRainbowColorTemplateResContentResponse) resContentResponse;
            RawImage imgColorData = rainbowColorTemplateResContentResponse.colorImageData();
            RawImage imgAlphaData = rainbowColorTemplateResContentResponse.alphaImgData();
            if (imgColorData != null && imgColorData.getImageDataSize() > 0) {
                itemHairColor = APLLRUCacheItemHairColor.createWith(imgColorData, imgAlphaData);
            }
        } else if (colorType == APLHairColorType.APLHairColorType_Normal || colorType == APLHairColorType.APLHairColorType_HighLights) {
            debug_NSParameterAssert(resContentResponse instanceof APLRealHairNormalColorTemplateResContentResponse);
            RawImage imgData = ((APLRealHairNormalColorTemplateResContentResponse) resContentResponse).imageData();
            if (imgData != null && imgData.getImageDataSize() > 0) {
                itemHairColor = APLLRUCacheItemHairColor.createWith(imgData, null);
            }
        }

        // Even after this assertion, a null result still flows back to the loader, which then
        // stores nothing.
        debug_NSParameterAssert(itemHairColor != null);
        return itemHairColor;
    }

    /**
     * Template image, mask image and config data must all be present. The config data is stored as
     * is, unlike the contour factories, which parse key points from it.
     */
    private static APLLRUCacheItemFacePaint2Template createFacePaint2TemplateCacheItemWithTemplateContent(APLFacePaint2TemplateResContentResponse templateContentResponse) {
        debug_NSParameterAssert(templateContentResponse != null);
        RawImage templateImgData = templateContentResponse.templateImageData();
        RawImage maskImgData = templateContentResponse.maskImageData();
        APLLRUCacheItemFacePaint2Template cacheItemFacePaint = null;
        if (templateImgData != null && maskImgData != null && templateContentResponse.configData() != null) {
            cacheItemFacePaint = APLLRUCacheItemFacePaint2Template.createWith(templateImgData, maskImgData, templateContentResponse.configData());
        }

        debug_NSParameterAssert(cacheItemFacePaint != null);
        return cacheItemFacePaint;
    }

    /**
     * Only the template image is required for background items.
     */
    private static APLLRUCacheItemTemplate createBackgroundCacheIemTemplateContent(APLTemplateResContentResponse templateContentResponse) {
        RawImage templateImgData = templateContentResponse.getTemplateImageData();
        return templateImgData != null ? APLLRUCacheItemTemplate.createWith(templateImgData) : null;
    }

    /**
     * Accessory items likewise need only the template image.
     */
    private static APLLRUCacheItemAccessoryTemplate createArccessoryCacheIemTemplateContent(APLAccessoryTemplateResContentResponse templateContentResponse) {
        RawImage templateImgData = templateContentResponse.getTemplateImageData();
        return templateImgData != null ? APLLRUCacheItemAccessoryTemplate.createWith(templateImgData) : null;
    }

    private static APLLRUCacheItemTextureStick2Template createTextureStick2TemplateCacheItemWithTemplateContent(APLFacePaint2TemplateResContentResponse templateContentResponse) {
        debug_NSParameterAssert(templateContentResponse != null);
        RawImage templateImgData = templateContentResponse.templateImageData();
        RawImage maskImgData = templateContentResponse.maskImageData();
        APLLRUCacheItemTextureStick2Template cacheItemTextureStick = null;
        if (templateImgData != null && maskImgData != null && templateContentResponse.configData() != null) {
            cacheItemTextureStick = APLLRUCacheItemTextureStick2Template.createWith(templateImgData, maskImgData, templateContentResponse.configData());
        }

        debug_NSParameterAssert(cacheItemTextureStick != null);
        return cacheItemTextureStick;
    }

    /**
     * Image and config bytes are both required; if either is missing, the result is null.
     */
    private static APLLRUCacheItemTemplateConfig createTemplateConfigCacheItemWithTemplateContent(APLTemplateConfigResContentResponse templateContentResponse) {
        debug_NSParameterAssert(templateContentResponse != null);
        RawImage templateImgData = templateContentResponse.getTemplateImageData();
        byte[] templateCfgData = templateContentResponse.getConfigData();
        APLLRUCacheItemTemplateConfig cacheItemConfig = null;
        if (templateImgData != null && templateCfgData != null) {
            cacheItemConfig = APLLRUCacheItemTemplateConfig.createWith(templateImgData, templateCfgData);
        }

        return cacheItemConfig;
    }

    /**
     * The hair image must also have a nonzero data size, while the mask only has to be non-null
     * along with the hair structure data.
     */
    private static APLLRUCacheItemWigTemplate createWigTemplateCacheItemWithTemplateContent(APLWigTemplateResContentResponse templateContentResponse) {
        debug_NSParameterAssert(templateContentResponse != null);
        RawImage hairImgData = templateContentResponse.hairImageData();
        RawImage hairMaskImgData = templateContentResponse.hairMaskImageData();
        APLLRUCacheItemWigTemplate cacheItem = null;
        if (hairImgData != null
                && hairImgData.getImageDataSize() > 0
                && hairMaskImgData != null
                && templateContentResponse.hairStructData() != null) {
            cacheItem = APLLRUCacheItemWigTemplate.createWith(hairImgData, hairMaskImgData, templateContentResponse.hairStructData());
        }

        return cacheItem;
    }

    /**
     * Like the older contour factory, but ini data is also required.
     * APLContourParameter.isNewContourOf derives a flag from the ini data that is stored in the
     * item, and the template image again goes unchecked.
     */
    private static APLLRUCacheItemNewContourTemplate createNewContourTemplateCacheItemWithTemplateContent(APLContourTemplateResContentResponse templateContentResponse) {
        debug_NSParameterAssert(templateContentResponse != null);
        RawImage templateImgData = templateContentResponse.templateImageData();
        RawImage maskImgData = templateContentResponse.maskImageData();
        APLLRUCacheItemNewContourTemplate cacheItem;
        if (maskImgData != null && templateContentResponse.configData() != null && templateContentResponse.iniData() != null) {
            cacheItem = APLLRUCacheItemNewContourTemplate.createWith(templateImgData, maskImgData,
                    APLContourParameter.readKeyPointsFrom(templateContentResponse.configData()),
                    APLContourParameter.isNewContourOf(templateContentResponse.iniData()));
        } else {
            cacheItem = null;
        }

        return cacheItem;
    }

    /**
     * Synchronized on the singleton, so lookups and loads for all keys run one at a time, and the
     * loader runs while the lock is held. A slow provider call blocks every other lookup, but two
     * threads asking for the same missing key cause only one load.
     */
    private synchronized APLLRUCacheItem loadCacheItemWithCacheKey(final String strCacheKey, APLProcessParamDataCache.LRUCacheItemLoadBlock loadCacheItemDataBlock) {
        APLLRUCacheItem cacheItem = this.m_processParamDataCache.getCacheItem(strCacheKey);
        // On a miss the loader runs. Its null result is returned as is and not stored, so a failed
        // load is retried on the next call.
        if (cacheItem == null) {
            cacheItem = loadCacheItemDataBlock.loadData();
            if (cacheItem != null) {
                // Stored under the caller's key, so later lookups with that key return this same
                // item for as long as the store keeps it.
                this.m_processParamDataCache.setCacheItem(cacheItem, strCacheKey);
            }
        }

        return cacheItem;
    }

    /**
     * Loader callback, run only on a cache miss. Returning null means no item could be built from
     * the provider's response.
     */
    private interface LRUCacheItemLoadBlock {
        APLLRUCacheItem loadData();
    }
}
