/*
 * Builds and drives the animation picker panel: a category tab strip above an item grid. The view
 * is inflated lazily on the first getView call. Tab taps and refreshSelection both go through
 * selectTab, which updates the presenter's selectedTab and swaps the grid's items to that
 * category. The controller reads and writes the presenter's fields directly, so the presenter's
 * selection has to exist before the view is built.
 */
package app.animation.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.content.FrameGridAdapter;

import com.flyco.tablayout.SlidingTabLayout;
import com.jalsario.video.R;
import com.jalsario.video.widget.recyclerView.SmoothRecyclerView;

import decoration.SpacingItemDecoration;

import tab.Category;
import tab.TabListener;

public class AnimationTabController implements TabListener {

    AppCompatActivity activity;
    AnimationPresenter presenter;
    View tabView;
    SlidingTabLayout tabLayout;
    SmoothRecyclerView recyclerView;
    FrameGridAdapter tabAdapter;


    public AnimationTabController(AppCompatActivity activity, AnimationPresenter presenter) {
        this.activity = activity;
        this.presenter = presenter;
    }

    /**
     * The tab strip is shown only when there is more than one category. hasMultipleTabs calls
     * getCategories, which on first load also sets selectedTab and the selected item. Both are
     * then dereferenced here without null checks.
     */
    private void createView() {
        tabView = LayoutInflater.from(activity).inflate(R.layout.animation_tab_panel, null);
        tabLayout = (SlidingTabLayout) tabView.findViewById(R.id.makeup_tab_layout);
        tabLayout.setOnTabListener(this);
        recyclerView = (SmoothRecyclerView) tabView.findViewById(R.id.makeup_items_list);
        recyclerView.setItemAnimator(null);
        recyclerView.setFocusable(false);
        int res_dp_10 = activity.getResources().getDimensionPixelSize(R.dimen.makeup_tattoo_spacing);
        SpacingItemDecoration spacingItemDecoration = new SpacingItemDecoration(res_dp_10, 0, 0, 0);
        spacingItemDecoration.setStartSpacing(true, res_dp_10);
        spacingItemDecoration.setEndSpacing(true, res_dp_10);
        recyclerView.addItemDecoration(spacingItemDecoration);
        if (hasMultipleTabs()) {
            tabLayout.setTabData(presenter.getCategories());
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.GONE);
        }
        tabAdapter = new FrameGridAdapter(activity, recyclerView, "animation");
        tabAdapter.setItemsWithKey(presenter.getSelectedItems(), presenter.getSelectedItem().getKey(), false);
        tabAdapter.setCategoryCode(presenter.selectedTab.code);
    }


    /**
     * If no category code matches, the tab strip and selectedTab stay as they were. The grid is
     * still updated from getItemsForCategory, which returns null for an unknown code.
     */
    private void selectTab(String categoryId) {
        if (TextUtils.isEmpty(categoryId)) {
            return;
        }
        for (Category category : presenter.getCategories()) {
            if (!categoryId.equals(category.code)) {
                continue;
            }
            tabLayout.setCurrentTab(category);
            presenter.selectedTab = category;
            tabAdapter.setCategoryCode(category.code);
            break;

        }
        tabAdapter.updateItems(presenter.getItemsForCategory(categoryId), false, false);
    }

    public View getView() {
        if (tabView == null) {
            createView();
        }
        return tabView;
    }

    /**
     * The selected item's category code decides the tab. findCategory may return null for an
     * unknown code, and in that case no tab is reselected.
     */
    public void refreshSelection() {
        if (presenter.selectedItem != null && !TextUtils.isEmpty(presenter.selectedItem.categoryCode)) {
            presenter.selectedTab = presenter.findCategory(presenter.selectedItem.categoryCode);
            tabAdapter.updateSelection(presenter.selectedItem.getKey());
        }

        if (presenter.selectedTab != null) {
            selectTab(presenter.selectedTab.code);
        }
    }


    public boolean hasMultipleTabs() {
        return presenter.getCategories().size() > 1;
    }

    @Override
    public void onTabSelect(Category item) {
        selectTab(item.code);
    }

    @Override
    public void onTabReselect(Category item) {

    }
}
