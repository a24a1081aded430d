/*
 * Singleton store of background choices: template categories from the base data store, plus an
 * album built from the device gallery. The constructor starts base loading, and onCategoriesLoaded
 * turns the parsed categories into tabs and item lists. registerLoader runs a MediaStore query
 * through LoaderManager, and onLoadFinished rebuilds the album list from the result. addToAlbum
 * appends items that each rebuild carries over. registerLoader must set loadPending before the
 * cursor arrives, otherwise onLoadFinished ignores the result.
 */
package background;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.SelneTix.tools.Logger;
import com.jalsario.video.R;
import com.jalsario.video.app.VideoApplication;
import com.jalsario.video.feature.common.bean.CategoryData;
import com.jalsario.video.feature.common.bean.ItemData;

import java.util.ArrayList;
import java.util.List;

import store.BaseDataStore;
import app.feature.MediaUtils;
import app.template.MakeupConfig;
import download2.DownloadPaths;
import tab.Category;

/**
 * Loads background image list (built-in templates + local photo gallery).
 * Uses MediaStore cursor loader for the device photo gallery.
 */
public class BackgroundDataHolder extends BaseDataStore<ItemData> {

    /**
     * Created lazily by registerLoader; while null, initLoader has not been called yet, and
     * afterwards restartLoader reuses this instance.
     */
    private CursorLoaderCallbacks cursorCallbacks = null;
    /**
     * Refilled on each accepted gallery load with at most 15 file items, newest first.
     */
    public List<ItemData> scannedItems = new ArrayList<>();
    /**
     * Items passed to addToAlbum; each album rebuild re-appends them unless an item with the same
     * id is already there.
     */
    public List<ItemData> addedItems = new ArrayList<>();
    /**
     * Set by registerLoader and cleared by the first accepted onLoadFinished, so later deliveries
     * without a new registerLoader call are dropped.
     */
    private boolean loadPending = false;

    // ── gallery cursor loader callbacks ─────────────────────────────────

    private class CursorLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        /**
         * Order matters: index 2 is the sort column and index 3 is read as the file path.
         */
        private final String[] columns = new String[]{
                BaseColumns._ID,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.DATA
        };

