package store;

import android.text.TextUtils;

import com.SelneTix.tools.FileUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.jalsario.video.app.VideoApplication;
import com.jalsario.video.feature.common.bean.CategoryData;
import com.jalsario.video.feature.common.bean.ItemData;
import com.SelneTix.tools.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import callback.ResultCallback;
import tab.Category;

/**
 * A category list cache: reads the downloaded list file ({@link #getListUrl()}, a local path) when
 * it exists, else the bundled asset ({@link #getAssetPath()}), both a JSON array of
 * {@link CategoryData}, and hands it to {@link #onCategoriesLoaded} which fills {@link #categories}
 * and {@link #itemsByCategory}.
 */
public abstract class BaseDataStore<T extends ItemData> {
    protected final List<Category> categories = new ArrayList<>();
    protected final Map<String, List<T>> itemsByCategory = new HashMap<>();
    protected List<CategoryData> categoryData = new ArrayList<>();

    /** The bundled JSON list, relative to assets. */
    protected abstract String getAssetPath();

    /** The downloaded JSON list on disk; empty when there is none. */
    protected String getListUrl() {
        return "";
    }

    protected abstract void onCategoriesLoaded(List<CategoryData> data);

    /** Loads the list and tells the callback (if any) whether anything was read. */
    public synchronized void load(ResultCallback<Boolean> callback) {
        List<CategoryData> data = null;
        String listPath = getListUrl();
        if (!TextUtils.isEmpty(listPath) && FileUtil.exists(listPath)) {
            data = parseList(FileUtil.readFileText(listPath));
        }
        if (data == null) {
            data = parseList(FileUtil.readAssetText(VideoApplication.getInstance(), getAssetPath()));
        }
        boolean loaded = data != null;
        categories.clear();
        itemsByCategory.clear();
        categoryData = loaded ? data : new ArrayList<>();
        for (CategoryData category : categoryData) {
            if (category.items == null) category.items = new ArrayList<>();
        }
        onCategoriesLoaded(categoryData);
        if (callback != null) callback.accept(loaded);
    }

    private static List<CategoryData> parseList(String json) {
        if (TextUtils.isEmpty(json)) return null;
        try {
            // A downloaded list is the content service's answer, whose result holds the categories.
            JsonElement root = JsonParser.parseString(json);
            return GsonUtil.getGson().fromJson(root.isJsonObject() ? root.getAsJsonObject().get("result") : root,
                    new TypeToken<List<CategoryData>>() {}.getType());
        } catch (RuntimeException e) {
            return null;
        }
    }

    public List<Category> getCategories() {
        return categories;
    }

    /** The list as read, before onCategoriesLoaded reshaped it. */
    public List<CategoryData> getCategoryData() {
        return categoryData;
    }

    public List<T> getCategoryItems(String code) {
        return itemsByCategory.get(code);
    }

    public Map<String, List<T>> getItemsByCategory() {
        return itemsByCategory;
    }

    public T findById(int id) {
        for (List<T> items : itemsByCategory.values()) {
            for (T item : items) {
                if (item.id == id) return item;
            }
        }
        return null;
    }

    /** The first item whose key equals key, or null. */
    public T findItem(String key) {
        if (TextUtils.isEmpty(key)) return null;
        for (List<T> items : itemsByCategory.values()) {
            for (T item : items) {
                if (key.equals(item.key)) return item;
            }
        }
        return null;
    }
}
