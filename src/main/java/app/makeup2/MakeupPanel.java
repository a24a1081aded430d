/*
 * Loads face-paint makeup data for the type codes 10009, 10011 and 10010 from FeatureRepository
 * into per-type category lists and per-category item lists, and drives MakeupTabsView with the
 * current type, category and selected item. Item picks arrive through viewModel.itemData and reach
 * onFeatureChanged, which either opens the subscription screen, applies the item through source,
 * or starts a download when the template resources are missing; the matching DownloadResult event
 * then retries the selection. refreshSelection copies the current type's data into the inherited
 * categories and itemsByCategory fields before binding the view. restoreState rebuilds the
 * selection from what EffectManager stored, and release drops the forever visibility observer.
 */
package app.makeup2;

import app.common2.LiveEventBus;
import app.common2.SubscribeRouter;
import app.common2.SubscriptionPrefs;
import config.ActivityConfig;
import app.content.FrameDataManager;
import events.DownloadResult;
import org.greenrobot.eventbus.Subscribe;
import app.frame.data.MakeupItem;
import app.makeup4.EffectManager;
import app.makeup4.FeatureRepository;
import app.result.ValueHolder;
import app.selection.ItemSelection;
import tab.Category;
import app.template.MakeupResources;
import app.tutorial.GuideLauncher;

import download2.DownloadPaths;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;

import com.hjq.toast.ToastUtils;
import com.jalsario.video.feature.common.bean.ItemData;
import com.jalsario.video.feature.common.bean.ItemFeature;
import com.jalsario.video.feature.route.FeatureCodes;
import com.jalsario.video.feature.server.respnse.FeatureCategory;
import com.jalsario.video.feature.server.respnse.FeatureInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import com.jalsario.video.R;

/**
 * 美妆管理面板，管理--加载数据，上下文，选择，初始化……
 */
public class MakeupPanel extends FrameDataManager {
    /**
     * Built in the constructor after typeKey is set. The panel reads its rootView and
     * getContentView.
     */
    public MakeupTabsView tabView;
    /**
     * Key into categoriesByType and itemsByType; it holds one of the three type codes loaded in
     * loadData and starts at 10009.
     */
    public int currentType = 10009;
    Map<Integer, List<Category>> categoriesByType = new HashMap<>();
    /**
     * Maps a type code to a map from category code to that category's items. Every item list
     * starts with a default item.
     */
    Map<Integer, Map<String, List<ItemData>>> itemsByType = new HashMap<>();
    Observer<Boolean> visibilityObserver;
    Map<Integer, FeatureCategory.FeatureItem> categoryItems = new HashMap<>();

    public MakeupPanel(AppCompatActivity activity, ActivityConfig source) {
        super(activity, source);
        // Must be set before the tab view is built, because its grid adapter is created with
        // panel.typeKey.
        typeKey = "FPaint3D";
        tabView = new MakeupTabsView(activity, this);
        observeData();// 观察
    }

    private void onSceneVisible(Boolean isVisible) {
        // Shows the guide only when visibility turns true and the panel's root view is attached to
        // a parent.
        if (isVisible && tabView.rootView != null && tabView.rootView.getParent() != null) {
            new GuideLauncher(tabView.getContentView()).show(activity);
        }
    }

    private void applyItemSelection(ItemData item) {
        // Items with an empty key are ignored. Every other item is sent to source as a keyed
        // MakeupItem, and only keys other than "0" raise loadingData.
        if (item != null && !TextUtils.isEmpty(item.key)) {
            if (source != null) {
                source.applyMakeupItem(MakeupItem.createWithKey(typeKey, item.key), typeKey, null);
            }

            if (!"0".equals(item.getKey())) {
                viewModel.loadingData.setValue(true);
            }
        }
    }

    private ItemSelection findSelection(String rawKey) {
        // Searches every type and category for the stripped key and returns the first hit together
        // with its type code, its parsed category code and its Category. If a key appears under
        // more than one type, HashMap iteration order decides which hit is returned.
        String key = MakeupResources.stripExtension(rawKey);
        if (TextUtils.isEmpty(key)) {
            return null;
        } else {
            for (Map.Entry<Integer, Map<String, List<ItemData>>> typeEntry : itemsByType.entrySet()) {
                Map<String, List<ItemData>> itemMap = typeEntry.getValue();
                for (Map.Entry<String, List<ItemData>> entry : itemMap.entrySet()) {
                    for (ItemData item : entry.getValue()) {
                        if (key.equals(item.getKey())) {
                            ItemSelection selection = new ItemSelection();
                            selection.item = item;
                            selection.categoryCode = Integer.parseInt(item.categoryCode);
                            selection.typeCode = typeEntry.getKey();
                            selection.category = findCategory(item.categoryCode);
                            return selection;
                        }
                    }
                }
            }
            return null;
        }
    }

