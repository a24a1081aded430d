/*
 * Builds the lip tattoo categories and their items for a picker, and passes on download results
 * for resources this view model asked for. loadCategories reads feature group 9001 and sets both
 * LiveData directly with value, so it must run on the main thread. cacheDownloadedFiles passes the
 * downloadedNames set to FrameDataManager. onResourceDLSuccess, delivered by EventBus on the main
 * thread, later checks that set. The view model registers with EventBus in init and unregisters in
 * onCleared.
 */
package app.makeup4

import android.text.TextUtils

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import app.content.FrameDataManager
import app.template.MakeupResources
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide
import com.jalsario.video.feature.common.bean.ItemData
import com.jalsario.video.feature.server.respnse.FeatureCategory
import com.jalsario.video.feature.server.respnse.FeatureInfo

import download2.DownloadPaths

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import tab.Category

import events.DownloadResult

class FeatureCategoryViewModel : ViewModel() {


    // 子类目数据
    val categoryItemsData = MutableLiveData<HashMap<Category, List<ItemData>>>()
    // 类目数据
    val categoriesData = MutableLiveData<List<Category>>()

    /**
     * Keys of downloads this view model waits for; an entry is removed once its result is
     * forwarded.
     */
    private val downloadedNames: MutableSet<String> by lazy { HashSet<String>() }
    // 资源下载结果数据
    val resourceDownloadData = MutableLiveData<DownloadResult>()

    init {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    fun cacheDownloadedFiles(downloadedFiles: Map<String, File>) {
        FrameDataManager.downloadFilesAuto(downloadedFiles, downloadedNames, true)
    }

    /**
     * Gets the lip tattoo template files under rootDir, keyed by name, from MakeupResources.
     */
    fun getLipTattooTemplates(rootDir: String): Map<String, File> {
        return MakeupResources.getResourceFiles(
            APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_LipTattoo,
            rootDir,
            true
        )
    }

    fun loadCategories() {

        // 唇纹类型
        val featureGroupMap =
            FeatureRepository.getInstance().findItemsByType(intArrayOf(9001))

        val resultList = HashMap<Category, List<ItemData>>()
        val list = mutableListOf<Category>()

        // The loop index becomes the category's position, so categories keep the order the
        // repository returns.
        featureGroupMap?.get(9001)?.categories?.forEachIndexed { index, category ->

            val categoryItem = Category(
                Integer.toString(category.code), category.name, index
            )

            list.add(categoryItem)
            val itemList = mutableListOf<ItemData>()
            // 默认的资源数据
            val defaultItem = DownloadPaths.createDefaultItem().apply {
                categoryCode = categoryItem.code
            }

            // The default item always comes first in each category's list, even when the category
            // has no items.
            itemList.add(defaultItem)

            category.items?.forEach { item ->
                val lipTatoItem = ItemData().apply {
                    // The key drops the file extension from templateName, while trackName keeps
                    // the full name.
                    this.key = MakeupResources.stripExtension(item.templateName)
                    this.pro = item.pro
                    this.showPro = item.pro
                    // checkPurchase and showPro both follow the item's pro flag.
                    this.checkPurchase = this.showPro
                    this.thumbUrl = item.thumbUrl
                    this.trackName = item.templateName
                    this.categoryCode = categoryItem.code
                }

                itemList.add(lipTatoItem)
            }

            resultList[categoryItem] = itemList
        }

        categoriesData.value = list
        categoryItemsData.value = resultList
    }


    /**
     * Unregisters so EventBus keeps no reference to a view model that has been cleared.
     */
    override fun onCleared() {
        downloadedNames.clear()

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onResourceDLSuccess(result: DownloadResult) {
        // Results with an empty key, or for names not in the set, are dropped. Removing the name
        // first means a repeated event for the same key is not forwarded again.
        if (!TextUtils.isEmpty(result.key) && downloadedNames.contains(result.key)) {
            downloadedNames.remove(result.key)

            // 资源下载数据
            resourceDownloadData.value = result
        }
    }
}
