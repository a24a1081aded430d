/*
 * Builds the item lists for one content category and tracks downloads of their files.
 * `setCategory` must be called first. Until then `contentLoader` is null and `loadCategories` does
 * nothing, and file paths use an empty category key. `loadCategories` turns the loader's response
 * into `Category` rows and per-category `ItemData` lists, then publishes both through LiveData.
 * Download results come back from the default EventBus, which this instance joins on creation and
 * leaves in `onCleared`. Only results whose key is in `downloadingUrls`, the set handed to
 * FrameDataManager with each download, are published to `resourceState`.
 */
package app.content2

import android.text.TextUtils
import android.widget.ImageView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.content.FrameDataManager
import tab.Category
import com.jalsario.video.feature.common.bean.ItemData
import download2.DownloadPaths
import events.DownloadResult
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

open class ContentViewModel : ViewModel() {
    /**
     * In each list, a default item comes first unless the category is "stickers".
     */
    private val itemsByCategory: MutableLiveData<Map<Category, List<ItemData>>> = MutableLiveData()
    private val categories: MutableLiveData<List<Category>> = MutableLiveData()
    private val resourceState: MutableLiveData<DownloadResult> = MutableLiveData()
    private val messages = MutableLiveData<String>()
    /**
     * The same set is passed to FrameDataManager on each download. A key leaves it only in
     * `onResourceDLSuccess` or when the whole set is cleared in `onCleared`.
     */
    private val downloadingUrls: MutableSet<String> by lazy {
        HashSet()
    }
    private var contentLoader: DesignDataHold? = null

    private var category = ""

    init {
        // The check keeps this instance from being registered twice with the default bus.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    /**
     * Maps each non-empty `fileUrl` to its local file, but only where that file does not yet
     * exist. For example, items with URLs u1 (file present), "" and u2 (file absent) give {u2 →
     * file}. If two items share a URL, the later item's file is the one kept.
     */
    private fun getMissingFiles(items:List<ItemData>):Map<String,File>{
        val missingFiles: MutableMap<String, File> = HashMap()
        for (item in items) {
            if (TextUtils.isEmpty(item.fileUrl)) {
                continue
            }
            val tempFile = DownloadPaths.getItemFilePath(item,FeatureLabels.getCategoryKey(category))
            val file = File(tempFile)
            if (!file.exists()) {
                missingFiles[item.fileUrl] = file
            }
        }
        return missingFiles
    }

    @JvmName("downloadingUrlSet") // the delegated property's getter takes the plain name
    private fun getDownloadingUrls(): MutableSet<String> {
        return downloadingUrls
    }

    fun setCategory(category: String) {
        this.category = category
        this.contentLoader = DesignDataHold(category)
    }

    fun downloadItem(item:ItemData) {
        // Passes an empty map when the item has no URL or its file is already on disk.
        FrameDataManager.downloadFilesAuto(getMissingFiles(listOf(item)),getDownloadingUrls(),true)
    }

    fun getCategories(): MutableLiveData<List<Category>> {
        return this.categories
    }

    fun getItemsByCategory(): MutableLiveData<Map<Category, List<ItemData>>> {
        return this.itemsByCategory
    }

    fun getResourceState(): MutableLiveData<DownloadResult> {
        return this.resourceState
    }

    fun getMessages(): MutableLiveData<String> {
        return messages
    }


    fun isDownloaded(item:ItemData) :Boolean {
        return DownloadPaths.isItemDownloaded(item ,FeatureLabels.getCategoryKey(category))
    }

    fun postMessage(message:String) {
        // `postValue` may be called from any thread. If several posts arrive before the main
        // thread runs, observers get only the last one.
        messages.postValue(message)
    }

    fun loadCategories() {
        // Inside the loop, the local `category` hides the field, so the string field is reached
        // through `current`.
        val current = this
        contentLoader?.requestData{ categoryData ->
            val items = HashMap<Category, List<ItemData>>()
            val categories = mutableListOf<Category>()
            // Numbers the categories in response order: 0, 1, 2 and so on.
            var index = 0
            // A null response posts an empty list and an empty map.
            categoryData?.forEach { item ->
                val category = Category(item.categoryCode, item.categoryName, index++)
                categories.add(category)

                val inner = mutableListOf<ItemData>()

                // For example, an overlay category with three source items ends up with four
                // entries, the default one first, tagged with that category's code.
                if("stickers" != current.category){
                    val defaultData = DownloadPaths.createDefaultItem()
                    defaultData.categoryCode = category.code
                    inner.add(defaultData)
                }
                item.items?.forEach { source ->
                    val data = ItemData().also {
                        it.id = source.id
                        it.title = source.title
                        it.key = source.id.toString()
                        it.showPro = source.pro
                        // `showPro`, `checkPurchase` and `pro` all take the same `source.pro`
                        // flag.
                        it.checkPurchase = source.pro
                        it.pro = source.pro
                        it.thumbUrl = source.thumbUrl
                        it.fileUrl = source.fileUrl
                        it.trackName = source.trackName
                        it.categoryCode = category.code
                        if ("stickers" == current.category) {
                            it.scaleType = ImageView.ScaleType.FIT_CENTER
                        }
                    }
                    inner.add(data)
                }

                items[category] = inner;
            }

            current.getCategories().postValue(categories)
            current.getItemsByCategory().postValue(items)
        }
    }

    override fun onCleared() {
        // With the set empty, any result that still arrives is ignored by `onResourceDLSuccess`.
        getDownloadingUrls().clear()
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }

    /**
     * Delivery on the main thread lets the result be set with `value` rather than posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onResourceDLSuccess(result: DownloadResult) {
        // Each key is removed when it is first matched, so a repeated result for the same key is
        // not published again. Empty keys are always ignored.
        if (!TextUtils.isEmpty(result.key) && getDownloadingUrls().contains(result.key)) {
            getDownloadingUrls().remove(result.key)
            this.resourceState.value = result
        }
    }

}
