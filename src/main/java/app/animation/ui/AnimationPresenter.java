/*
 * Drives the animation feature of the editor. It reacts to item selections posted on the
 * activity's FeatureViewModel, sends pro items to the subscribe screen unless the user is
 * subscribed, and applies an item to the edit session by reading its config.json from the download
 * folder or from assets. Items that are not yet on disk are downloaded as one mission per batch;
 * the batch id is kept in a static pending set, and when the EventBus finish event carries that id
 * the selected item is applied again. Category tabs and per-category item lists are built lazily
 * from AnimationCategoryCache on first use. The constructor registers with EventBus, and release
 * unregisters it.
 */
package app.animation.ui;

import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import app.analytics.TrackingManager;
import app.common2.SubscribeRouter;
import app.common2.SubscriptionPrefs;
import app.frame.data.FeatureEntry;
import app.frame.data.FeatureViewModel;
import app.makeup4.EffectManager;
import app.result.ValueHolder;

import com.SelneTix.tools.FileUtil;
import com.SelneTix.tools.GsonUtil;
import com.SelneTix.tools.UuidFormatUtils;
import com.hjq.toast.ToastUtils;
import com.jalsario.animation.data.AnimationConfig;
import com.jalsario.video.R;
import com.jalsario.video.feature.action.data.MakeupAction;
import com.jalsario.video.feature.common.bean.CategoryData;
import com.jalsario.video.feature.common.bean.ItemData;
import com.jalsario.video.feature.common.bean.ItemFeature;
import com.jalsario.video.feature.route.FeatureCodes;

import config.ActivityConfig;

import downloader.DownloadManager;
import download.mission.Mission;
import download.mission.MissionEntity;
import events.DownloadResult;
import download2.DownloadPaths;

import effect.Effect;
import effectdata.AnimationState;
import overlay.ParticleOverlay;

import tab.Category;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.greenrobot.eventbus.ThreadMode;

public class AnimationPresenter {

    AppCompatActivity activity;
    ActivityConfig host;
    FeatureViewModel viewModel;


    private Map<String, List<ItemData>> categoryItems;
    private List<Category> tabs;
    ItemData selectedItem;
    Category selectedTab;
    /**
     * Static, so ids queued by the static download methods are visible to every presenter
     * instance, and release clears them for all of them.
     */
    static Set<String> pendingTransactionIds = new HashSet<>();

    public AnimationPresenter(AppCompatActivity activity, ActivityConfig host) {
        this.activity = activity;
        this.host = host;
        observeViewModel();
        EventBus.getDefault().register(this);
    }


    /**
     * Only requests whose feature key is "animation" are handled. Free items, and pro items while
     * subscribed, are applied at default speed 1; any other pro item opens the subscribe screen
     * instead of being applied.
     */
    private void onFeatureSelected(ItemFeature featureRequest) {
        if (featureRequest == null) {
            return;
        }

        if (!"animation".equals(featureRequest.getFeatureKey())) {
            return;
        }

        if (!TextUtils.isEmpty(featureRequest.trackName)) {
            TrackingManager.getInstance().logEvent(activity.getString(2131951967),
                    activity.getString(R.string.event_action_adjust), featureRequest.trackName);
        }

        if (!featureRequest.pro || SubscriptionPrefs.INSTANCE.isSubscribing(activity)) {
            applyItem(featureRequest, getDefaultSpeed(), true);
        } else {
            SubscribeRouter.launchSubscribe(activity, FeatureCodes.nameForId("601"), null);
        }

    }

