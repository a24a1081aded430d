/*
 * Builds per-type lists of makeup templates from the server template JSON and caches them by
 * numeric type code. A category name plus a variant, where 1 selects the upper variant, maps to a
 * type code, and that code maps to an APLResTemplateType used for resource lookup and colour
 * files. Template JSON comes from a language-specific downloaded file when it exists and yields
 * items, otherwise from the bundled asset. The constructor starts this load on a background
 * thread, and lookups load synchronously if no items are held yet. Each template gets its colours
 * through MakeupConfigLoader.loadColorFile.
 */
package app.makeup4;

import android.text.TextUtils;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;

import com.SelneTix.tools.FileUtil;
import com.SelneTix.tools.GsonUtil;
import com.SelneTix.tools.UuidFormatUtils;
import com.google.gson.JsonSyntaxException;
import com.jalsario.video.app.VideoApplication;
import com.jalsario.video.feature.server.respnse.FeatureInfo;
import com.jalsario.video.feature.server.respnse.TemplateData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import callback.ResultCallback;
import app.config.PathConfig;
import app.content.FrameDataManager;
import executor.BackgroundExecutor;
import app.frame.data.MakeupTemplate;
import app.frame.data.ValueSelector;
import app.template.MakeupResources;

public class TemplateRepository {
    private static TemplateRepository instance;
    /**
     * Filled per type code by getFeatures and never rebuilt here. A type code whose item has no
     * entries gets no map entry.
     */
    private final Map<Integer, List<MakeupTemplate>> featuresByType = new HashMap<>();
    /**
     * Parsed server items, set only by parseTemplates when the JSON holds a non-empty result.
     */
    private List<TemplateData.TemplateItem> templateItems;

    private TemplateRepository() {
        requestTemplates(null);
    }

    /**
     * version is the type variant from getFeatures. It goes both to MakeupTemplate.create and to
     * applyRecommendColors, where 1 sets the selector flag.
     */
    private void cacheFeatures(List<FeatureInfo> items, int typeCode, int version) {
        if (items == null || items.isEmpty()) return;
        List<MakeupTemplate> features = new ArrayList<>();
        for (FeatureInfo item : items) {
            MakeupTemplate feature = MakeupTemplate.create(MakeupResources.stripExtension(item.templateName), item.thumbUrl, 2, version);
            applyRecommendColors(feature, typeCode, version);
            feature.pro = item.pro;
            features.add(feature);
        }
        featuresByType.put(typeCode, features);
    }

    public static boolean hasTemplateData(TemplateData data) {
        return data != null && data.data != null && isNotEmpty(data.data.result);
    }

    public static boolean isNotEmpty(List<TemplateData.TemplateItem> items) {
        return items != null && !items.isEmpty();
    }

    /**
     * Looks up resource files for the feature's type and key. When any are returned, it registers
     * the feature under a fresh UUID in tasks and starts the download with that id. Returns false,
     * leaving tasks untouched, when the lookup yields null or nothing.
     */
    public static boolean prepareFeatureFiles(Map<String, MakeupTemplate> tasks, MakeupTemplate feature, String category, int type, boolean isNormalVersion) {
        int typeCode = toTypeCode(category, type);
        Map<String, File> files = MakeupResources.getResourceFiles(toResTemplateType(typeCode), feature.key, true);
        if (files != null && !files.isEmpty()) {
            UUID taskId = UuidFormatUtils.randomUuid();
            tasks.put(taskId.toString(), feature);
            FrameDataManager.downloadFiles(files, null, taskId, isNormalVersion);
            return true;
        }
        return false;
    }

    /**
     * useOrigin forces the bundled asset; otherwise a downloaded file at the language-formatted
     * path is preferred when it exists.
     */
    private String readTemplateJson(boolean useOrigin) {
        if (useOrigin) {
            return FileUtil.readAssetString(VideoApplication.getInstance(), "json/templateServer.dat");
        }
        String path = UuidFormatUtils.formatWithLanguage(PathConfig.templateFileFormat);
        return FileUtil.exists(path) ? FileUtil.readString(path) : FileUtil.readAssetString(VideoApplication.getInstance(), "json/templateServer.dat");
    }

    /**
     * Unmapped codes give an empty name, which makes loadColorFile return without reading
     * anything.
     */
    private static String getResTypeName(int typeCode) {
        APLMakeupAppProvide.APLResTemplateType type = toResTemplateType(typeCode);
        return type == null ? "" : MakeupResources.buildTemplateSubdir(type, "", "", false, false);
    }

