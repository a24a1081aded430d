/*
 * Lazily created singleton store of animation categories, which BaseDataStore loads from a bundled
 * JSON asset or a remote list. When the base class hands over the parsed categories, each item is
 * stamped with its key, its category code and its purchase and badge flags. A "none" entry is then
 * put at the head of each category's list, and that list is stored in itemsByCategory under the
 * category code.
 */
package app.animation.ui;

import com.jalsario.video.R;
import com.jalsario.video.feature.common.bean.CategoryData;
import com.jalsario.video.feature.common.bean.ItemData;

import store.BaseDataStore;

import download2.DownloadPaths;

import app.template.MakeupConfig;

import java.util.ArrayList;
import java.util.List;

public class AnimationCategoryCache extends BaseDataStore<ItemData> {

    /**
     * volatile, so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile AnimationCategoryCache instance;

    private AnimationCategoryCache() {
        load(null);
    }

    public static AnimationCategoryCache getInstance() {
        if (instance == null) {
            synchronized (AnimationCategoryCache.class) {
                if (instance == null) {
                    instance = new AnimationCategoryCache();
                }
            }
        }
        return instance;
    }

    @Override
    protected void onCategoriesLoaded(List<CategoryData> categories) {
        for (CategoryData categoryData : categories) {
            for (ItemData item : categoryData.items) {
                item.key = item.getKey();
                item.categoryCode = categoryData.categoryCode;
                item.checkPurchase = item.pro;
                item.checkRedPoint = true;
                item.showPro = item.pro;
            }
            // The list is copied so that inserting the none entry at index 0 leaves
            // categoryData.items unchanged. In the stored list every real item therefore sits one
            // position later than in the category data.
            List<ItemData> items = new ArrayList<>(categoryData.items);
            ItemData none = DownloadPaths.createDefaultItemNamed(true);
            none.isOriginal = true;
            none.resType = 1;
            none.resId = R.drawable.makeup_none_icon;
            none.categoryCode = categoryData.categoryCode;
            items.add(0, none);
            itemsByCategory.put(categoryData.categoryCode, items);
        }
    }

    @Override
    protected String getAssetPath() {
        return "animation/animationInfo.json";
    }

    @Override
    protected String getListUrl() {
        return MakeupConfig.getInstance().translate("/opendir/content/%s/template_animations.txt");
    }
}
