/*
 * Abstract base that caches a feature's categories and per-category item lists and starts
 * downloads for item files not yet on disk. Each getter calls the subclass's loadData whenever its
 * cache is null or empty. Downloads run from downloadItem or downloadItems through
 * buildDownloadMap, which maps remote URLs to local target files, into downloadFiles, which
 * bundles them into one DownloadManager Mission. The constructor registers the instance on the
 * default EventBus and takes the activity-scoped FeatureViewModel, so release must be called to
 * unregister it. Panels read and write the public selection fields directly.
 */
package app.content;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;

import app.frame.data.FeatureViewModel;
import app.template.MakeupResources;
import com.SelneTix.tools.UuidFormatUtils;
import com.jalsario.video.feature.common.bean.ItemData;

import config.ActivityConfig;
import download.mission.Mission;
import download.mission.MissionEntity;
import download2.DownloadPaths;
import org.greenrobot.eventbus.EventBus;
import downloader.DownloadManager;
import tab.Category;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public abstract class FrameDataManager {

    protected List<Category> categories;
    protected Map<String, List<ItemData>> itemsByCategory;
    protected AppCompatActivity activity;
    protected ActivityConfig source;
    protected FeatureViewModel viewModel;

    /**
     * Holds the mission UUID strings of persisted downloads started through downloadItem; release
     * clears it.
     */
    protected Set<String> pendingKeys = new HashSet<>();

    public ItemData selectedItem;
    public Category selectedCategory;
    public String typeKey;

    protected FrameDataManager(AppCompatActivity activity, ActivityConfig source) {
        this.activity = activity;
        this.source = source;
        // Using the activity as the ViewModelStore owner gives every caller in the same activity
        // one shared FeatureViewModel instance.
        ViewModelProvider provider = new ViewModelProvider(activity, new ViewModelProvider.NewInstanceFactory());
        this.viewModel = provider.get(FeatureViewModel.class);
        // The instance stays on the bus from construction until release unregisters it.
        EventBus.getDefault().register(this);
    }

    public static void downloadItems(List<ItemData> itemList, Set<String> pendingKeys, String assetDir, boolean persist) {
        Map<String, File> fileMap = buildDownloadMap(itemList, assetDir);
        downloadFilesAuto(fileMap, pendingKeys, persist);
    }

    /**
     * Each map entry becomes a MissionEntity built from the target's parent directory and file
     * name. An empty map returns before any mission or UUID is made. With persist true, a new
     * mission is created under the UUID string, and that key is added to pendingKeys when the set
     * is non-null. With persist false, an existing mission is fetched under the id instead.
     */
    public static void downloadFiles(Map<String, File> fileMap, Set<String> pendingKeys, UUID taskId, boolean persist) {
        if (fileMap.isEmpty()) return;

        List<MissionEntity> missionList = new ArrayList<>();
        Set<String> fileUrls = fileMap.keySet();
        for (String downloadUrl : fileUrls) {
            File targetFile = fileMap.get(downloadUrl);
            missionList.add(new MissionEntity(downloadUrl, targetFile.getParent(), targetFile.getName()));
        }

        // A null taskId gets a random UUID, so every downloadFilesAuto call uses a fresh mission
        // key.
        if (taskId == null) taskId = UuidFormatUtils.randomUuid();

        Mission mission;
        if (persist) {
            mission = DownloadManager.getInstance().createMission(taskId.toString(), 2, 512);
            if (pendingKeys != null) pendingKeys.add(taskId.toString());
        } else {
            mission = DownloadManager.getInstance().getMission(taskId.toString());
        }
        mission.setUuid(taskId);

        // 任务下载中，无操作
        if (mission.isRunning()) return;

        // All entries go into one group task that starts as a unit.
        mission.createGroupTask(missionList, 100).start();
    }

    public static void downloadFilesAuto(Map<String, File> fileMap, Set<String> pendingKeys, boolean persist) {
        downloadFiles(fileMap, pendingKeys, null, persist);
    }

    /**
     * Keeps only items with a non-empty fileUrl whose resolved local file does not exist yet. A
     * null list or empty assetDir gives an empty map, so downloadFiles returns at once. Because
     * the URL is the key, two items sharing a URL produce a single entry.
     */
    private static Map<String, File> buildDownloadMap(List<ItemData> itemList, String assetDir) {
        Map<String, File> fileMap = new HashMap<>();

        if (itemList == null || TextUtils.isEmpty(assetDir)) return fileMap;

        for (ItemData itemData : itemList) {
            if (TextUtils.isEmpty(itemData.fileUrl)) continue;

            String localPath = getLocalPath(itemData, assetDir);
            File localFile = new File(localPath);
            if (localFile.exists()) continue;

            fileMap.put(itemData.fileUrl, localFile);
        }

        return fileMap;
    }

    /**
     * "FPaint3D" resolves through the makeup face-shape template path with ".png" appended. The
     * five listed directories use DownloadPaths.getItemFilePath. Any other assetDir returns the
     * empty string.
     */
    protected static String getLocalPath(ItemData itemData, String assetDir) {
        String path = "";
        switch (assetDir) {
            case "FPaint3D":
                String facePath = MakeupResources.getTemplateFullPath(
                        APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_FaceShape,
                        itemData.getKey(),
                        ""
                );
                path = facePath + ".png";
                break;
            case "frame":
            case "ReplaceBackground":
            case "preset":
            case "quavivik":
            case "TeethSparkle":
                path = DownloadPaths.getItemFilePath(itemData, assetDir);
                break;
        }
        return path;
    }

    public void downloadItem(ItemData itemData, String assetDir, boolean persist) {
        // Recreates the set if it was nulled, so persisted task keys always have a collection to
        // land in.
        if (pendingKeys == null) pendingKeys = new HashSet<>();
        downloadItems(Collections.singletonList(itemData), pendingKeys, assetDir, persist);
    }

    /**
     * Compares the argument with each item's int id in decimal form: "42" matches id 42 but "042"
     * does not. Lists are scanned in map iteration order and the first match wins.
     */
    public ItemData findItemById(String itemId) {
        if (TextUtils.isEmpty(itemId)) return null;

        // loadData must leave itemsByCategory non-null, since entrySet is read right after; a map
        // that stays empty reloads on every call.
        if (itemsByCategory == null || itemsByCategory.isEmpty()) loadData();
        Set<Map.Entry<String, List<ItemData>>> entriesSet = itemsByCategory.entrySet();
        for (Map.Entry<String, List<ItemData>> entry : entriesSet) {
            List<ItemData> items = entry.getValue();
            for (ItemData item : items) {
                if (itemId.equals(Integer.toString(item.id))) return item;
            }
        }

        return null;
    }

    public List<Category> getCategories() {
        if (categories == null || categories.isEmpty()) loadData();
        return categories;
    }

    /**
     * Linear scan returning the first category whose code equals the key, or null for an empty key
     * or no match.
     */
    public Category findCategoryByKey(String categoryKey) {
        if (TextUtils.isEmpty(categoryKey)) return null;

        if (categories == null || categories.isEmpty()) loadData();

        Category categoryItem = null;
        for (Category category : categories) {
            if (categoryKey.equals(category.code)) {
                categoryItem = category;
                break;
            }
        }
        return categoryItem;
    }

    public List<ItemData> getItemsByCategory(String categoryKey) {
        if (itemsByCategory == null || itemsByCategory.isEmpty()) loadData();
        // Null when the key has no list.
        return itemsByCategory.get(categoryKey);
    }

    /**
     * Items of the currently selected category, or null while no category is selected.
     */
    public List<ItemData> getSelectedItems() {
        if (selectedCategory != null) {
            return getItemsByCategory(selectedCategory.code);
        }
        return null;
    }

    /**
     * Clears pending task keys and leaves the EventBus; isRegistered makes a second call harmless.
     */
    public void release() {
        // 清理资源
        if (pendingKeys != null) pendingKeys.clear();
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    /**
     * Subclasses fill categories and itemsByCategory here; it is invoked lazily by every getter
     * above.
     */
    protected abstract void loadData();

    public void setSelectedItem(ItemData item) {
        this.selectedItem = item;
    }

}
