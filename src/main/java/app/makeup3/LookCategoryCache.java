/*
 * Lazily loads and holds the look categories parsed from a JSON look list, shared through one
 * process-wide instance. Creating the instance starts a background load. getCategories loads on
 * the calling thread if nothing is held yet, and the synchronized loadCategories makes the later
 * of two concurrent loads return early once the first has filled the list. The JSON comes from the
 * path built from PathConfig.lookFileFormat when that file exists, otherwise from the asset
 * global/<lang>/hotStyleInfo.json.
 */
package app.makeup3;

import callback.ResultCallback;

import android.text.TextUtils;

import app.config.PathConfig;
import executor.BackgroundExecutor;

import com.SelneTix.tools.FileUtil;
import com.SelneTix.tools.GsonUtil;
import com.SelneTix.tools.LocaleHelper;
import com.SelneTix.tools.UuidFormatUtils;
import com.google.gson.JsonSyntaxException;
import com.jalsario.video.app.VideoApplication;
import com.jalsario.video.feature.server.respnse.LookCategory;

import java.util.List;

public class LookCategoryCache {

    private static LookCategoryCache instance;
    /**
     * Stays null until a parse yields at least one category, and is never cleared once set.
     */
    private List<LookCategory.Category> categories;

    private LookCategoryCache() {
        // With a null callback this only warms the cache in the background.
        requestCategories(null);
    }

    public static LookCategoryCache getInstance() {
        if (instance == null) {
            synchronized (LookCategoryCache.class) {
                if (instance == null) {
                    instance = new LookCategoryCache();
                }
            }
        }
        return instance;
    }

    private void requestCategories(ResultCallback<List<LookCategory.Category>> callback) {
        if (isNonEmpty(categories)) {
            if (callback != null) {
                callback.accept(categories);
            }
            return;
        }

        // The callback then runs on the background thread, not on the caller's.
        BackgroundExecutor.getInstance().execute(() -> ensureLoadedThen(callback));
    }

    private void ensureLoadedThen(ResultCallback<List<LookCategory.Category>> callback) {
        loadCategories();
        if (callback != null) {
            callback.accept(categories);
        }
    }

    private synchronized void loadCategories() {
        if (isNonEmpty(categories)) {
            return;
        }

        String jsonContent = readStyleJson(false);
        // An empty read leaves categories unset and skips the fallback, so the next call tries
        // again.
        if (TextUtils.isEmpty(jsonContent)) {
            return;
        }

        try {
            LookCategory result = GsonUtil.getGson().fromJson(jsonContent, LookCategory.class);
            if (hasValidData(result)) {
                categories = result.data.result;
            } else {
                // When the first parse has no categories, the bundled asset is parsed instead; if
                // the file was missing, this reads the same asset a second time.
                result = GsonUtil.getGson().fromJson(readStyleJson(true), LookCategory.class);
                if (hasValidData(result)) {
                    categories = result.data.result;
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    public List<LookCategory.Category> getCategories() {
        if (!isNonEmpty(categories)) {
            loadCategories();
        }
        // Can still return null when every source failed.
        return categories;
    }

    private String readStyleJson(boolean isTest) {
        if (isTest) {
            return FileUtil.readAsset(VideoApplication.getInstance(), "global/" + LocaleHelper.getLanguageCode() + "/hotStyleInfo.json");
        }
        String path = UuidFormatUtils.formatWithLanguage(PathConfig.lookFileFormat);
        if (FileUtil.exists(path)) {
            return FileUtil.readFile(path);
        }
        return FileUtil.readAsset(VideoApplication.getInstance(), "global/" + LocaleHelper.getLanguageCode() + "/hotStyleInfo.json");
    }

    public static boolean hasValidData(LookCategory lookCategory) {
        return lookCategory != null && lookCategory.data != null && isNonEmpty(lookCategory.data.result);
    }

    public static boolean isNonEmpty(List<LookCategory.Category> result) {
        return result != null && !result.isEmpty();
    }
}
