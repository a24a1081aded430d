/*
 * Shows a tabbed grid of selectable items for one content type and keeps the tab, the grid and the
 * shared selection state in step. Call bind first, because designViewModel is lateinit; then call
 * getView and observeData. The grid adapter is created lazily and captures recyclerView and type
 * at first use, so the view should already be inflated by then. A selection key is resolved to an
 * item, then to its category, and finally to a tab and the adapter contents. Clicks arrive through
 * the activity-scoped FeatureViewModel, pro items are gated on a subscription, and items that are
 * not downloaded start a download whose result comes back through getResourceState.
 */
package app.content2

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import androidx.activity.ComponentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.analytics.TrackingManager
import app.common2.SubscribeRouter
import app.common2.SubscriptionPrefs
import app.content.FrameGridAdapter
import decoration.SpacingItemDecoration
import events.DownloadResult
import app.frame.data.FeatureEntry
import app.frame.data.FeatureViewModel
import app.frame.data.MakeupTemplate
import app.makeup4.MakeupConfigLoader
import app.result.ValueHolder
import tab.Category
import tab.TabListener
import com.flyco.tablayout.SlidingTabLayout
import com.hjq.toast.ToastUtils
import com.jalsario.video.R
import com.jalsario.video.feature.common.bean.ItemData
import com.jalsario.video.feature.common.bean.ItemFeature
import com.jalsario.video.feature.route.FeatureCodes
import com.jalsario.video.widget.recyclerView.SmoothRecyclerView
import download2.DownloadPaths
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Registers itself as the tab layout's listener, so tab taps come back through onTabSelect.
 */
class DesignContainer(private val activity: ComponentActivity) : TabListener {

    private var rootView: View? = null

    /**
     * Set by bind. Incoming entries and clicked features are compared against it, so this
     * container reacts only to events for its own type.
     */
    private var type: String = ""
    private var tabLayout: SlidingTabLayout? = null
    private var recyclerView: SmoothRecyclerView? = null

    /**
     * Scoped to the activity, so every holder in the same activity gets the same FeatureViewModel
     * instance.
     */
    private val containerViewModel: FeatureViewModel by lazy {
        createContainerViewModel()
    }
    private val gridAdapter: FrameGridAdapter by lazy {
        createGridAdapter()
    }
    private lateinit var designViewModel: ContentViewModel

    /**
     * The map argument is ignored; the selection is re-resolved from the current message key,
     * falling back to "0" when no message is set yet.
     */
    private fun onItemsChanged(items: Map<Category, List<ItemData>>) {
        val key = designViewModel.getMessages().value
        if (key == null) {
            selectItemByKey("0")
        } else {
            selectItemByKey(key)
        }
    }

    private fun onKeyChanged(key: String) {
        selectItemByKey(key)
    }

    /**
     * Returns early until items are loaded. A none value maps to no item; any other key picks the
     * last matching item in the flattened category order, then the last category whose code equals
     * that item's categoryCode.
     */
    private fun selectItemByKey(key: String?) {
        val allItems = designViewModel.getItemsByCategory().value ?: return

        val selectedItem = if (MakeupConfigLoader.isNoneValue(key)) {
            null
        } else {
            allItems.values
                .flatten()
                .lastOrNull { it.getKey() == key }
        }

        val selectedCategory = if (selectedItem == null) {
            null
        } else {
            designViewModel.getCategories().value?.lastOrNull {
                selectedItem.categoryCode == it.code
            }
        }

        // Passes the matched item's key, so an unmatched key reaches selectCategory as null and
        // lands in the no-category branch.
        selectCategory(selectedCategory, selectedItem?.key)
    }

