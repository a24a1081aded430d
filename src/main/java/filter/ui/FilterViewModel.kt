package filter.ui

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.content.FrameDataManager
import com.jalsario.video.feature.common.bean.ItemData
import download2.DownloadPaths
import events.DownloadResult
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import tab.Category
import java.io.File
import java.util.Collections

/**
 * Filter list state shared, activity-scoped, by FilterPanel and FilterEffectController: the
 * filter categories, the items of each (the "0" original item first), the selected key and the
 * end of each filter download. A filter is available once its lookup.jpg is on disk.
 */
class FilterViewModel : ViewModel() {
    private val categories = MutableLiveData<List<Category>>()
    private val items = MutableLiveData<Map<Category, List<ItemData>>>()
    private val selected = MutableLiveData<String>()
    private val downloads = MutableLiveData<DownloadResult>()

    /** Tags of the downloads started here; only their results are passed on. */
    private val pendingKeys: MutableSet<String> = Collections.synchronizedSet(HashSet())

    init {
        EventBus.getDefault().register(this)
    }

    override fun onCleared() {
        EventBus.getDefault().unregister(this)
    }

    fun categoryList(): LiveData<List<Category>> = categories

    fun itemMap(): LiveData<Map<Category, List<ItemData>>> = items

    fun selectedKey(): LiveData<String> = selected

    fun downloadResult(): LiveData<DownloadResult> = downloads

    fun selectKey(key: String?) {
        selected.postValue(key)
    }

    /** Reads the filter list through FilterDataHold and publishes tabs and items. */
    fun loadData() {
        FilterDataHold.fetchCategories { data ->
            val tabs = ArrayList<Category>()
            val map = LinkedHashMap<Category, List<ItemData>>()
            data?.forEachIndexed { index, categoryData ->
                val tab = Category(categoryData.categoryCode, categoryData.categoryName, index)
                tabs.add(tab)
                val list = ArrayList<ItemData>()
                list.add(DownloadPaths.createDefaultItem())
                categoryData.items?.let { list.addAll(it) }
                map[tab] = list
            }
            categories.postValue(tabs)
            items.postValue(map)
        }
    }

    fun isAvailable(item: ItemData): Boolean = File(lookupPath(item)).exists()

    /** Downloads the item's lookup image; the outcome arrives on downloadResult. */
    fun download(item: ItemData) {
        if (TextUtils.isEmpty(item.fileUrl)) {
            downloads.postValue(DownloadResult(item.getKey(), false))
            return
        }
        FrameDataManager.downloadFilesAuto(mapOf(item.fileUrl to File(lookupPath(item))), pendingKeys, true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadResult(result: DownloadResult) {
        if (pendingKeys.remove(result.key)) {
            downloads.value = result
        }
    }

    private fun lookupPath(item: ItemData): String =
        DownloadPaths.getDirForType("filter") + item.getKey() + "/lookup.jpg"
}
