/*
 * Builds a panel with a SlidingTabLayout of categories from a FrameDataManager above a
 * SmoothRecyclerView driven by a FrameGridAdapter for the "frame" directory. The view is inflated
 * on the first getView call, and selectCategory and refreshSelection use tabLayout and
 * frameAdapter, so getView must run first. Tab taps and refreshSelection both end in
 * selectCategory, which writes the chosen category back into the manager and replaces the
 * adapter's items.
 */
package app.content;

import com.jalsario.video.R;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.flyco.tablayout.SlidingTabLayout;
import com.jalsario.video.feature.common.bean.ItemData;
import com.jalsario.video.widget.recyclerView.SmoothRecyclerView;

import decoration.SpacingItemDecoration;
import tab.Category;
import tab.TabListener;

import java.util.List;

public class FramePanel implements TabListener {

    protected SlidingTabLayout tabLayout;
    protected SmoothRecyclerView recyclerView;
    protected FrameGridAdapter frameAdapter;
    protected View rootView;
    protected AppCompatActivity activity;
    protected FrameDataManager dataManager;

    public FramePanel(AppCompatActivity activity, FrameDataManager dataManager) {
        this.activity = activity;
        this.dataManager = dataManager;
    }

    /**
     * Built lazily through getView. It reads dataManager.selectedItem and selectedCategory when a
     * category is selected; with none (an empty cache) the list stays empty.
     */
    private void initView() {
        rootView = LayoutInflater.from(activity).inflate(R.layout._panel_frame2_43c, null);

        tabLayout = rootView.findViewById(R.id.frameCategoryTabLayout);
        tabLayout.setOnTabListener(this); // 设置监听

        recyclerView = rootView.findViewById(R.id.frameRecyclerView);
        // With no item animator, list replacements redraw without change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setFocusable(false);

        // The same panel_item_space_68 gap is applied between items and before the first and after
        // the last.
        int itemSpace_68 = activity.getResources().getDimensionPixelSize(R.dimen.panel_item_space_68);
        SpacingItemDecoration itemDecoration = new SpacingItemDecoration(itemSpace_68, 0, 0, 0);
        itemDecoration.setStartSpacing(true, itemSpace_68);
        itemDecoration.setEndSpacing(true, itemSpace_68);
        recyclerView.addItemDecoration(itemDecoration);

        // 设置分类数据
        if (dataManager.getCategories() != null && !dataManager.getCategories().isEmpty()) {
            // getCategories triggers loadData when empty; with no categories the tab row is
            // hidden.
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.setTabData(dataManager.getCategories());
        } else {
            tabLayout.setVisibility(View.GONE);
        }

        // "frame" is the asset directory and feature key this adapter filters on.
        frameAdapter = new FrameGridAdapter(activity, recyclerView, "frame");
        // 设置绑定数据
        if (dataManager.selectedCategory != null) {
            // Dereferences selectedItem whenever a category is selected, so the manager must hold
            // both together at this point.
            frameAdapter.setItemsWithKey(dataManager.getSelectedItems(), dataManager.selectedItem.getKey(), false);
            frameAdapter.setCategoryCode(dataManager.selectedCategory.code);
        }
    }

    public View getView() {
        if (rootView == null) initView();
        return rootView;
    }

    /**
     * When no category code matches, the tab and the manager's selection stay unchanged, yet the
     * list is still replaced with that key's items, which may be null.
     */
    public void selectCategory(String categoryKey) {
        // 根据Category Key 定位列表
        if (TextUtils.isEmpty(categoryKey)) return;
        for (Category cateItem : dataManager.getCategories()) {
            if (categoryKey.equals(cateItem.code)) {
                tabLayout.setCurrentTab(cateItem);
                dataManager.selectedCategory = cateItem;
                frameAdapter.setCategoryCode(cateItem.code);
                break;
            }
        }

        List<ItemData> items = dataManager.getItemsByCategory(categoryKey);
        frameAdapter.setItems(items, false);
    }

    public void refreshSelection() {
        // 刷新选中数据
        ItemData selectedItem = dataManager.selectedItem;
        // The selected item's own category wins over any previously stored category.
        if (selectedItem != null && !TextUtils.isEmpty(selectedItem.categoryCode)) {
            dataManager.selectedCategory = dataManager.findCategoryByKey(dataManager.selectedItem.categoryCode);
            // selectedKey is set before selectCategory reloads the items, so the rebound list
            // already shows the selection.
            frameAdapter.setSelectedKey(dataManager.selectedItem.getKey());
        }

        Category selectedCategory = dataManager.selectedCategory;
        if (selectedCategory != null) {
            selectCategory(selectedCategory.code);
        }
    }

    /**
     * Reselecting the current tab leaves the list untouched.
     */
    @Override
    public void onTabReselect(Category tab) {
    }

    @Override
    public void onTabSelect(Category tab) {
        // Tab taps take the same path as programmatic selection.
        selectCategory(tab.code);
    }
}