    /**
     * A null item or key "0" clears the animation. Otherwise, if config.json exists in the
     * download folder, that copy is used with sourceType 2; if not, the asset subpath for the item
     * id is read with sourceType 0. Empty JSON clears the session but returns without touching
     * EffectManager or paramData, while the exception path resets all three.
     */
    private void applyAnimation(ItemData item, float speed, boolean syncEffect) {
        if (host == null || host.getEditSession() == null) {
            return;
        }
        if (item == null || "0".equals(item.getKey())) {
            host.getEditSession().setAnimation(null, true);
            if (syncEffect) {
                EffectManager.getInstance().updateAnimationAction(null);
            }
            viewModel.paramData.setValue(FeatureEntry.ofEffect(null, "animation"));
            return;
        }
        try {
            String path = DownloadPaths.getItemFolderWithSlash(item, "animation");
            boolean downloaded = FileUtil.exists(path + "config.json");
            boolean builtIn = !downloaded;
            String json = null;
            if (downloaded) {
                json = FileUtil.readFile(path + "config.json");
            } else {
                path = DownloadPaths.getTypeSubPath("animation", item.id);
                json = FileUtil.readAsset(activity, path + "config.json");
            }
            if (TextUtils.isEmpty(json)) {
                host.getEditSession().setAnimation(null, true);
                return;
            }
            AnimationConfig config = GsonUtil.getGson().fromJson(json, AnimationConfig.class);
            AnimationState effectData = new AnimationState();
            effectData.id = item.getKey();
            effectData.path = path;
            effectData.sourceType = builtIn ? 0 : 2;
            effectData.config = config;
            effectData.speedFactor = speed;
            host.getEditSession().setAnimation(effectData, true);
            if (syncEffect) {
                EffectManager.getInstance().updateAnimationAction(createAction(effectData.id, speed));
            }
            viewModel.paramData.setValue(FeatureEntry.ofEffect(effectData, "animation"));
        } catch (Exception exception) {
            Log.e("AnimationPresenter", "Failed to apply animation config", exception);
            host.getEditSession().setAnimation(null, true);
            if (syncEffect) {
                EffectManager.getInstance().updateAnimationAction(null);
            }
            viewModel.paramData.setValue(FeatureEntry.ofEffect(null, "animation"));
        }
    }

    public static void addPendingTransaction(String pendingTransaction) {
        if (pendingTransactionIds == null) {
            pendingTransactionIds = new HashSet<>();
        }
        pendingTransactionIds.add(pendingTransaction);
    }

    /**
     * The item is recorded as selected before the attempt, so that when a download finishes
     * onDLTransactionFinish applies this same item. If the item is not on disk, tint 1 is posted
     * and a download with progress tracking starts.
     */
    private void applyItem(ItemData item, float speed, boolean syncEffect) {
        setSelectedItem(item);
        if (!tryApplyItem(item, speed, syncEffect)) {
            viewModel.tintData.setValue(new ValueHolder<>(1));
            downloadItem(item, true);
        }
    }


    /**
     * Returns true when the item was applied now. Key "0", the none entry, needs no files; a
     * downloaded item is applied and, when syncing, loading is posted. False means nothing was
     * applied and the caller has to download the item.
     */
    public boolean tryApplyItem(ItemData item, float speed, boolean syncEffect) {
        if ("0".equals(item.getKey())) {
            applyAnimation(item, speed, syncEffect);
            return true;
        }
        if (DownloadPaths.isItemDownloaded(item, "animation")) {
            applyAnimation(item, speed, syncEffect);
            if (syncEffect) {
                viewModel.loadingData.postValue(true);
            }
            return true;
        }
        return false;
    }

    public boolean applyItemWithDefaultSpeed(ItemData item, boolean syncEffect) {
        return tryApplyItem(item, getDefaultSpeed(), syncEffect);
    }

    /**
     * A null action, or an id not found in any category, falls back to the default item tagged
     * with the current tab's category code. The action's speedFactor is used only when the action
     * is non-null.
     */
    public void applyAction(MakeupAction.AniAction action, boolean syncEffect) {
        ItemData item = null;
        float speed = getDefaultSpeed();
        if (action != null) {
            item = findItemById(action.id);
            speed = action.speedFactor;
        }
        if (item == null) {
            item = DownloadPaths.createDefaultItem();
            if (selectedTab != null) {
                item.categoryCode = selectedTab.code;
            }
        }
        applyItem(item, speed, syncEffect);
    }

    public MakeupAction.AniAction createAction(String effectId, float speed) {
        MakeupAction.AniAction aniAction = new MakeupAction.AniAction("animation");
        aniAction.id = effectId;
        aniAction.speedFactor = speed;
        return aniAction;
    }

    /**
     * The slider value is reduced to one of three speeds by normalizeSpeed. The action recorded in
     * EffectManager then reads the id and speed back from the overlay's data after the new speed
     * is set.
     */
    public void updateSpeed(float speed) {
        ParticleOverlay track = (ParticleOverlay) host.getEditSession().engine.findEffect(2);
        if (track != null) {
            track.setSpeedFactor(normalizeSpeed(speed));
            AnimationState state = track.getData();
            EffectManager.getInstance().updateAnimationAction(createAction(state.id, state.speedFactor));
        }
    }

    public AnimationState getCurrentEffectData() {
        Effect track = getAnimationTrack();
        if (track == null) {
            return null;
        }

        return (AnimationState) track.getData();
    }