    private fun selectCategory(category: Category?, itemKey: String?) {
        if (category == null) {
            val currentTab = tabLayout?.currentTab ?: 0

            // Only a "none" key keeps the current tab; otherwise fall back to the first tab
            var tabIndex = 0
            if (MakeupConfigLoader.isNoneValue(itemKey)) {
                // With a none key the adapter's selected key becomes "0" and the tab stays where
                // it is; any other unmatched key sets "clearState" and moves to tab 0.
                gridAdapter.setSelectedKey("0")
                tabIndex = currentTab
            } else {
                gridAdapter.setSelectedKey("clearState")
            }
            val categories = designViewModel.getCategories().value
            if (!categories.isNullOrEmpty()) {
                // Looks up the category by index, so the tab layout's current tab is assumed to
                // line up with the list order.
                val targetCategory = categories[tabIndex]
                tabLayout?.setCurrentTab(targetCategory)
                gridAdapter.setCategoryCode(targetCategory.code)
                designViewModel.getItemsByCategory().value?.get(targetCategory)?.let {
                    gridAdapter.setItems(it, true)
                }
            }
        } else {
            tabLayout?.setCurrentTab(category)
            gridAdapter.setCategoryCode(category.code)
            // A null key, as from a tab tap, leaves the adapter's existing selected key unchanged.
            if (itemKey != null) {
                gridAdapter.setSelectedKey(itemKey);
            }
            designViewModel.getItemsByCategory().value?.get(category)?.let {
                gridAdapter.setItems(it, true)
            }
        }


    }

    /**
     * Publishes a FeatureEntry for this type, built from only the feature key, into paramData for
     * whatever observes it.
     */
    private fun applyFeature(feature: ItemFeature) {
        containerViewModel.paramData.value =
            FeatureEntry.ofLookSelector(MakeupTemplate.create(feature.getKey(), "", 0), null, type)

    }

    /**
     * Sets tintData to 2 on failure and shows a toast. On success it re-reads the last clicked
     * feature from itemData, checks its files, and then sets tintData to 2 on both paths.
     */
    private fun onFeatureStateChanged(result: DownloadResult) {
        if (!result.success) {
            containerViewModel.tintData.value = (ValueHolder<Any>(2))
            ToastUtils.show(R.string.installation_failed)
            return
        }

        val feature = containerViewModel.itemData.value ?: return

        // The file check runs on IO; the result is switched back to Main because LiveData.value
        // must be set on the main thread.
        containerViewModel.viewModelScope.launch(Dispatchers.IO) {
            val isDownloaded = DownloadPaths.isItemDownloaded(feature, this@DesignContainer.type)
            withContext(Dispatchers.Main) {
                if (isDownloaded) {
                    handleFeatureSelect(feature)
                }
                containerViewModel.tintData.value = (ValueHolder<Any>(2))
            }
        }
    }

    /**
     * The "0" key is applied without a download check. Otherwise an item that is not downloaded
     * sets tintData to 1 and starts a download, and onFeatureStateChanged finishes the selection.
     */
    private fun handleFeatureSelect(itemFeature: ItemFeature) {
        if ("0" == itemFeature.getKey()) {
            applyFeature(itemFeature);
            return;
        }

        if (designViewModel.isDownloaded(itemFeature)) {
            applyFeature(itemFeature);
        } else {
            containerViewModel.tintData.value = ValueHolder<Any>(1)
            designViewModel.downloadItem(itemFeature);
        }
    }

    /**
     * Entries for other types are ignored.
     */
    private fun onDataUpdated(entry: FeatureEntry) {
        if (this.type == entry.key) {

            // For stickers with kind 7 the grid resets to the first tab with "0" selected; in
            // other cases the current non-empty, non-"0" key is re-resolved so the tab follows the
            // item.
            val isGift = ("stickers" == type && 7 == entry.kind)

            if (isGift) {
                gridAdapter.setSelectedKey("0")
                selectCategory(tabLayout?.getTabAt(0), "0")
            } else {
                val key = gridAdapter.getSelectedKey()
                if (!TextUtils.isEmpty(key) && "0" != key) {
                    selectItemByKey(key)
                }
            }
        }
    }

    /**
     * Clicks whose feature key belongs to another type are ignored.
     */
    private fun onFeatureClicked(feature: ItemFeature) {
        if (this.type == feature.getFeatureKey()) {

            if (!TextUtils.isEmpty(feature.trackName)) {
                TrackingManager.getInstance().trackEvent(
                    FeatureLabels.getDescription(this.activity, this.type),
                    this.activity.getString(R.string.click),
                    feature.trackName
                )
            }

            //Pro feature, need to buy member to use
            if (feature.pro) {
                // An unsubscribed user is sent to the subscribe screen for this type's code, and
                // the click stops there without selecting anything.
                val isSubscribing = SubscriptionPrefs.isSubscribing(this.activity)
                if (!isSubscribing) {
                    val code = FeatureCodes.nameForKey(this.type)
                    SubscribeRouter.launchSubscribe(
                        this.activity,
                        code,
                        null
                    )
                    return
                }
            }

            handleFeatureSelect(feature);
        }
    }