        /**
         * Nothing to release, because no reference to the cursor is kept after onLoadFinished.
         */
        @Override
        public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        }

        @NonNull
        @Override
        public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
            // Only JPEG, PNG and WebP rows, most recently modified first, so the first rows read
            // below are the newest images.
            return new CursorLoader(
                    VideoApplication.getInstance(),
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    columns,
                    MediaStore.Images.Media.MIME_TYPE + " IN ('image/jpeg','image/png','image/webp')",
                    null,
                    columns[2] + " DESC");
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
            // A null cursor leaves the previous album list and loadPending unchanged.
            if (data == null) return;
            try {
                // Checked before clearing, so an ignored delivery keeps scannedItems intact.
                if (!loadPending) return;
                scannedItems.clear();
                loadPending = false;

                // The return value is ignored; the count check below keeps an empty cursor from
                // being read.
                data.moveToFirst();
                int pathCol = data.getColumnIndexOrThrow(columns[3]);
                List<ItemData> galleryList = new ArrayList<>();
                // The placeholder and the original entry always form the head of the album list,
                // at indices 0 and 1.
                galleryList.add(createAlbumPlaceholder());
                galleryList.add(createOriginalItem("key_album"));

                if (data.getCount() > 0) {
                    int limit = 15;
                    // Reads the current row, then advances. With 4 rows, rows 1–4 are read,
                    // moveToNext fails after the fourth, and scannedItems holds 4; with 40 rows it
                    // stops at 15.
                    for (int row = 1; row <= limit; row++) {
                        String path = data.getString(pathCol);
                        ItemData item = createFileItem(path);
                        scannedItems.add(item);
                        if (!data.moveToNext()) {
                            break;
                        }
                    }
                    galleryList.addAll(scannedItems);
                }

                // Ids come from path hashes, so an added photo that the scan also found is kept
                // once.
                if (addedItems != null && !addedItems.isEmpty()) {
                    for (ItemData added : addedItems) {
                        if (!containsId(galleryList, added)) galleryList.add(added);
                    }
                }

                // Replaces the whole album list; items added to the old list survive only through
                // addedItems.
                itemsByCategory.put("key_album", galleryList);
            } catch (Exception e) {
                // On failure the old album list stays, but loadPending is already false and
                // scannedItems may be partly filled.
                Logger.logError("BackgroundDataHold", "onLoadFinished error=" + e.getMessage());
            }
        }
    }

    // ── singleton ────────────────────────────────────────────────────────

    private static final class Holder {
        /**
         * Created on the first getInstance call through class initialization, so the constructor
         * runs once.
         */
        static final BackgroundDataHolder INSTANCE = new BackgroundDataHolder();
    }

    public static BackgroundDataHolder getInstance() {
        return Holder.INSTANCE;
    }

    private BackgroundDataHolder() {
        load(null);
    }

    // ── item factories ───────────────────────────────────────────────────

    /** Item flagged as the original entry of a category */
    private ItemData createOriginalItem(String categoryCode) {
        // resType 1 marks a drawable resource; this entry sits at index 0 of each template list
        // and index 1 of the album.
        ItemData item = DownloadPaths.createDefaultItemNamed(false);
        item.isOriginal = true;
        item.resType = 1;
        item.resId = R.drawable.svg_tool_original_effect;
        item.categoryCode = categoryCode;
        item.large = true;
        return item;
    }

    /** Placeholder item at the top of the album list */
    private ItemData createAlbumPlaceholder() {
        ItemData item = new ItemData();
        // Fixed id; containsId compares ids only, so any other item with id -99 counts as already
        // present.
        item.id = -99;
        item.key = "-99";
        item.isOriginal = false;
        item.pro = false;
        item.showPro = false;
        item.resType = 1;
        item.resId = R.drawable.transcon_icon_library;
        item.categoryCode = "key_album";
        item.large = true;
        return item;
    }

    /** Create item from a local file path */
    public ItemData createFileItem(String filePath) {
        ItemData item = new ItemData();
        item.fileUrl = filePath;
        item.thumbUrl = filePath;
        // The id is derived from the path, so the same file always gets the same id and key, which
        // lets containsId reject repeat adds.
        item.id = MediaUtils.hashString(filePath);
        item.key = String.valueOf(item.id);
        item.checkPurchase = true;
        item.showPro = false;
        item.pro = false;
        item.resPath = item.thumbUrl;
        // In this class resType 3 marks local files, 2 template thumbnails and 1 drawables.
        item.resType = 3;
        item.large = true;
        item.categoryCode = "key_album";
        item.scaleType = ImageView.ScaleType.CENTER_CROP;
        return item;
    }

    // ── base data store overrides ───────────────────────────────────────

    @Override
    protected String getListUrl() {
        return MakeupConfig.getInstance().translate("/opendir/content/%s/template_backgrounds.txt");
    }

    @Override
    protected String getAssetPath() {
        return "json/background.data";
    }

    @Override
    protected void onCategoriesLoaded(List<CategoryData> categories) {
        // Rebuilt on each call: color tab at position 0, album at 1, server categories from 2.
        this.categories.clear();
        // First tab: colors
        this.categories.add(new Category("key_color", VideoApplication.getInstance().getString(R.string.color), 0));
        // Second tab: album/gallery
        this.categories.add(new Category("key_album", VideoApplication.getInstance().getString(R.string.album), 1));

        for (int ci = 0; ci < categories.size(); ci++) {
            CategoryData cat = categories.get(ci);
            // Offset by the two fixed tabs; the third server category (ci 2) gets position 4.
            this.categories.add(new Category(cat.categoryCode, cat.categoryName, ci + 2));

            for (ItemData thumb : cat.items) {
                thumb.key = thumb.getKey();
                thumb.categoryCode = cat.categoryCode;
                // The pro flag drives both the pro badge and the purchase check.
                thumb.showPro = thumb.checkPurchase = thumb.pro;
                thumb.resPath = thumb.thumbUrl;
                thumb.resType = 2;
                thumb.large = true;
            }

            ItemData original = createOriginalItem(cat.categoryCode);
            // Copies the list so cat.items stays unchanged, then puts the original entry first.
            List<ItemData> withOriginal = new ArrayList<>(cat.items);
            withOriginal.add(0, original);
            itemsByCategory.put(cat.categoryCode, withOriginal);
        }
    }

    // ── lifecycle ────────────────────────────────────────────────────────

    /** Start loading gallery photos */
    public void registerLoader(Fragment fragment) {
        // Derived from the class name, so every call targets the same loader id.
        int loaderId = BackgroundDataHolder.class.getName().hashCode();
        // Must be set before init or restart, or the delivered cursor is ignored.
        loadPending = true;
        // The first call creates the loader; later calls restart it so the query runs again
        // instead of re-delivering the old cursor.
        if (cursorCallbacks == null) {
            cursorCallbacks = new CursorLoaderCallbacks();
            LoaderManager.getInstance(fragment).initLoader(loaderId, null, cursorCallbacks);
        } else {
            LoaderManager.getInstance(fragment).restartLoader(loaderId, null, cursorCallbacks);
        }
    }

    /** Adds an item to the album list unless one with the same id is already there */
    public void addToAlbum(ItemData item) {
        List<ItemData> albumList = itemsByCategory.get("key_album");
        // Before the first gallery load there is no album list, and the item is dropped without
        // being recorded in addedItems.
        if (albumList == null || containsId(albumList, item)) return;
        albumList.add(item);
        // Recorded so the next onLoadFinished rebuild keeps it.
        addedItems.add(item);
    }

    /**
     * Linear scan that matches on id only.
     */
    private static boolean containsId(List<ItemData> list, ItemData item) {
        for (ItemData existing : list) {
            if (existing.id == item.id) return true;
        }
        return false;
    }
}