    public static TemplateRepository getInstance() {
        if (instance == null) {
            synchronized (TemplateRepository.class) {
                if (instance == null) {
                    instance = new TemplateRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the first item whose typeCode matches, or null if none does. Templates are loaded
     * synchronously first if none are held.
     */
    private TemplateData.TemplateItem findTemplateItem(int typeCode) {
        TemplateData.TemplateItem found = null;
        if (!isNotEmpty(templateItems)) {
            loadTemplates();
        }
        if (isNotEmpty(templateItems)) {
            for (TemplateData.TemplateItem item : templateItems) {
                if (typeCode == item.typeCode) {
                    found = item;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Codes 10001 to 10008 map one-to-one; any other code, including -1 from toTypeCode, gives
     * null.
     */
    private static APLMakeupAppProvide.APLResTemplateType toResTemplateType(int typeCode) {
        switch (typeCode) {
            case 10001:
                return APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_Blush;
            case 10002:
                return APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_EyeshadowUpper;
            case 10003:
                return APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_EyeshadowLower;
            case 10004:
                return APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_Eyeline_Upper;
            case 10005:
                return APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_Eyeline_Lower;
            case 10006:
                return APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_Eyelash_Upper;
            case 10007:
                return APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_Eyelash_Lower;
            case 10008:
                return APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_Eyebrow;
        }
        return null;
    }

    /**
     * Type 1 selects the upper variant and any other value the lower; e.g. ("Shadow", 1) gives
     * 10002 and ("Shadow", 0) gives 10003. Blush and Eyebrow ignore type. category must be
     * non-null, since a switch on a null String throws NullPointerException.
     */
    public static int toTypeCode(String category, int type) {
        switch (category) {
            case "Lashes":
                return isVariantOne(type) ? 10006 : 10007;
            case "Liners":
                return isVariantOne(type) ? 10004 : 10005;
            case "Shadow":
                return isVariantOne(type) ? 10002 : 10003;
            case "Blush":
                return 10001;
            case "Eyebrow":
                return 10008;
            default:
                return -1;
        }
    }

    public static boolean isTemplateMatch(String category, String key, int type) {
        return MakeupResources.hasAllResources(toResTemplateType(toTypeCode(category, type)), key, true);
    }

    private static boolean isVariantOne(int type) {
        return 1 == type;
    }

    private void loadTemplatesThen(ResultCallback<List<TemplateData.TemplateItem>> callback) {
        loadTemplates();
        if (callback != null) {
            callback.accept(templateItems);
        }
    }

    /**
     * Falls back to the bundled asset when the preferred source is empty, cannot be parsed or
     * yields no items.
     */
    private void loadTemplates() {
        if (!parseTemplates(readTemplateJson(false))) {
            parseTemplates(readTemplateJson(true));
        }
    }

    private void requestTemplates(ResultCallback<List<TemplateData.TemplateItem>> callback) {
        if (isNotEmpty(templateItems)) {
            if (callback != null) {
                callback.accept(templateItems);
            }
        } else {
            BackgroundExecutor.getInstance().execute(() -> loadTemplatesThen(callback));
        }
    }

    /**
     * The last parameter is compared with 1, so the selector flag becomes true only for variant 1.
     * This overrides the value readColorList set from isUpper, and a template with no selector is
     * left alone.
     */
    public static void applyRecommendColors(MakeupTemplate template, int typeCode, int isNormalVersion) {
        MakeupConfigLoader.getInstance();
        MakeupConfigLoader.loadColorFile(template, getResTypeName(typeCode));
        ValueSelector valueSelector = template.selector;
        if (valueSelector != null) {
            valueSelector.flag = isVariantOne(isNormalVersion);
        }
    }

    /**
     * Synchronized so the background load and a caller's synchronous load cannot assign
     * templateItems at the same time. Returns true whenever templateItems is non-empty afterwards,
     * which includes a list kept from an earlier parse when this JSON fails.
     */
    private synchronized boolean parseTemplates(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        } else {
            try {
                TemplateData data = GsonUtil.getGson().fromJson(json, TemplateData.class);
                if (hasTemplateData(data)) {
                    templateItems = data.data.result;
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            return isNotEmpty(templateItems);
        }
    }

    /**
     * Returns null for an unknown category or when no server item has this code. A matching item
     * with no entries also returns null and, since nothing was cached, is looked up again on the
     * next call.
     */
    public List<MakeupTemplate> getFeatures(String category, int type) {
        int typeCode = toTypeCode(category, type);
        if (typeCode < 0) {
            return null;
        }
        if (featuresByType.containsKey(typeCode)) {
            return featuresByType.get(typeCode);
        } else {
            if (!isNotEmpty(templateItems)) {
                loadTemplates();
            }
            TemplateData.TemplateItem item = findTemplateItem(typeCode);
            if (item == null) {
                return null;
            } else {
                cacheFeatures(item.items, typeCode, type);
                return featuresByType.get(typeCode);
            }
        }
    }
}
