/*
 * A process-wide singleton store of layout items, loaded from a per-language JSON asset when the
 * instance is first created. onCategoriesLoaded registers each category with its list position and
 * fills derived fields on every item. It then stores a per-category list with a default item at
 * the front. getLayout searches all of these lists by key.
 */
package app.layout;

import store.BaseDataStore;

import android.widget.ImageView;

import app.template.MakeupResources;
import com.SelneTix.tools.LocaleHelper;
import com.jalsario.video.feature.common.bean.CategoryData;
import com.jalsario.video.feature.common.bean.ItemData;
import download2.DownloadPaths;
import tab.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * LayoutCache 缓存类，单例模式
 */
public class LayoutCache extends BaseDataStore<ItemData> {
    /**
     * Declared volatile so the double-checked locking in getInstance never hands out a partly
     * constructed instance.
     */
    private static volatile LayoutCache instance;

    /**
     * Loading runs in the constructor, so the first getInstance call triggers it.
     */
    private LayoutCache() {
        load(null);
    }

    public static LayoutCache getInstance() {
        if (instance == null){
            synchronized(LayoutCache.class){ //判空校验
                if (instance == null){
                    instance = new LayoutCache();
                }
            }
        }
        return instance;
    }

    @Override
    protected String getAssetPath() {
        // For language code "en" this gives "global/en/layoutInfo.json".
        return "global/" + LocaleHelper.getLanguageCode() + "/layoutInfo.json";
    }

    @Override
    protected void onCategoriesLoaded(List<CategoryData> list) {
        for (int i = 0; i < list.size(); i++) {
            CategoryData categoryData = list.get(i);
            // The loop index i becomes the category's position, matching its order in the JSON
            // list.
            categories.add(new Category(categoryData.categoryCode, categoryData.categoryName, i));
            for (ItemData data : categoryData.items) {
                data.key = data.getKey();
                data.categoryCode = categoryData.categoryCode;
                // The pro flag drives both the purchase check and the pro badge.
                data.checkPurchase = data.pro;
                data.checkRedPoint = true;
                data.showPro = data.pro;
                data.setThumbName(MakeupResources.stripExtension(data.thumbUrl));
                if ("10003".equals(categoryData.categoryCode)) {
                    data.scaleType = ImageView.ScaleType.FIT_CENTER;
                } else {
                    data.scaleType = ImageView.ScaleType.CENTER_CROP;
                }
            }
            // The default item is made after the item loop, so it gets none of the derived fields
            // set above except scaleType and categoryCode.
            ItemData defaultItem = DownloadPaths.createDefaultItem();
            defaultItem.scaleType = ImageView.ScaleType.CENTER_CROP;
            defaultItem.categoryCode = categoryData.categoryCode;
            // Copying into a new list lets the default item be inserted at index 0 without
            // changing categoryData.items.
            List<ItemData> categoryItems = new ArrayList(categoryData.items);
            categoryItems.add(0, defaultItem);
            itemsByCategory.put(categoryData.categoryCode, categoryItems);
        }
    }

    /** The layout item with the given key in any category; "0" is the no-layout item. */
    public ItemData getLayout(String key) {
        // The first match in the map's iteration order wins. A null key always returns null, and a
        // key found nowhere also returns null.
        for (List<ItemData> items : itemsByCategory.values()) {
            for (ItemData item : items) {
                if (key != null && key.equals(item.getKey())) return item;
            }
        }
        return null;
    }
}