    /**
     * An empty list hides the tab layout; the items already in the grid are left as they are.
     */
    private fun onCategoriesChanged(categories: List<Category?>) {
        if (categories.isNotEmpty()) {
            tabLayout?.visibility = (View.VISIBLE)
            tabLayout?.setTabData(categories)
        } else {
            tabLayout?.visibility = (View.GONE)
        }
    }

    /**
     * A tapped tab shows that category's items without changing the selected key.
     */
    override fun onTabSelect(category: Category?) {
        if (category != null) {
            selectCategory(category, null)
        }
    }

    override fun onTabReselect(category: Category?) {
    }

    /**
     * Each type maps to one ViewModel class, so repeated binds with the same type reuse the
     * activity's existing instance.
     */
    fun bind(type: String) {
        this.type = type

        designViewModel = when (type) {
            "overlay" -> ViewModelProvider(
                this.activity,
                this.activity.defaultViewModelProviderFactory
            ).get(OverlayContentViewModel::class.java)

            "stickers" -> ViewModelProvider(
                this.activity,
                this.activity.defaultViewModelProviderFactory
            ).get(StickersContentViewModel::class.java)

            else -> ViewModelProvider(
                this.activity,
                this.activity.defaultViewModelProviderFactory
            ).get(ContentViewModel::class.java)
        }

        designViewModel.setCategory(type)
    }

    /**
     * Inflates on the first call only; later calls return the same view.
     */
    fun getView(): View? {
        if (rootView == null) {
            inflateView()
        }

        return rootView
    }

    private fun inflateView() {
        val inflater = LayoutInflater.from(this.activity)

        // Inflated without a parent, so the caller is responsible for attaching the returned view.
        val convertView = inflater.inflate(R.layout.item_main_design, null)
        if (convertView != null) {
            rootView = convertView

            val tabLayout = convertView.findViewById<View?>(R.id.tab_layout) as SlidingTabLayout?
            tabLayout?.setOnTabListener(this)
            this.tabLayout = tabLayout

            val recyclerView = convertView.findViewById<View?>(R.id.recycler_view) as SmoothRecyclerView?
            this.recyclerView = recyclerView
            if (this.recyclerView != null) {
                // A null animator turns off item change animations when setItems refreshes the
                // grid.
                this.recyclerView?.setItemAnimator(null)
                this.recyclerView?.setFocusable(false)

                val interval =
                    this.activity.resources.getDimensionPixelSize(R.dimen.frame_item_interval)
                // Uses the frame_item_interval dimension for the item spacing and also applies it
                // to the horizontal and vertical edges.
                val decoration = SpacingItemDecoration(interval, 0, 0, 0)
                decoration.setEdgeSpacingHorizontal(true, interval)
                decoration.setEdgeSpacingVertical(true, interval)
                this.recyclerView?.addItemDecoration(decoration)
            }
        }
    }

    private fun createGridAdapter(): FrameGridAdapter {
        val adapter = FrameGridAdapter(
            this.activity, this.recyclerView, this.type
        )


        // Sticker grids get their selection blocked in the adapter.
        if ("stickers" == type) {
            adapter.setSelectionBlocked(true);
        }
        return adapter
    }

    private fun createContainerViewModel(): FeatureViewModel {
        return ViewModelProvider(
            this.activity,
            this.activity.defaultViewModelProviderFactory
        ).get(FeatureViewModel::class.java)
    }

    /**
     * Observers are registered before loadCategories, so the first results reach them; LiveData
     * delivers only while the owner is active.
     */
    fun observeData(owner: LifecycleOwner) {
        designViewModel.getCategories().observe(owner, this::onCategoriesChanged)
        designViewModel.getItemsByCategory().observe(owner, this::onItemsChanged)
        designViewModel.getMessages().observe(owner, this::onKeyChanged)
        designViewModel.getResourceState().observe(owner, this::onFeatureStateChanged)

        containerViewModel.paramSecondData.observe(owner, this::onDataUpdated)
        containerViewModel.itemData.observe(owner, this::onFeatureClicked)


        designViewModel.loadCategories()
    }
}
