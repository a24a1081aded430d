/*
 * Drives the frame panel. A click from viewModel.itemData passes a subscription check and then
 * reaches selectItem. selectItem applies a ready frame to the edit session, or shows loading (tint
 * 1) and starts a download. A successful DownloadResult rechecks readiness off the main thread,
 * applies the frame on the UI thread and ends loading (tint 2). buildFrameModel reads a frame from
 * its download folder or from assets, choosing a ratio subfolder by preview shape. loadData
 * rebuilds the categories from FrameDataCache.
 */
package app.frame;

import app.content.FrameDataManager;

import app.content.FramePanel;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import app.makeup.MakeupController;

import config.ActivityConfig;

import app.result.ValueHolder;

import app.analytics.TrackingManager;

import app.animation.frame.FrameSequenceLoader;

import app.assets.FileUtils;

import com.jalsario.video.R;

import app.common2.SubscribeRouter;

import app.common2.SubscriptionPrefs;

import app.makeup4.EffectManager;

import app.frame.effect.FrameEffectData;

import executor.BackgroundExecutor;

import com.SelneTix.tools.FileUtil;

import com.SelneTix.tools.GsonUtil;

import com.hjq.toast.ToastUtils;

import com.jalsario.frame.data.FrameConfig;

import com.jalsario.video.feature.common.bean.CategoryData;
import com.jalsario.video.feature.common.bean.ItemData;
import com.jalsario.video.feature.common.bean.ItemFeature;

import com.jalsario.video.feature.route.FeatureCodes;

import download2.DownloadPaths;

import effect.Effect;

import tab.Category;

import ui.geometry.AspectRatios;
import ui.geometry.Pair2;
import ui.geometry.Ratio;

