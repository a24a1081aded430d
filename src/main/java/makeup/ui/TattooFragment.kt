/*
 * Shows a tab strip of tattoo categories above a grid of tattoo items, and turns item picks into
 * feature entries on a view model scoped to the activity. Categories and per-category item lists
 * come from a view model scoped to this fragment, and choosing a tab sets the grid's category
 * code, selected key and items. When an item is picked, a pro item opens the subscribe screen
 * unless the user is subscribing. Otherwise the item either posts an image entry at once or, if
 * templates exist for its key, caches them, and the later download result posts the entry or shows
 * a toast.
 */
package makeup.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.flyco.tablayout.SlidingTabLayout
import com.hjq.toast.ToastUtils
import com.jalsario.video.R
import com.jalsario.video.feature.common.bean.ItemData
import com.jalsario.video.feature.common.bean.ItemFeature
import com.jalsario.video.feature.route.FeatureCodes
import com.jalsario.video.widget.recyclerView.SmoothRecyclerView
import app.analytics.TrackingManager
import app.common2.SubscribeRouter
import app.common2.SubscriptionPrefs
import app.content.FrameGridAdapter
import app.frame.data.FeatureEntry
import app.frame.data.FeatureViewModel
import app.frame.data.MakeupTemplate
import app.makeup4.FeatureCategoryViewModel
import app.makeup4.MakeupConfigLoader
import app.result.ValueHolder
import decoration.SpacingItemDecoration
import tab.Category
import tab.TabListener
import events.DownloadResult

class TattooFragment : BaseFragment<MakeupTemplate>(), View.OnClickListener, TabListener {

    private lateinit var tabLayout: SlidingTabLayout
    private lateinit var itemsRecycler: SmoothRecyclerView

    /**
     * Scoped to the activity, so paramData, paramSecondData, itemData and tintData are shared with
     * the host activity and its other fragments.
     */
    private val tattooViewModel: FeatureViewModel by activityViewModels()
    /**
     * Scoped to this fragment; categoryItemsData maps each Category to its item list, as the
     * get(category) and values.flatten() calls below rely on.
     */
    private val itemViewModel: FeatureCategoryViewModel by viewModels()

    /**
     * Built once on first read, with the activity, the item list and this fragment's category.
     */
    private val adapter: FrameGridAdapter by lazy { createAdapter() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.makeup_fragment_tattoo, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
    }

    private fun initViews(view: View) {
        val topBar = view.findViewById<View>(R.id.makeup_top_bar)

        topBar.findViewById<View>(R.id.makeup_top_close).setOnClickListener(this)

        topBar.findViewById<AppCompatTextView>(R.id.makeup_card_name).apply {
            setText(R.string.makeup_tattoo_title)
            isSelected = false
        }

        tabLayout = view.findViewById<SlidingTabLayout>(R.id.makeup_tab_layout).apply {
            setOnTabListener(this@TattooFragment)
            visibility = View.VISIBLE
        }

        // The adapter is created lazily from itemsRecycler, so it must be assigned first
        itemsRecycler = view.findViewById(R.id.makeup_items_list)
        itemsRecycler.apply {
            // With no item animator, refreshes through setItems redraw without change animations.
            this.itemAnimator = null
            isFocusable = false
            setAdapter(this@TattooFragment.adapter)
            val spacing = resources.getDimensionPixelSize(R.dimen.makeup_tattoo_spacing)
            addItemDecoration(SpacingItemDecoration(spacing, 0, 0, 0).apply {
                // Both outer edges get the same gap as the space between items.
                setStartSpacing(true, spacing)
                setEndSpacing(true, spacing)
            })
        }

        itemViewModel.loadCategories()
        itemViewModel.categoriesData.observe(viewLifecycleOwner, ::updateTabs)
        observeTattooKey()
        observeFeatureSelection()
        observeDownloadResult()
    }

    private fun observeTattooKey() {
        tattooViewModel.paramSecondData.observe(viewLifecycleOwner, ::handleTattooEvent)
    }

    private fun handleTattooEvent(entry: FeatureEntry?) {
        // Only entries whose key equals "Tattoo", the category set in newInstance, are handled; a
        // null lookInfo or key leaves the tabs unchanged.
        if (entry == null || "Tattoo" != entry.key) return

        entry.lookInfo?.key?.let(::selectTabByKey)
    }

    private fun observeFeatureSelection() {
        tattooViewModel.itemData.observe(viewLifecycleOwner, ::handleFeatureSelection)
    }

    private fun handleFeatureSelection(feature: ItemFeature?) {
        // itemData is shared across features, so picks that belong to another category are ignored
        // here.
        if (feature == null || category != feature.featureKey) return

        if (!TextUtils.isEmpty(feature.trackName)) {
            TrackingManager.getInstance().logEvent(
                getString(R.string.makeup_track_feature),
                getString(R.string.event_action_adjust),
                feature.trackName
            )
        }

        // A pro item opens the subscribe screen for this category's feature name instead of being
        // applied.
        if (feature.pro && !SubscriptionPrefs.isSubscribing(requireContext())) {
            SubscribeRouter.launchSubscribe(requireActivity(), FeatureCodes.nameForKey(category), null)
        } else {
            openFeature(feature)
        }
    }