    private Category findCategory(String id) {
        // Loads the data lazily, so a lookup made before the first load still finds categories.
        if (!isDataLoaded()) {// 没准备就调用
            loadData();
        }

        if (TextUtils.isEmpty(id)) {
            return null;
        } else {
            for (Map.Entry<Integer, List<Category>> entry : categoriesByType.entrySet()) {
                Category category = findCategoryIn(entry.getValue(), id);
                if (category != null) {
                    return category;
                }
            }

            return null;
        }
    }

    private Category findCategoryIn(List<Category> types, String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        } else {
            for (Category type : types) {
                if (id.equals(type.code)) {
                    return type;
                }
            }

            return null;
        }
    }

    /**
     * 订阅数据
     */
    private void observeData() {
        viewModel.itemData.observe(activity, this::onFeatureChanged);
        visibilityObserver = this::onSceneVisible;
        LiveEventBus.getVisibility().observeForever(visibilityObserver);
    }

    private boolean isDataLoaded() {
        return itemsByType != null && !itemsByType.isEmpty() & categoriesByType != null && !categoriesByType.isEmpty();
    }

    private boolean isTemplateAvailable(String templateName) {
        // A template counts as available only when hasAllResources finds every face-shape resource
        // for its name.
        return MakeupResources.hasAllResources(APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_FaceShape, templateName, true);
    }

    /**
     * 当选择一项feature
     * @param feature ItemFeature
     */
    private void onFeatureChanged(ItemFeature feature) {
        // Picks for other features are ignored. A pick flagged checkPurchase opens the
        // subscription screen unless the user is already subscribing, and in that case nothing is
        // selected.
        if (feature != null && "FPaint3D".equals(feature.getFeatureKey())) {
            if (feature.checkPurchase && !SubscriptionPrefs.INSTANCE.isSubscribing(activity)) {
                SubscribeRouter.launchSubscribe(activity, FeatureCodes.nameForId("901"), null);
            } else {
                // The item is recorded as selected first so that a later download event can apply
                // it. If selectItem fails because resources are missing, tintData gets 1 and a
                // download starts; onDLTransactionFinish later sends 2.
                setSelectedItem(feature);
                if (!selectItem(feature)) {
                    viewModel.tintData.setValue(new ValueHolder<>(1));
                    downloadItem(feature, typeKey, true);
                }
            }
        }
    }

    public void setCurrentType(int type) {
        this.currentType = type;
        refreshSelection();
    }

    /**
     * 选择一类
     */
    public void refreshSelection() {
        // Expects loadData to have filled currentType with at least one category, since the
        // fallback below reads index 0.
        categories = categoriesByType.get(currentType);
        itemsByCategory = itemsByType.get(currentType);// 获取list
        selectedCategory = null;

        String selectedItemKey;
        if (selectedItem != null) {
            // The selected item is looked up only among the current type's items and within its
            // own category code. When it is not found there, the view gets the key "clearState";
            // when nothing is selected, the view gets "0".
            ItemData findItem = findItem(itemsByCategory, selectedItem.getKey(), selectedItem.categoryCode);
            if (findItem == null) {
                selectedItemKey = "clearState";
            } else {
                selectedCategory = findCategoryIn(categories, findItem.categoryCode);
                selectedItemKey = findItem.getKey();
            }
        } else {
            selectedItemKey = "0";
        }

        // Falls back to the first category when no category was found or when the found category
        // has no item list.
        if (selectedCategory == null) {
            selectedCategory = categories.get(0);
        } else if (itemsByCategory.get(selectedCategory.code) == null) {
            selectedCategory = categories.get(0);
        }

        tabView.bindCategory(selectedCategory, selectedItemKey);
    }

    /**
     * 加载三种美妆类型的分类和子项数据，并刷新选择。
     */
    @Override
    protected void loadData() {

        // Each type code maps to one FeatureItem. When the result is null or empty, nothing is
        // loaded and the selection is not refreshed.
        categoryItems = FeatureRepository.getInstance().findItemsByType(new int[]{10009, 10011, 10010});
        if (categoryItems != null && !categoryItems.isEmpty()) {
            // 类型，3种
            for (Map.Entry<Integer, FeatureCategory.FeatureItem> featureItemEntry : categoryItems.entrySet()) {
                FeatureCategory.FeatureItem feature = featureItemEntry.getValue();
                List<Category> categories = new ArrayList<>();
                Map<String, List<ItemData>> componentItems = new HashMap<>();// key 是code,第二层

                for (int j = 0; j < feature.categories.size(); ++j) {
                    FeatureCategory.Category category = feature.categories.get(j);
                    // Category codes are stored as strings (code 5 becomes "5") so they match
                    // ItemData.categoryCode and the map keys. The loop index j keeps the server
                    // order as the category index.
                    String categoryCode = Integer.toString(category.code);
                    categories.add(new Category(categoryCode, category.name, j));
                    List<ItemData> list = new ArrayList<>();
                    ItemData defaultItem = DownloadPaths.createDefaultItem();
                    defaultItem.categoryCode = categoryCode;
                    list.add(defaultItem);// 首先添加默认项

                    for (FeatureInfo item : category.items) {
                        ItemData itemData = new ItemData();
                        // Keys are template names with their extension stripped, so they match the
                        // stripped keys that findItem and findSelection look up. Pro items also
                        // require a purchase check and show the pro badge.
                        itemData.key = MakeupResources.stripExtension(item.templateName);
                        boolean pro = item.pro;
                        itemData.pro = pro;
                        itemData.checkPurchase = itemData.showPro = pro;
                        itemData.thumbUrl = item.thumbUrl;
                        itemData.fileUrl = MakeupResources.getPngPath(APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_FaceShape, itemData.key);// 路径
                        itemData.categoryCode = categoryCode;
                        list.add(itemData);// 给他添加一项
                    }

                    componentItems.put(categoryCode, list);// 总类code对应子项
                }

                // When a type code is loaded again, its entries are replaced; the maps are never
                // cleared here.
                categoriesByType.put(feature.typeCode, categories);// 类型对应分类
                itemsByType.put(feature.typeCode, componentItems);
            }

            refreshSelection();
        }

    }

    @Override
    public void release() {
        super.release();
        if (visibilityObserver != null) {
            // The visibility observer was registered with observeForever, which is not tied to a
            // lifecycle, so it stays registered until it is removed here. The itemData observer
            // follows the activity's lifecycle instead.
            LiveEventBus.getVisibility().removeObserver(visibilityObserver);
        }

    }

    /**
     * 下载完成的对应
     *
     * @param dlTransactionFinishEvent DownloadResult
     */
    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onDLTransactionFinish(DownloadResult dlTransactionFinishEvent) {
        // Handles only downloads this panel started. The key is removed from pendingKeys, so a
        // repeated event for the same key is ignored. tintData gets 2 whether or not the download
        // succeeded.
        if (dlTransactionFinishEvent != null && !TextUtils.isEmpty(dlTransactionFinishEvent.key) && pendingKeys.contains(dlTransactionFinishEvent.key)) {
            pendingKeys.remove(dlTransactionFinishEvent.key);
            viewModel.tintData.setValue(new ValueHolder<>(2));
            if (!dlTransactionFinishEvent.success) {
                ToastUtils.show(R.string.makeup_download_failed);
            } else {
                // Applies whatever item is selected now, which is the downloaded item unless
                // another one was picked in the meantime.
                selectItem(selectedItem);
            }
        }

    }

    /**
     * 恢复状态
     */
    public void restoreState() {
        if (!isDataLoaded()) {
            loadData();
        }

        EffectManager effectManager = EffectManager.getInstance();
        // When nothing is stored, the lookup falls back to a fresh MakeupItem for typeKey.
        MakeupItem savedItem = effectManager.getItem(typeKey, MakeupItem.create(typeKey));
        if (savedItem != null) {
            // A saved key switches to the type and category that contain it. A key not found in
            // the loaded data selects the clear item, and a saved item without a key selects a
            // default item in the current category.
            if (savedItem.hasKey) {
                ItemSelection selection = findSelection(savedItem.effectKey);
                if (selection != null) {
                    this.currentType = selection.typeCode;
                    setSelectedItem(selection.item);
                    this.selectedCategory = selection.category;
                } else {
                    setSelectedItem(DownloadPaths.createClearItem());
                }
            } else {
                ItemData item = DownloadPaths.createDefaultItem();
                if (this.selectedCategory != null) {
                    item.categoryCode = this.selectedCategory.code;
                }

                setSelectedItem(item);
            }

            refreshSelection();
        }

        // Runs even when no item is saved, so the tab layout is always shown afterwards.
        tabView.showTabs();
    }

    public boolean selectItem(ItemData item) {
        // Returns false only for null or for an item with a key other than "0" whose template
        // resources are missing. Key "0" is applied without that check.
        if (item == null) {
            return false;
        } else {
            if ("0".equals(item.getKey())) {
                applyItemSelection(item);
            } else {
                if (!this.isTemplateAvailable(item.key)) {
                    return false;
                }

                applyItemSelection(item);
            }

            return true;
        }
    }

    /**
     * 用过和对应key的去找item
     *
     * @param itemMap    map<String,list(ItemData)>,也就是map子项
     * @param key        key
     * @param categoryId categoryCode
     * @return
     */
    public ItemData findItem(Map<String, List<ItemData>> itemMap, String key, String categoryId) {
        // Both the key and the item keys are compared after stripExtension. An empty categoryId
        // searches every category; otherwise only the list stored under that code is searched.
        key = MakeupResources.stripExtension(key);
        if (TextUtils.isEmpty(key)) {
            return null;
        } else {
            for (Map.Entry<String, List<ItemData>> entry : itemMap.entrySet()) {
                if (!TextUtils.isEmpty(categoryId) && !categoryId.equals(entry.getKey())) {
                    continue;
                }

                List<ItemData> list = entry.getValue();
                for (ItemData item : list) {
                    if (key.equals(item.getKey())) {
                        return item;
                    }
                }
            }

            return null;
        }
    }

}