    public List<ItemData> getItemsForCategory(String categoryId) {
        if (categoryItems == null || categoryItems.isEmpty()) {
            loadCategories();
        }
        return categoryItems.get(categoryId);
    }

    /**
     * Runs on the main thread. Only keys in the pending set are handled, and each only once
     * because it is removed. Tint 2 is posted on success and on failure alike; on success
     * selectedItem is applied at default speed with syncing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDLTransactionFinish(DownloadResult event) {
        if (event == null || TextUtils.isEmpty(event.key)) {
            return;
        }
        if (pendingTransactionIds.contains(event.key)) {
            pendingTransactionIds.remove(event.key);
            viewModel.tintData.setValue(new ValueHolder<>(2));
            if (!event.success) {
                ToastUtils.show(R.string.makeup_download_failed);
                return;
            }
            applyItemWithDefaultSpeed(selectedItem, true);
        }
    }

    public List<Category> getCategories() {
        if (tabs == null || tabs.isEmpty()) {
            loadCategories();
        }
        return tabs;
    }

    public Category findCategory(final String categoryId) {
        if (TextUtils.isEmpty(categoryId)) {
            return null;
        }
        if (tabs == null || tabs.isEmpty()) {
            loadCategories();
        }
        for (Category category : tabs) {
            if (categoryId.equals(category.code)) {
                return category;
            }
        }
        return null;
    }


    public void release() {
        if (pendingTransactionIds != null) {
            pendingTransactionIds.clear();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Maps a slider position to three speeds with a dead zone: above 6 gives 2, below -6 gives
     * 0.5, and anything from -6 to 6 gives 1. For example, 50 gives 2 and 3 gives 1.
     */
    public float normalizeSpeed(float speed) {
        if (speed > 6f) {
            return 2f;
        }
        if (speed < -6f) {
            return 0.5f;
        }
        return 1f;
    }

    public void setSelectedItem(ItemData item) {
        selectedItem = item;
    }

    /**
     * Maps a speed back to a slider position: 0.5 gives -100 and 2 gives 100, while 1, a null
     * state or any other factor gives 0. The exact float comparisons match the values
     * normalizeSpeed returns.
     */
    public float speedToSlider(AnimationState state) {
        if (state == null) {
            return 0f;
        }
        if (1f == state.speedFactor) {
            return 0f;
        }
        if (0.5f == state.speedFactor) {
            return -100f;
        }
        if (2f == state.speedFactor) {
            return 100f;
        }
        return 0f;
    }

    /**
     * Uses the same thresholds as normalizeSpeed, so the label always names the speed that
     * position applies.
     */
    public String speedLabel(float speed) {
        if (speed > 6f) {
            return "2x";
        }
        if (speed < -6f) {
            return "0.5x";
        }
        return "1x";
    }

    /**
     * With an active animation, this finds the item whose numeric id, as text, equals the effect
     * id, selects it and switches selectedTab to that item's category. The first match wins, and
     * HashMap iteration order decides between categories. Without an active animation, a fresh
     * default item is selected and tagged with the current tab's code.
     */
    public void syncSelectionFromEffect() {
        AnimationState data = getCurrentEffectData();
        if (data != null) {
            if (categoryItems == null || categoryItems.isEmpty()) {
                loadCategories();
            }
            String foundCategory = "";
            for (Map.Entry<String, List<ItemData>> entry : categoryItems.entrySet()) {
                String categoryId = entry.getKey();
                for (ItemData item : entry.getValue()) {
                    if (Integer.toString(item.id).equals(data.id)) {
                        setSelectedItem(item);
                        foundCategory = categoryId;
                        break;
                    }
                }
                if (!TextUtils.isEmpty(foundCategory)) {
                    break;
                }
            }
            if (!TextUtils.isEmpty(foundCategory)) {
                for (Category category : getCategories()) {
                    if (foundCategory.equals(category.code)) {
                        selectedTab = category;
                        break;
                    }
                }

            }
        } else {
            setSelectedItem(DownloadPaths.createDefaultItem());
            if (selectedTab != null) {
                selectedItem.categoryCode = selectedTab.code;
            }
        }
    }

    /**
     * Linear search over every category, comparing the id text with each item's numeric id in
     * decimal; for example, "12" matches an item whose id is 12. Returns null for an empty id or
     * when nothing matches.
     */
    private ItemData findItemById(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }

        if (categoryItems == null || categoryItems.isEmpty()) {
            loadCategories();
        }

