/*
 * Builds the filter picker view, a tab row of categories above a horizontal item list, and keeps
 * it in step with FilterViewModel and the shared FeatureViewModel. Changes to the item map, the
 * selected key and FeatureEntry events all lead to selectItemByKey. That method finds the item and
 * its category, then moves the tab, the list and the highlighted item together. Tapping a pro item
 * first checks the subscription. Items that are not available locally are downloaded first, and
 * the tap is replayed when the download succeeds. getRootView should run before observeData,
 * because the list adapter keeps whatever recyclerView exists when it is first used.
 */
package filter.ui

import app.content.FrameListAdapter
import app.analytics.TrackingManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import androidx.activity.ComponentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import com.flyco.tablayout.SlidingTabLayout
import com.hjq.toast.ToastUtils
import com.jalsario.video.R
import com.jalsario.video.feature.common.bean.ItemData
import com.jalsario.video.feature.common.bean.ItemFeature
import com.jalsario.video.feature.route.FeatureCodes
import com.jalsario.video.widget.recyclerView.SmoothRecyclerView
import decoration.SpacingItemDecoration
import app.frame.data.FeatureEntry
import app.frame.data.FeatureViewModel
import app.frame.data.MakeupTemplate
import app.makeup4.MakeupConfigLoader
import app.result.ValueHolder
import app.common2.SubscribeRouter
import app.common2.SubscriptionPrefs
import tab.Category
import tab.TabListener
import events.DownloadResult

/**
 * 滤镜面板主组件，负责管理滤镜面板的整体状态
 *
 */
