/*
 * Keeps one shared list of quavivik effects: the constructor calls load with no bundled asset
 * (empty asset path) and a list url built by MakeupConfig, and onCategoriesLoaded turns each
 * delivered category into a tab Category and fills the per-category item map. getItems and
 * findById then read that state under the instance's lock.
 */
package melrivan.ui;

import com.jalsario.video.feature.common.bean.CategoryData;
import com.jalsario.video.feature.common.bean.ItemData;

import java.util.ArrayList;
import java.util.List;

import app.template.MakeupConfig;
import store.BaseDataStore;
import tab.Category;

/**
 * The quavivik (MelriVan) effects the content service lists (the list the app fetched at its
 * start), looked up by key. No list is bundled.
 */
public class MelriVanRepository extends BaseDataStore<ItemData> {
    private static final MelriVanRepository INSTANCE = new MelriVanRepository();

    public static MelriVanRepository getInstance() {
        return INSTANCE;
    }

    /**
     * Private, so the single INSTANCE is the only store, and load runs once, when the class is
     * first used.
     */
    private MelriVanRepository() {
        load(null);
    }

    @Override
    protected String getAssetPath() {
        return "";
    }

    @Override
    protected String getListUrl() {
        return MakeupConfig.getInstance().translate("/opendir/content/%s/ai_effect_list.txt");
    }

    @Override
    protected void onCategoriesLoaded(List<CategoryData> data) {
        for (CategoryData category : data) {
            // The index is the list size before the add, so three categories get indices 0, 1 and
            // 2 in list order.
            categories.add(new Category(category.categoryCode, category.categoryName, categories.size()));
            for (ItemData item : category.items) {
                item.key = item.getKey();
                item.categoryCode = category.categoryCode;
                // Both flags copy pro, so a pro item is marked and also checked for purchase.
                item.showPro = item.checkPurchase = item.pro;
            }
            itemsByCategory.put(category.categoryCode, category.items);
        }
    }

    /** Every listed effect, in the list's order. */
    public synchronized List<ItemData> getItems() {
        List<ItemData> items = new ArrayList<>();
        for (CategoryData category : categoryData) {
            items.addAll(category.items);
        }
        return items;
    }

    public synchronized ItemData findById(String key) {
        return findItem(key);
    }
}
