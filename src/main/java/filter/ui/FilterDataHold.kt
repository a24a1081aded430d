/*
 * Loads the filter category list once in the background and keeps it in memory for the rest of the
 * process. Creating the object starts a load with no callback. Later calls to fetchCategories get
 * the cached list at once, or start their own load and receive the result when it finishes. Each
 * load reads a JSON document from a translated custom path if that file exists, or else from a
 * bundled asset. It then parses the document and stamps per-item flags onto the parsed objects.
 */
package filter.ui

import com.SelneTix.tools.FileUtil
import com.SelneTix.tools.GsonUtil
import com.arcsoft.perfect365.common.AppCoroutineScope
import com.google.gson.JsonSyntaxException
import com.jalsario.openapi.response.ContentResponse
import com.jalsario.video.app.VideoApplication
import com.jalsario.video.feature.common.bean.CategoryData
import java.lang.reflect.Type
import java.util.function.Consumer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.google.gson.reflect.TypeToken
import app.template.MakeupConfig

object FilterDataHold {
    /**
     * Stays null until a load parses successfully. The items inside the list are changed in place
     * after it is stored, so every holder of the list sees those changes.
     */
    private var cachedCategories: List<CategoryData>? = null

    init {
        // Starts reading as soon as the object is first touched, so the cache may already be
        // filled when fetchCategories is called.
        loadCategories(null)
    }

    @JvmStatic
    fun getCachedCategories(): List<CategoryData>? {
        return cachedCategories
    }

    @JvmStatic
    fun setCachedCategories(categories: List<CategoryData>?) {
        cachedCategories = categories
    }

    fun fetchCategories(onResult: Consumer<List<CategoryData>?>) {
        loadCategories(onResult)
    }

    private fun loadCategories(onResult: Consumer<List<CategoryData>?>?) {
        // The shortcut needs both a callback and a filled cache. The init call passes null and
        // always reads from disk. A fetch made while the cache is still null starts a second read
        // of its own.
        if (onResult != null && getCachedCategories() != null) {
            onResult.accept(getCachedCategories()!!)
            return
        }

        // The callback is invoked from inside this coroutine, so it runs on an IO dispatcher
        // thread, not the main thread.
        AppCoroutineScope.launch(Dispatchers.IO) {

            val customJson = MakeupConfig.getInstance().translate("/opendir/content/%s/template_filters.txt")
            // The custom file wins whenever it exists; the bundled filter/filterGroup.json asset
            // is only the fallback.
            var jsonStr: String? = if (FileUtil.exists(customJson)) {
                FileUtil.readFile(customJson)
            } else {
                val videoApplication = VideoApplication.getInstance()
                FileUtil.readAsset(
                    videoApplication,
                    "filter/filterGroup.json"
                )
            }
            if (jsonStr != null) {
                try {
                    // The document is an envelope. Only its result part is serialized back to JSON
                    // and parsed again with a List<CategoryData> type token, so the elements come
                    // out as CategoryData objects.
                    val contentResponse = GsonUtil.getGson().fromJson(
                        jsonStr, ContentResponse::class.java
                    )
                    jsonStr = GsonUtil.getGson().toJson(
                        contentResponse.result
                    )

                    val listType: Type = object : TypeToken<List<CategoryData>>() {
                    }.type
                    val categories =
                        GsonUtil.getGson().fromJson<List<CategoryData>>(
                            jsonStr, listType
                        )

                    // Cache it
                    setCachedCategories(categories)

                    // Post-process for purchase state/redpoint
                    getCachedCategories()?.forEach { category ->
                        category.items?.forEach { item ->
                            item.key = item.getKey()
                            // Each item is tagged with its category's code, and its pro flag is
                            // copied into both purchase-related fields. Every item is marked for
                            // the red point regardless of its other values.
                            item.categoryCode = category.categoryCode
                            item.checkPurchase = item.pro
                            item.showPro = item.pro
                            item.checkRedPoint = true
                        }
                    }

                } catch (e: JsonSyntaxException) {
                    // On malformed JSON the cache keeps whatever value it held before this load.
                    e.printStackTrace()
                }
            }

            // Reached even when no file was found or parsing failed, so the callback can receive
            // null or a list from an earlier load.
            onResult?.accept(getCachedCategories())
        }
    }
}