    private fun observeDownloadResult() {
        itemViewModel.resourceDownloadData.observe(viewLifecycleOwner, ::handleDownloadResult)
    }

    private fun handleDownloadResult(result: DownloadResult) {
        // The tint value becomes 2 on every result, success or not; openFeature sets it to 1
        // before caching.
        tattooViewModel.tintData.value = ValueHolder<Any>(2)
        if (result.success) {
            // On success, the item reopened is whatever itemData holds now, which may not be the
            // item that started the download.
            tattooViewModel.itemData.value?.let(::openFeature)
        } else {
            ToastUtils.show(R.string.makeup_download_failed)
        }
    }

    private fun updateTabs(tabs: List<Category>) {
        if (tabs.isNotEmpty()) {
            tabLayout.setTabData(tabs)
        } else {
            // An empty category list hides the tab strip instead of showing empty tabs.
            tabLayout.visibility = View.GONE
        }
    }

    private fun createAdapter(): FrameGridAdapter {
        return FrameGridAdapter(requireActivity(), itemsRecycler, category)
    }

    private fun selectTabByKey(key: String) {
        val categoryItem = itemViewModel.categoryItemsData.value ?: return
        val itemData = if (MakeupConfigLoader.isNoneValue(key)) {
            null
        } else {
            // If the same key appears under several categories, lastOrNull keeps the last match.
            categoryItem.values.flatten().lastOrNull { it.key == key }
        }
        val categories = itemViewModel.categoriesData.value
        val tab = itemData?.let { item ->
            categories?.lastOrNull { it.code == item.categoryCode }
        }
        // The key passed is the matched item's key, so when nothing matched both arguments are
        // null.
        selectTab(tab, itemData?.key)
    }

    private fun selectTab(category: Category?, key: String?) {
        if (category != null) {
            tabLayout.setCurrentTab(category)
            adapter.setCategoryCode(category.code)
            if (key != null) {
                adapter.setSelectedKey(key)
            }
            // Items are loaded only if the category has an entry in categoryItemsData.
            itemViewModel.categoryItemsData.value?.get(category)?.let {
                adapter.setItems(it, true)
            }
            return
        }

        val currentTab = tabLayout.currentTab
        // For a none key the selection is reset to "0" and the current tab index is kept; for any
        // other key the selection is cleared and the first tab is chosen.
        if (MakeupConfigLoader.isNoneValue(key)) {
            adapter.setSelectedKey("0")
            selectFirstAvailableTab(currentTab)
        } else {
            adapter.setSelectedKey("clearState")
            selectFirstAvailableTab(0)
        }
    }

    private fun selectFirstAvailableTab(index: Int) {
        val categories = itemViewModel.categoriesData.value
        if (categories.isNullOrEmpty()) return
        // The index is used as given; the callers pass the current tab index or 0.
        val nextTab = categories[index]
        tabLayout.setCurrentTab(nextTab)
        adapter.setCategoryCode(nextTab.code)
        itemViewModel.categoryItemsData.value?.get(nextTab)?.let {
            adapter.setItems(it, true)
        }
    }

    private fun openFeature(feature: ItemFeature) {
        // Key "0" skips the template lookup and posts the image entry directly.
        if ("0" == feature.key) {
            showFeatureImage(feature)
            return
        }

        val downloadedFiles = itemViewModel.getLipTattooTemplates(feature.key)
        // With no templates for this key, the image entry is posted right away; otherwise tint 1
        // is set and the templates are handed to the view model to cache.
        if (downloadedFiles.isEmpty()) {
            showFeatureImage(feature)
            return
        }

        tattooViewModel.tintData.value = ValueHolder<Any>(1)
        itemViewModel.cacheDownloadedFiles(downloadedFiles)
    }

    private fun showFeatureImage(feature: ItemFeature) {
        val tattoo = feature.key
        // For example, key "t1" gives the image path "liptattoo/t1.png".
        tattooViewModel.paramData.value = FeatureEntry.ofLookSelector(
            MakeupTemplate.of(tattoo, "liptattoo/" + tattoo + ".png", 0),
            null,
            category
        )
    }

    override fun onTabSelect(category: Category?) {
        if (category != null) {
            // A tap on a tab passes a null key, so the adapter keeps its current selected key.
            selectTab(category, null)
        }
    }

    /**
     * Selecting the tab that is already active does nothing.
     */
    override fun onTabReselect(tab: Category?) = Unit

    override fun onClick(view: View) {
        if (view.id == R.id.makeup_top_close) {
            // Closing posts a none entry for this category to the shared parameter data.
            tattooViewModel.paramData.value = FeatureEntry.ofNone(category)
        }
    }

    companion object {
        fun newInstance(): TattooFragment {
            return TattooFragment().apply {
                // Setting the category to "Tattoo" makes the key checks in handleTattooEvent and
                // handleFeatureSelection match this fragment.
                category = "Tattoo"
            }
        }
    }
}
