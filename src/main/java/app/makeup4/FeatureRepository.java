/*
 * Holds the feature category items that makeup features look up by type code, plus static helpers
 * that map feature keys to template types and type codes. The singleton's constructor starts a
 * background load through requestItems, and findItem and findItemsByType load synchronously on the
 * caller's thread if items are still empty. Loading reads the language-formatted category file
 * when it exists and otherwise the bundled asset, then parses it with Gson. If that parse yields
 * nothing, it parses the asset instead. featureItems is the only shared state, and getFeatureInfos
 * hands out the first category's own item list.
 */
package app.makeup4;

import android.text.TextUtils;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide.APLResTemplateType;

import callback.ResultCallback;
import executor.BackgroundExecutor;
import app.config.PathConfig;
import app.content.FrameDataManager;
import app.template.MakeupResources;

import com.SelneTix.tools.FileUtil;
import com.SelneTix.tools.GsonUtil;
import com.SelneTix.tools.UuidFormatUtils;
import com.google.gson.JsonSyntaxException;
import com.jalsario.video.app.VideoApplication;
import com.jalsario.video.feature.server.respnse.FeatureCategory;
import com.jalsario.video.feature.server.respnse.FeatureCategory.FeatureItem;
import com.jalsario.video.feature.server.respnse.FeatureInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import com.jalsario.video.R;

public class FeatureRepository {

    private static FeatureRepository instance;

    /**
     * Null until a parse finds a non-empty result list; once set, a later failed parse leaves it
     * unchanged.
     */
    private List<FeatureItem> featureItems;

    private FeatureRepository() {
        // Runs with a null listener, so it only fills featureItems; featureItems is still null
        // here, so this always takes the background path.
        requestItems(null);
    }

    public static FeatureRepository getInstance() {
        if (null == instance) {
            synchronized (FeatureRepository.class) {
                if (null == instance) {
                    instance = new FeatureRepository();
                }
            }
        }

        return instance;
    }

    /**
     * Only three keys map to a type and any other key gives null; getTemplateLabel turns that null
     * into an empty string, while hasTemplate and addTemplate pass it to MakeupResources as is.
     */
    public static APLResTemplateType toTemplateType(String key) {
        switch (key) {
            case "Freckles":
                return APLResTemplateType.APLResTemplateType_Freckle;
            case "Dimples":
                return APLResTemplateType.APLResTemplateType_Dimple;
            case "Beauty_mole":
                return APLResTemplateType.APLResTemplateType_BeautySpot;
            default:
                return null;
        }
    }

    public static boolean hasTemplate(String key, String templateName) {
        // Returns exactly what MakeupResources.hasAllResources reports for the key's template
        // type and name.
        return MakeupResources.hasAllResources(FeatureRepository.toTemplateType(key), templateName, true);
    }

