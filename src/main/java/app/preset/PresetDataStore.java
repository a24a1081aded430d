/*
 * Holds preset items as a lazily created singleton that loads its data once, on construction. When
 * categories arrive, it rebuilds the category list and normalizes each item for display. It also
 * puts a local "original" entry first in every category's list, so position 0 is always the
 * close/no-preset item. The asset path and list URL tell the base class where to read data.
 */
package app.preset;

import app.template.MakeupConfig;
import download2.DownloadPaths;
import store.BaseDataStore;
import tab.Category;

import com.jalsario.video.R;
import com.jalsario.video.feature.common.bean.CategoryData;
import com.jalsario.video.feature.common.bean.ItemData;

import java.util.ArrayList;
import java.util.List;

public class PresetDataStore extends BaseDataStore<ItemData> {
    public static PresetDataStore getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private PresetDataStore() {
        // Runs once, when SingletonHolder is first initialized by getInstance.
        load(null);
    }


    @Override
    protected void onCategoriesLoaded(List<CategoryData> categoryList) {
        // init categories
        categories.clear();
        for (int i = 0; i < categoryList.size(); i++) {
            final CategoryData category = categoryList.get(i);
            // The loop index becomes the category's position, e.g. the third category gets 2.
            categories.add(new Category(category.categoryCode, category.categoryName, i));

            List<ItemData> items = category.items;
            for (ItemData itemData : items) {
                itemData.key = itemData.getKey();
                itemData.categoryCode = category.categoryCode;
                // Both flags copy pro, so an item is shown as pro exactly when it needs a purchase
                // check.
                itemData.showPro = itemData.checkPurchase = itemData.pro;
                itemData.resPath = itemData.thumbUrl;
                // Type 2 pairs with resPath taken from the thumbnail URL; the prepended item below
                // uses type 1 with a resource id instead.
                itemData.resType = 2;
                itemData.large = true;
            }
            final ItemData itemData = DownloadPaths.createDefaultItemNamed(false);
            itemData.isOriginal = true;
            itemData.resType = 1;
            itemData.resId = R.mipmap.pf_close;
            itemData.categoryCode = category.categoryCode;
            itemData.large = true;

            // A new list is built so the prepend does not change category.items itself, though the
            // ItemData objects are shared.
            List<ItemData> newItemList = new ArrayList<>(category.items);
            newItemList.add(0, itemData);
            itemsByCategory.put(category.categoryCode, newItemList);
        }
    }


    @Override
    protected String getAssetPath() {
        return "json/presets.data";
    }

    @Override
    protected String getListUrl() {
        return MakeupConfig.getInstance().translate("/opendir/content/%s/preset_list.txt");
    }

    private static final class SingletonHolder {
        /**
         * Created on first access by class initialization, which the JVM performs only once.
         */
        static final PresetDataStore INSTANCE = new PresetDataStore();
    }
}