import events.DownloadResult;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FramePresenter extends FrameDataManager {

    public FramePanel framePanel;


    public FramePresenter(AppCompatActivity activity, ActivityConfig source) {
        super(activity, source);

        // typeKey is used again for downloads and for the item folder lookup in isFrameReady.
        this.typeKey = "frame";
        this.framePanel = new FramePanel(activity, this);
        observeFeatures();
    }



    private void observeFeatures() {

        viewModel.itemData.observe(activity, this::handleFeatureClick);

    }


    /**
     * Null features and keys other than "frame" are ignored. Tracking is logged only when
     * trackName is set. A pro item opened by a non-subscriber launches the subscription screen and
     * is not selected.
     */
    private void handleFeatureClick(ItemFeature itemFeature) {
        if (itemFeature == null) {
            return;
        }
        String feature = itemFeature.getFeatureKey();
        if ("frame".equals(feature)) {
            if (!TextUtils.isEmpty(itemFeature.trackName)) {
                TrackingManager.getInstance().logEvent(activity.getString(R.string.video_click), activity.getString(R.string.video_feature), itemFeature.trackName);
            }

            //1. 校验订阅
            if (itemFeature.pro && !SubscriptionPrefs.INSTANCE.isSubscribing(activity)) {
                SubscribeRouter.launchSubscribe(activity, FeatureCodes.nameForId("701"), null);
                return;
            }
            selectItem(itemFeature, true);
        }
    }

    /**
     * Tint 2 is set even when the item is not ready, so the loading state ends either way.
     */
    private void finishLoading(boolean isReady) {

        if (isReady) {
            applyItem(selectedItem, true);
        }

        viewModel.tintData.setValue(new ValueHolder<>(2));
    }

    /**
     * isFrameReady reads and may delete files, so it runs on the calling background thread. The
     * apply step goes to the UI thread because LiveData.setValue must be called on the main
     * thread.
     */
    private void refreshOnMainThread() {
        boolean isReady = isFrameReady(selectedItem);
        activity.runOnUiThread(() -> finishLoading(isReady));
    }


    /**
     * Does nothing without an edit session. The preview size pair is passed with second as height
     * and first as width. With trigger set, EffectManager gets the frame name, or null when the
     * model is null, as for the cancel item.
     */
    private void applyFrameData(ItemData item, boolean trigger) {
        ActivityConfig activityConfig = this.source;
        if (activityConfig != null && activityConfig.getEditSession() != null) {

            FrameEffectData effectData = buildFrameModel(item, activityConfig.getEditSession().getPreviewSize().second, activityConfig.getEditSession().getPreviewSize().first);
            activityConfig.getEditSession().applyFrameEffect(effectData, true);

            if (trigger) {
                EffectManager.getInstance().setFrameName(effectData == null ? null : effectData.name);
            }
        }
    }


    /**
     * The selection is recorded first. If applyItem reports not ready, loading is shown and a
     * download starts; the apply flag only controls the trigger side effects in applyItem.
     */
    private void selectItem(ItemData itemData, boolean apply) {
        setSelectedItem(itemData);
        if (!applyItem(itemData, apply)) {
            viewModel.tintData.setValue(new ValueHolder<>(1));
            downloadItem(itemData, typeKey, true);
        }
    }

    /**
     * 如果是0用户取消，否则创建
     */
    private FrameEffectData buildFrameModel(ItemData item, int previewHeight, int previewWidth) {
        // A downloaded folder under DownloadPaths.frameDir is preferred over the bundled
        // "frame/<id>/" assets. The source code passed on is 0 for assets and 2 for downloads.
        if (item == null || "0".equals(item.getKey())) {
            return null;
        }
        String path = DownloadPaths.frameDir + item.id + "/";
        boolean fromAssets;
        if (FileUtil.exists(path)) {
            fromAssets = false;
        } else {
            path = "frame/" + item.id + "/";
            fromAssets = true;
        }
        FrameEffectData frameModel;

        // Type 3 items use the item folder as is, with no config list.
        if (3 == item.type) {
            frameModel = new FrameEffectData(item.getKey(), item.type, path, fromAssets ? 0 : 2, null);
        } else {

            String[] config_files;
            if (fromAssets) {//从assets中取得比例的config文件列表
                config_files = FileUtils.listFiles(activity, path, true);
            } else {
                config_files = new File(path).list();
            }
            String ratio = "";
            String config_f = "";
            if (null != config_files && config_files.length > 0) {
                // Ratio subfolders are ranked by preview width/height. For example, 1080 wide by
                // 1920 high gives 0.5625, which is below 11/18 (about 0.611), so the order is
                // 16_9, 1_1, 9_16. A ratio above 25/18 (about 1.389) ranks 9_16 first.
                if (config_files.length > 1) {
                    if (previewHeight != 0 && previewWidth != 0) {
                        String[] orders = new String[3];

                        if (1.f * previewWidth / previewHeight > 1.f * 25 / 18) {
                            orders[0] = "9_16";
                            orders[1] = "1_1";
                            orders[2] = "16_9";
                        } else if (1.f * previewWidth / previewHeight > 1) {
                            orders[0] = "1_1";
                            orders[1] = "9_16";
                            orders[2] = "16_9";
                        } else if (1.f * previewWidth / previewHeight > 1.f * 11 / 18) {
                            orders[0] = "1_1";
                            orders[1] = "16_9";
                            orders[2] = "9_16";
                        } else {
                            orders[0] = "16_9";
                            orders[1] = "1_1";
                            orders[2] = "9_16";
                        }
                        // The labeled break stops at the first ranked name that exists among the
                        // listed entries.
                        search:
                        for (String order : orders) {
                            for (String s : config_files) {
                                if (order.equals(s)) {
                                    ratio = order;
                                    break search;
                                }
                            }
                        }
                        // If no name matched, ratio stays empty and the config is read directly
                        // under path, followed by one extra slash.
                        ratio = path + ratio + "/";
                    } else {
                        // When a preview dimension is 0, the first listed entry is used without
                        // ranking.
                        ratio = path + config_files[0] + "/";
                    }
                } else {
                    ratio = path + config_files[0] + "/";
                }
                config_f = ratio + "config.json";
                config_f = fromAssets ? FileUtil.readAssetText(activity, config_f) :
                        FileUtil.readFileText(config_f);
            }
            // A missing or empty config returns null, the same result as the cancel item.
            if (TextUtils.isEmpty(config_f)) {
                return null;
            }
            List<FrameConfig> configArray;
            Type type = new com.google.gson.reflect.TypeToken<List<FrameConfig>>() {
            }.getType();
            // The config text is parsed as a JSON array of FrameConfig.
            configArray = GsonUtil.getGson().fromJson(config_f, type);
            // Here ratio holds the full folder path, including the chosen ratio subfolder.
            frameModel = new FrameEffectData(item.getKey(), item.type, ratio, fromAssets ? 0 : 2, configArray);
        }
        return frameModel;
    }

    /**
     * The engine effect with id 1 is cast to FrameSequenceLoader. The result is null when there is
     * no edit session.
     */
    private FrameSequenceLoader getFrameLoader() {
        if (source == null || source.getEditSession() == null) {
            return null;
        }
        return (FrameSequenceLoader) source.getEditSession().engine.findEffect(1);
    }

    public void setOnlyStatic(boolean onlyStatic) {
        this.onlyStatic = onlyStatic;
    }

    /**
     * When true, loadData drops type 3 items.
     */
    private boolean onlyStatic;

    @Override
    protected void loadData() {
        // Categories and the item map are rebuilt from scratch on every call, from a copy of the
        // cache's category list.
        List<CategoryData> tList = new ArrayList<>(FrameDataCache.getInstance().getCategoryData());

        categories = new ArrayList<>();
        itemsByCategory = new HashMap<>();

        for (int i = 0; i < tList.size(); i++) {
            CategoryData data = tList.get(i);
            List<ItemData> items = new ArrayList<>();
            if (onlyStatic) {
                //去除H5类型数据
                for (ItemData item : data.items) {
                    if (3 != item.type) {
                        items.add(item);
                    }
                }

                //动态分类没数据
                if (items.isEmpty()) {
                    // This is a break, not a skip: the first category left empty ends the loop.
                    // For example, with A static, B all type 3 and C static, only A is kept.
                    break;
                }
            } else {
                items.addAll(data.items);
            }
            //首页加入分类标识
            categories.add(new Category(data.categoryCode, data.categoryName, i));

            ItemData defaultItem = DownloadPaths.createDefaultItem();
            defaultItem.categoryCode = data.categoryCode;

            // Each rebuilt list gets a default item at index 0, tagged with its category code.
            items.add(0, defaultItem);

            itemsByCategory.put(data.categoryCode, items);
        }

        if (selectedCategory == null && !categories.isEmpty()) {
            // On first load, the first category and its default item are selected. An empty
            // category list leaves nothing selected.
            selectedCategory = categories.get(0);
            setSelectedItem(itemsByCategory.get(selectedCategory.code).get(0));
        }
    }

    @Override
    public void release() {

        super.release();
    }


    /**
     * Runs on the main thread. Events with a key not in pendingKeys are ignored, so downloads
     * started elsewhere pass through. A failure ends loading and shows a slow-network toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDLTransactionFinish(DownloadResult event) {
        if (event == null || TextUtils.isEmpty(event.key) || !pendingKeys.contains(event.key)) {
            return;
        }

        pendingKeys.remove(event.key);
        if (!event.success) {
            viewModel.tintData.setValue(new ValueHolder<>(2));
            ToastUtils.show(R.string.network_slow);
            return;
        }

        // Readiness is rechecked on a background thread because isFrameReady touches the file
        // system.
        BackgroundExecutor.getInstance().execute(this::refreshOnMainThread);
    }

    /**
     * Syncs the selection with the frame currently held by the engine's frame effect, matching
     * each item's id as a string against the effect data's name.
     */
    public void restoreSelection() {
        Effect<FrameEffectData> frameLoader = getFrameLoader();
        if (frameLoader == null) {
            return;
        }
        FrameEffectData frameEffectData = frameLoader.getData();
        if (frameEffectData != null) {
            // Data is loaded only if the map is still empty.
            if (itemsByCategory == null || itemsByCategory.isEmpty()) {
                loadData();
            }
            String categoryId = "";
            for (Map.Entry<String, List<ItemData>> map : itemsByCategory.entrySet()) {
                String category = map.getKey();

                for (ItemData item : map.getValue()) {
                    if (Integer.toString(item.id).equals(frameEffectData.name)) {
                        setSelectedItem(item);
                        categoryId = category;
                        break;
                    }
                }

                // The first match ends the search across all categories.
                if (!TextUtils.isEmpty(categoryId)) {
                    break;
                }
            }
            // If nothing matched, the earlier category and item stay selected.
            if (!TextUtils.isEmpty(categoryId)) {
                selectedCategory = findCategoryByKey(categoryId);
            }
        } else {
            // With no active frame, a default item is selected and tagged with the current
            // category, if one is set.
            setSelectedItem(DownloadPaths.createDefaultItem());
            if (selectedCategory != null) {
                selectedItem.categoryCode = selectedCategory.code;
            }
        }
    }

    /**
     * An unknown id falls back to a default item in the current category. Selecting the id that is
     * already selected returns early, so it is neither re-applied nor re-downloaded.
     */
    public void selectById(String id, boolean apply) {
        ItemData item = findItemById(id);
        if (item == null) {
            item = DownloadPaths.createDefaultItem();
            if (selectedCategory != null) {
                item.categoryCode = selectedCategory.code;
            }
        } else {
            if (selectedItem != null && item.id == selectedItem.id) {
                return;
            }
        }

        selectItem(item, apply);
    }


    /**
     * true: 已就绪
     * false: 未就绪
     * <p>
     * 将道具item应用到面板上
     */
    public boolean applyItem(ItemData item, boolean fromUserSelection) {

        // The item must be non-null. The method returns true when the cancel key "0" or a ready
        // frame was applied. False means nothing was applied and the caller must download. Loading
        // is posted only for user selections.
        if ("0".equals(item.getKey())) {
            //取消应用
            applyFrameData(item, fromUserSelection);
        } else if (isFrameReady(item)) {
            //已就绪
            applyFrameData(item, fromUserSelection);

            if (fromUserSelection) {
                viewModel.loadingData.postValue(true);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * A downloaded type 3 item also needs a subfolder for the face size's closest ratio. For
     * example, a ratio with first 16 and second 9 needs "16_9". If that subfolder is missing, the
     * whole item folder is deleted and the item reports not ready, which forces a new download.
     * The check is skipped when the face size is unknown (0).
     */
    private boolean isFrameReady(ItemData data) {
        boolean downloaded = DownloadPaths.isItemDownloaded(data, "frame");
        if (3 == data.type && downloaded) {
            if (source != null && source.getEditSession() != null) {
                MakeupController makeupController = source.getEditSession();
                int h = makeupController.getFaceHeight();
                int w = makeupController.getFaceWidth();
                if (h > 0 && w > 0) {
                    Ratio ratio = AspectRatios.closestRatio(new Ratio(h, w));
                    File f = new File(DownloadPaths.getItemFolderPath(data, typeKey) + "/" + ratio.first + "_" + ratio.second);
                    if (!f.exists()) {
                        FileUtil.deleteFile(DownloadPaths.getItemFolderPath(data, typeKey));
                        downloaded = false;
                    }
                }
            }
        }
        return downloaded;
    }

    public boolean isOnlyStatic() {
        return onlyStatic;
    }
}