class FilterPanel(
    private val activity: ComponentActivity
) : TabListener {

    private val mainViewModel: FeatureViewModel by lazy {
        ViewModelProvider(activity, activity.defaultViewModelProviderFactory)
            .get(FeatureViewModel::class.java)
    }

    private val filterViewModel by lazy {
        ViewModelProvider(activity, activity.defaultViewModelProviderFactory).get(FilterViewModel::class.java)
    }

    private var rootView: View? = null
    private var tabLayout: SlidingTabLayout? = null
    private var recyclerView: SmoothRecyclerView? = null

    /**
     * Created on first use and bound to recyclerView as it is at that moment. If it is touched
     * before inflateView runs, it gets null.
     */
    private val adapterHelper: FrameListAdapter by lazy {
        FrameListAdapter(activity, recyclerView, "filter")
    }

    private fun onKeySelected(key: String?) {
        selectItemByKey(key)
    }

    private fun selectItemByKey(key: String?) {
        // Nothing happens until the item map has a value. When the items later arrive,
        // onItemsChanged calls this again.
        val data = filterViewModel.itemMap().value ?: return

        var match: ItemData? = null
        // A none value skips the search, so match stays null and the else branch of
        // selectCategoryAndItem resets the selection.
        if (!MakeupConfigLoader.isNoneValue(key)) {
            for (list in data.values) {
                for (item in list) {
                    // The loops do not stop at the first hit, so if two items share a key, the
                    // last one found wins. The category loop below works the same way.
                    if (item.getKey() == key) {
                        match = item
                    }
                }
            }
        }

        var targetCategory: Category? = null
        val categories = filterViewModel.categoryList().value
        if (match != null && categories != null) {
            for (cat in categories) {
                if (match.categoryCode == cat.code) {
                    targetCategory = cat
                }
            }
        }

        // The matched item's key field is preferred. The incoming key is only used when nothing
        // matched.
        selectCategoryAndItem(targetCategory, match?.key ?: key)
    }

    /**
     * With a category, that tab and its list are shown, and the item is highlighted only if an id
     * was given. Without one, the list falls back to a default tab.
     */
    private fun selectCategoryAndItem(targetCategory: Category?, targetItemId: String?) {
        if (targetCategory != null) {
            tabLayout?.setCurrentTab(targetCategory)

            adapterHelper.setCategoryCode(targetCategory.code)
            // A null id, as passed from onTabSelect, leaves the highlighted item unchanged and
            // only swaps the list.
            if (targetItemId != null) {
                adapterHelper.updateSelection(targetItemId)
            }

            val data = filterViewModel.itemMap().value ?: return
            val currentList = data[targetCategory]
            if (currentList != null) {
                adapterHelper.setItems(currentList, true)
            }
        } else {
            var defaultCategoryIndex = tabLayout?.getCurrentTab() ?: 0

            // A none value highlights the "0" entry. Any other unmatched key clears the highlight
            // with "clearState".
            if (MakeupConfigLoader.isNoneValue(targetItemId)) {
                adapterHelper.updateSelection("0")
            } else {
                adapterHelper.updateSelection("clearState")
            }

            val categories = filterViewModel.categoryList().value ?: return
            if (categories.isNotEmpty()) {
                // Example: the current tab is 2. A none key keeps tab 2, but an unknown key such
                // as one not yet loaded jumps to tab 0.
                if (!MakeupConfigLoader.isNoneValue(targetItemId)) {
                    defaultCategoryIndex = 0
                }
                val category = categories[defaultCategoryIndex]
                tabLayout?.setCurrentTab(category)

                adapterHelper.setCategoryCode(category.code)

                val data = filterViewModel.itemMap().value ?: return
                val list = data[category]
                if (list != null) {
                    adapterHelper.setItems(list, true)
                }
            }
        }
    }

    private fun onFeatureClicked(model: ItemFeature) {
        // The "0" entry never needs a download, so it is posted straight away.
        if ("0" == model.getKey()) {
            postFeatureEvent(model)
        } else {
            if (filterViewModel.isAvailable(model)) {
                postFeatureEvent(model)
            } else {
                // Tint 1 is set before the download and replaced by 2 in onDownloadResult, on
                // success or failure.
                mainViewModel.tintData.value = ValueHolder<Any>(1)
                filterViewModel.download(model)
            }
        }
    }

    private fun postFeatureEvent(model: ItemFeature) {
        // The selected key becomes a template with an empty second value and 0. The entry is
        // tagged "ui_filter" so the host can tell it came from this panel.
        val featureEntry = FeatureEntry.ofLookSelector(MakeupTemplate.create(model.getKey(), "", 0), null, "ui_filter")
        mainViewModel.paramData.value = featureEntry
    }

    private fun inflateView() {
        val inflater = LayoutInflater.from(activity)
        rootView = inflater.inflate(R.layout.layout_list_selector, null)

        rootView?.let { root ->
            tabLayout = root.findViewById<SlidingTabLayout>(R.id.tab_layout)
            // Tab taps come back through onTabSelect and onTabReselect below.
            tabLayout?.setOnTabListener(this)

            recyclerView = root.findViewById<SmoothRecyclerView>(R.id.recycler_view)
            recyclerView?.let { rv ->
                rv.itemAnimator = null
                rv.isFocusable = false
                val space = activity.resources.getDimensionPixelSize(R.dimen.dp_item_spacing)
                val itemDecoration = SpacingItemDecoration(space, 0, 0, 0)
                // The same spacing is added before the first item and after the last item, as well
                // as between items.
                itemDecoration.setStartSpacing(true, space)
                itemDecoration.setEndSpacing(true, space)
                rv.addItemDecoration(itemDecoration)
            }
        }
    }

    /**
     * Inflates only once and returns the same view afterwards.
     */
    fun getRootView(): View? {
        if (rootView == null) {
            inflateView()
        }
        return rootView
    }

    fun observeData(lifecycleOwner: LifecycleOwner) {
        filterViewModel.categoryList().observe(lifecycleOwner) { categories ->
            onCategoriesChanged(categories)
        }
        filterViewModel.itemMap().observe(lifecycleOwner) { items ->
            onItemsChanged(items)
        }
        filterViewModel.selectedKey().observe(lifecycleOwner) { key ->
            onKeySelected(key)
        }
        filterViewModel.downloadResult().observe(lifecycleOwner) { result ->
            onDownloadResult(result)
        }

        mainViewModel.paramSecondData.observe(lifecycleOwner) { entry ->
            onUiEvent(entry)
        }

        mainViewModel.itemData.observe(lifecycleOwner) { item ->
            onFeatureSelected(item)
        }

        // Called after all observers are registered, so the first results of the load reach the
        // handlers above.
        filterViewModel.loadData() // load data
    }

    private fun onDownloadResult(result: DownloadResult) {
        // Tint 2 is set for both success and failure before the outcome is checked.
        mainViewModel.tintData.value = ValueHolder<Any>(2)
        if (result.success) {
            // The tap is replayed with the feature currently held in itemData. If another item was
            // picked during the download, that item is the one applied.
            val item = mainViewModel.itemData.value
            if (item != null) {
                onFeatureClicked(item)
            }
        } else {
            ToastUtils.show(R.string.download_failed_retry)
        }
    }

    private fun onUiEvent(entry: FeatureEntry) {
        // Only entries tagged "ui_filter" are handled. An empty key or the "0" key is ignored, so
        // the none entry is never reselected from here.
        if ("ui_filter" == entry.key) {
            val key = adapterHelper.getSelectedKey()
            if (!TextUtils.isEmpty(key) && "0" != key) {
                selectItemByKey(key)
            }
        }
    }

    private fun onFeatureSelected(item: ItemFeature) {
        if ("filter" == item.getFeatureKey()) {
            if (!TextUtils.isEmpty(item.trackName)) {
                TrackingManager.getInstance()
                    .trackEvent(activity.getString(R.string.retrolark), activity.getString(R.string.selfies_filter), item.trackName)
            }

            if (item.pro) {
                // A pro item goes ahead only with an active subscription; otherwise the subscribe
                // screen opens and nothing is applied.
                if (SubscriptionPrefs.isSubscribing(activity)) {
                    onFeatureClicked(item)
                } else {
                    SubscribeRouter.launchSubscribe(activity, FeatureCodes.nameForId("1001"), null)
                }
            } else {
                onFeatureClicked(item)
            }
        }
    }

    private fun onCategoriesChanged(categories: List<Category>) {
        // The tab row is hidden when there are no categories and shown again once some arrive.
        if (categories.isNotEmpty()) {
            tabLayout?.setVisibility(View.VISIBLE)
            tabLayout?.setTabData(categories)
        } else {
            tabLayout?.setVisibility(View.GONE)
        }
    }

    private fun onItemsChanged(items: Map<Category, List<ItemData>>) {
        // The map passed in is not used, because selectItemByKey reads the current map itself.
        // With no selected key yet, "0" selects the none entry.
        val value = filterViewModel.selectedKey().value ?: "0"
        selectItemByKey(value)
    }

    /**
     * A null category is ignored. Otherwise the panel switches to that category's list and keeps
     * the current highlight.
     */
    override fun onTabSelect(category: Category?) {
        if (category != null) {
            selectCategoryAndItem(category, null)
        }
    }

    override fun onTabReselect(category: Category?) {}

}