        for (Map.Entry<String, List<ItemData>> categoryEntry : categoryItems.entrySet()) {
            for (ItemData item : categoryEntry.getValue()) {
                if (id.equals(Integer.toString(item.id))) {
                    return item;
                }
            }
        }

        return null;
    }

    public ItemData getSelectedItem() {
        return (selectedItem != null) ? selectedItem : null;
    }

    public List<ItemData> getSelectedItems() {
        return (selectedTab != null) ? getItemsForCategory(selectedTab.code) : null;
    }

    /**
     * Rebuilds the tabs and the per-category lists from the cache. Each list is copied, and a
     * fresh default item tagged with the category code is inserted at index 0. On first load the
     * first tab and its default item become the selection; tabs.get(0) throws if the cache holds
     * no categories.
     */
    private void loadCategories() {
        List<CategoryData> categories = new ArrayList<>(AnimationCategoryCache.getInstance().getCategoryData());
        tabs = new ArrayList<>();
        categoryItems = new HashMap<>();
        for (int i = 0; i < categories.size(); i++) {
            CategoryData category = categories.get(i);
            tabs.add(new Category(category.categoryCode, category.categoryName, i));
            ItemData defaultItem = DownloadPaths.createDefaultItem();
            defaultItem.categoryCode = category.categoryCode;
            List<ItemData> categoryItemList = new ArrayList<>(category.items);
            categoryItemList.add(0, defaultItem);
            categoryItems.put(category.categoryCode, categoryItemList);
        }
        if (selectedTab == null) {
            selectedTab = tabs.get(0);
            setSelectedItem(categoryItems.get(selectedTab.code).get(0));
        }
    }

    private ParticleOverlay getAnimationTrack() {
        return (host != null && host.getEditSession() != null) ? (ParticleOverlay) host.getEditSession().engine
                .findEffect(2) : null;
    }

    private float getDefaultSpeed() {
        return 1f;
    }

    /**
     * The ViewModelProvider is scoped to the activity, so this presenter shares one
     * FeatureViewModel with other users of the same activity. The observer is removed when the
     * activity's lifecycle ends.
     */
    private void observeViewModel() {
        viewModel = new ViewModelProvider(activity, new ViewModelProvider.NewInstanceFactory()).get(FeatureViewModel.class);
        viewModel.itemData.observe(activity, item -> onFeatureSelected(item));
    }

    public static void downloadItem(ItemData item, boolean showDownloadProgress) {
        downloadItems(Collections.singletonList(item), showDownloadProgress);
    }

    /**
     * Only files not yet on disk are fetched, keyed by their URL, and nothing happens when all of
     * them exist. When progress is shown, the mission is created with extra arguments and its id
     * is queued as pending so that onDLTransactionFinish reacts to it. The group task starts only
     * if the mission is not already running.
     */
    public static void downloadItems(List<ItemData> items, boolean showDownloadProgress) {
        Map<String, File> missingFiles = getMissingFiles(items);
        if (missingFiles.size() <= 0) {
            return;
        }
        // One id per batch serves as the mission id and as the pending id matched against
        // event.key.
        UUID transactionUUID = UuidFormatUtils.randomUuid();
        List<MissionEntity> missionEntities = new ArrayList<>();
        for (String key : missingFiles.keySet()) {
            File file = missingFiles.get(key);
            missionEntities.add(new MissionEntity(key, file.getParent(), file.getName()));
        }
        Mission mission;
        if (showDownloadProgress) {// 让loading捕捉到结果
            mission = DownloadManager.getInstance().createMission(transactionUUID.toString(), 2, 512);
            addPendingTransaction(transactionUUID.toString());
        } else {
            mission = DownloadManager.getInstance().createMission(transactionUUID.toString());
        }
        mission.setUuid(transactionUUID);
        if (!mission.isRunning()) {
            mission.createGroupTask(missionEntities, 100).start();
        }
    }

    /**
     * Items with an empty fileUrl are skipped. Duplicate URLs collapse into one entry, and the
     * later item's file replaces the earlier one.
     */
    private static Map<String, File> getMissingFiles(List<ItemData> items) {
        Map<String, File> missingFiles = new HashMap<>();
        if (items != null) {
            for (ItemData item : items) {
                if (TextUtils.isEmpty(item.fileUrl)) {
                    continue;
                }
                File file = new File(DownloadPaths.getItemFilePath(item, "animation"));
                if (!file.exists()) {
                    missingFiles.put(item.fileUrl, file);
                }
            }
        }
        return missingFiles;
    }

}