    public static boolean hasValidResult(FeatureCategory category) {
        if (null != category && null != category.data && isNotEmpty(category.data.result)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isNotEmpty(List<FeatureItem> items) {
        return null != items && !items.isEmpty();
    }

    /**
     * Registers the item in downItems under a fresh UUID and starts a download of its template
     * files tagged with that UUID; when no files are found it returns false and leaves downItems
     * untouched.
     */
    public static boolean addTemplate(Map<String, FeatureInfo> downItems, FeatureInfo item, String key, boolean isOverlay) {
        Map<String, File> currentList = MakeupResources.getResourceFiles(FeatureRepository.toTemplateType(key), item.templateName, true);
        if (null == currentList || currentList.isEmpty()) {
            return false;
        }
        UUID uuid = UuidFormatUtils.randomUuid();
        downItems.put(uuid.toString(), item);
        FrameDataManager.downloadFiles(currentList, null, uuid, isOverlay);
        return true;
    }

    public static String getTemplateLabel(String key) {
        APLResTemplateType type = toTemplateType(key);
        if (null == type) {
            return "";
        }
        return MakeupResources.buildTemplateSubdir(type, "", "", false, false);
    }

    /**
     * Codes are matched against FeatureItem.typeCode; -1 marks an unknown key, and findItem
     * returns null for it without scanning.
     */
    public static int typeCodeOf(String key) {
        switch (key) {
            case "Freckles":
                return 9003;
            case "Beauty_mole":
                return 9004;
            case "Dimples":
                return 9005;
            default:
                return -1;
        }
    }

    /**
     * isLocal true always reads the bundled asset; false prefers the language-formatted file from
     * PathConfig and reads the asset only when that file does not exist.
     */
    private String readCategoryJson(boolean isLocal) {
        String featureJson = "";
        if (isLocal) {
            featureJson = FileUtil.readAsset(VideoApplication.getInstance(), "json/featureCategory.dat");
        } else {
            String featureFile = UuidFormatUtils.formatWithLanguage(PathConfig.featureFileFormat);
            if (FileUtil.exists(featureFile)) {
                featureJson = FileUtil.readFile(featureFile);
            } else {
                featureJson = FileUtil.readAsset(VideoApplication.getInstance(), "json/featureCategory.dat");
            }
        }
        return featureJson;
    }

    private void loadAndDeliver(ResultCallback<List<FeatureItem>> listener) {
        loadCategories();
        if (null != listener) {
            listener.accept(featureItems);
        }
    }

    private void loadCategories() {
        String featureJson = readCategoryJson(false);
        // If the file is present but yields no items, the asset is parsed instead; if the file is
        // absent, the first read already returned the asset and it is read and parsed again.
        if (!parseCategories(featureJson)) {
            // fall back to the bundled asset
            featureJson = readCategoryJson(true);
            parseCategories(featureJson);
        }
    }

    private void requestItems(ResultCallback<List<FeatureItem>> listener) {
        // Held items go to the listener on the caller's thread; otherwise loading and delivery run
        // on the background executor, and the listener is called even when loading found nothing,
        // with a null or empty list.
        if (isNotEmpty(featureItems)) {
            if (null != listener) {
                listener.accept(featureItems);
            }
        } else {
            BackgroundExecutor.getInstance().execute(() -> loadAndDeliver(listener));
        }
    }

    /**
     * isOriginal is true so that getFeatureInfos, finding this entry at index 0, does not insert
     * another.
     */
    public static FeatureInfo createNoneFeature() {
        FeatureInfo noneInfo = new FeatureInfo();
        noneInfo.templateName = "none";
        noneInfo.key = "none";
        noneInfo.isOriginal = true;
        noneInfo.resType = 1;
        noneInfo.resId = R.drawable.makeup_none_icon;
        noneInfo.name = VideoApplication.getInstance().getResources().getString(R.string.makeup_feature_none);
        return noneInfo;
    }

    /**
     * Synchronized on the repository, so a background load and a caller-thread load from findItem
     * parse and assign one at a time. Returns whether any items are held, not whether this string
     * parsed: with items from an earlier parse, malformed JSON still returns true.
     */
    private synchronized boolean parseCategories(String featureJson) {
        if (TextUtils.isEmpty(featureJson)) {
            return false;
        }
        try {
            FeatureCategory category = GsonUtil.getGson().fromJson(featureJson, FeatureCategory.class);
            if (hasValidResult(category)) {
                featureItems = category.data.result;
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return isNotEmpty(featureItems);
    }

    public FeatureItem findItem(String key) {
        if (!isNotEmpty(featureItems)) {
            loadCategories();
        }
        if (isNotEmpty(featureItems)) {
            int typeCode = typeCodeOf(key);
            if (-1 == typeCode) {
                return null;
            }
            // The first item with the matching type code wins.
            for (FeatureItem item : featureItems) {
                if (typeCode == item.typeCode) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Returns null for null types or when nothing could be loaded, and an empty map when no item
     * matches; if two items share a type code, the later one replaces the earlier in the map.
     */
    public Map<Integer, FeatureItem> findItemsByType(int[] types) {
        if (null == types) {
            return null;
        }
        Map<Integer, FeatureItem> targetItems = null;
        if (!isNotEmpty(featureItems)) {
            loadCategories();
        }
        if (isNotEmpty(featureItems)) {
            targetItems = new HashMap<>();
            for (FeatureItem item : featureItems) {
                for (int type : types) {
                    if (type == item.typeCode) {
                        targetItems.put(type, item);
                    }
                }
            }
        }
        return targetItems;
    }

    public List<FeatureInfo> getFeatureInfos(String key) {
        FeatureItem item = findItem(key);
        if (null == item || null == item.categories || item.categories.isEmpty()) {
            return null;
        }
        // Only the first category is used. The result is that category's own list, so the none
        // entry inserted below stays in it and later calls find it at index 0; a null list is
        // replaced by a new list that is not stored back, so that case is rebuilt each call.
        List<FeatureInfo> targetInfos = item.categories.get(0).items;
        if (null == targetInfos) {
            targetInfos = new ArrayList<>();
        }

        // For items [A, B] with A not original the result is [none, A, B]; an empty list becomes
        // [none].
        if (targetInfos.isEmpty() || !targetInfos.get(0).isOriginal) {
            targetInfos.add(0, createNoneFeature());
        }

        return targetInfos;
    }
}
