/*
 * Loads one category's item list from JSON and caches it. The list comes from the translated list
 * path when that file exists, otherwise from a bundled asset, and each item is stamped with fields
 * derived from its parent category and its pro flag. requestData answers at once from the cache
 * when one exists; otherwise it starts a new background load and calls the consumer from the IO
 * dispatcher once the load ends.
 */
package app.content2

import app.template.MakeupConfig
import com.SelneTix.tools.FileUtil
import com.SelneTix.tools.GsonUtil
import com.arcsoft.perfect365.common.AppCoroutineScope
import com.google.gson.JsonSyntaxException
import com.jalsario.openapi.response.ContentResponse
import com.jalsario.video.app.VideoApplication
import com.jalsario.video.feature.common.bean.CategoryData
import java.util.function.Consumer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Holds the category list for one content category. A load starts as soon as the object is built.
 */
class DesignDataHold(private val category: String) {

    /**
     * Written from the IO coroutine and read by callers on other threads.
     */
    @Volatile
    private var categories: List<CategoryData>? = null
    private var retryDelay: Int = 180

    init {
        this.loadData(null)
    }

    fun requestData(consumer: Consumer<List<CategoryData>?>) {
        this.loadData(consumer)
    }

    @Synchronized
    private fun loadData(consumer: Consumer<List<CategoryData>?>?) {
        // Only a caller with a consumer can be served from the cache; the constructor's
        // null-consumer call always loads.
        if (consumer != null && this.categories != null) {
            consumer.accept(categories!!)
            return
        }

        AppCoroutineScope.launch(Dispatchers.IO) {
            val label = category

            val makeupConfig = MakeupConfig.getInstance()
            val listPath = makeupConfig.translate(FeatureLabels.getListPathFormat(label))

            var localData: String? = null
            if (FileUtil.exists(listPath)) {
                localData = FileUtil.read(listPath)
            } else {
                val jsonPath = FeatureLabels.getJsonPath(label)
                val application = VideoApplication.getInstance()
                localData = FileUtil.readAsset(application, jsonPath)
            }

            if (localData != null) {
                try {
                    val response = GsonUtil.getGson()
                        .fromJson(localData, ContentResponse::class.java)
                    // The generic result is serialized back to JSON and parsed again with the list
                    // type token to turn it into CategoryData objects.
                    val result = response.result
                    val data = GsonUtil.getGson().toJson(result)
                    val type = CategoryListTypeToken().getType()
                    // Starts from the current cache, so a null serialization keeps the previous
                    // list.
                    var parsed: List<CategoryData>? = categories
                    if (data != null) {
                        parsed =
                            GsonUtil.getGson().fromJson<List<CategoryData>>(data, type)
                    }

                    parsed?.forEach { category ->
                        category.items?.forEach { item ->
                            item.key = item.getKey()
                            // Items carry their parent's categoryCode, which the container uses to
                            // find each item's tab.
                            item.categoryCode = category.categoryCode
                            item.showPro = item.pro
                            item.checkPurchase = item.pro
                            item.checkRedPoint = true
                        }
                    }
                    this@DesignDataHold.categories = parsed

                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                }
            }

            // Receives the cached list, which may be null if no load has ever succeeded.
            consumer?.accept(categories)
        }
    }

    /**
     * Subclassed so the generic List<CategoryData> type survives erasure for Gson.
     */
    private class CategoryListTypeToken : app.typeref.TypeToken<List<CategoryData>>() {
    }

}
