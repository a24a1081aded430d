/*
 * Holds the single shared list of frame items, loaded from the bundled asset
 * "frame/frameInfo.json", with a remote list URL built through MakeupConfig. When categories
 * arrive, each item is stamped with its key, category code and pro, purchase and red-point flags.
 * A "none" item is then put at the front of a copy of each category's list, and that copy is
 * stored in itemsByCategory.
 */
package app.frame;

import com.jalsario.video.R;

import app.template.MakeupConfig;

import store.BaseDataStore;

import com.jalsario.video.feature.common.bean.CategoryData;
import com.jalsario.video.feature.common.bean.ItemData;

import download2.DownloadPaths;

import java.util.ArrayList;
import java.util.List;

public class FrameDataCache extends BaseDataStore<ItemData> {

    private FrameDataCache(){
        // The constructor calls load(null), so loading starts on the first getInstance call.
        load(null);
    }
    private static volatile FrameDataCache instance;
    /**
     * Double-checked locking on the volatile field means concurrent first calls still build only
     * one instance and trigger only one load.
     */
    public static FrameDataCache getInstance() {
        if (instance == null) {
            synchronized (FrameDataCache.class) {
                if (instance == null) {
                    instance = new FrameDataCache();
                }
            }
        }
        return instance;
    }

    @Override
    protected String getAssetPath(){
        return "frame/frameInfo.json";
    }

    @Override
    protected void onCategoriesLoaded(List<CategoryData> data) {
        for (CategoryData category : data) {
            for (ItemData item : category.items) {
                item.key=item.getKey();
                item.categoryCode=category.categoryCode;
                item.checkPurchase = item.pro;
                item.checkRedPoint = true;
                item.showPro = item.pro;
            }
            // This works on a copy, so inserting the "none" item leaves category.items itself
            // unchanged.
            List<ItemData> items = new ArrayList<>(category.items);

            // Resource type 1 with the none drawable marks this entry as showing the original,
            // unframed picture.
            ItemData none = DownloadPaths.createDefaultItemNamed(true);
            none.isOriginal = true;
            none.resType = 1;
            none.resId = R.drawable.none;
            none.categoryCode = category.categoryCode;

            // Index 0 keeps the "none" entry first in every category's list.
            items.add(0, none);
            itemsByCategory.put(category.categoryCode, items);
        }
    }

    @Override
    protected String getListUrl(){
        return MakeupConfig.getInstance().translate("/opendir/content/%s/template_frames.txt");
    }
}
