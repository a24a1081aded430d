/*
 * Builds a tab bar above a look list and passes tab taps back to MakeupStyleController. The
 * controller creates the panel, which inflates its layout at once and registers itself as the tab
 * listener. A tap stores the tab as the controller's selected category and asks the controller to
 * refresh. That refresh calls updateSelection, which pushes the tabs, that category's looks and
 * the current look back into this view.
 */
package app.makeup3;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.flyco.tablayout.SlidingTabLayout;
import com.jalsario.video.R;
import com.jalsario.video.feature.server.respnse.LookCategory;
import com.jalsario.video.widget.recyclerView.SmoothRecyclerView;

import java.util.List;

import app.analytics.TrackingManager;
import decoration.SpacingItemDecoration;
import makeup.ui.LookAdapter;
import tab.Category;
import tab.TabListener;

/**
 * tab的view
 */

public class IntensityPanel implements TabListener {
    protected View view;
    protected SlidingTabLayout tabBar;
    protected LookAdapter lookAdapter;
    protected AppCompatActivity activity;
    protected SmoothRecyclerView recyclerView;
    /**
     * Owner of the selection state: onTabSelect writes to it, and its refreshView calls back into
     * updateSelection.
     */
    MakeupStyleController controller;

    public IntensityPanel(AppCompatActivity activity, MakeupStyleController controller) {
        this.activity = activity;
        this.controller = controller;
        initViews();
    }

    private void initViews() {
        // The layout is inflated with a null parent, so whoever calls getView must attach the
        // returned view.
        view = LayoutInflater.from(activity).inflate(R.layout.layout_mk_tab_top, null);
        tabBar = view.findViewById(R.id.tab_layout);
        tabBar.setVisibility(View.VISIBLE);
        recyclerView = view.findViewById(R.id.recycler_view);
        //关闭默认动画
        recyclerView.setItemAnimator(null);
        recyclerView.setFocusable(false);
        int padding = activity.getResources().getDimensionPixelSize(R.dimen.look_adapter_padding);
        //首尾
        SpacingItemDecoration decoration = new SpacingItemDecoration(padding, 0, 0, 0);
        decoration.setStartSpacing(true, padding);
        decoration.setEndSpacing(true, padding);
        recyclerView.addItemDecoration(decoration);
        lookAdapter = new LookAdapter(activity, recyclerView, "MakeupIntensity");
        tabBar.setOnTabListener(this);
    }

    public View getView() {
        return view;
    }

    public LookAdapter getLookAdapter() {
        return lookAdapter;
    }

    /**
     * Guards setTabData so the tab strip is filled only on the first update; later calls, even
     * with another list, only move the current tab.
     */
    boolean tabsLoaded = false;

    public void updateSelection(List<Category> tabs, List<LookCategory.LookInfo> looks, Category selectedCategory, LookCategory.LookInfo selectedLook) {
        if(!tabsLoaded) {
            //tab数据只设置一次
            tabBar.setTabData(tabs);
            tabsLoaded = true;
        }

        // Tabs are matched by code rather than by identity, so a Category built anew with the same
        // code still selects its tab.
        if (selectedCategory != null) {
            for (Category tab : tabs) {
                if (selectedCategory.code.equals(tab.code)) {
                    tabBar.setCurrentTab(tab);
                    break;
                }
            }
        }
        // With no selected look, the adapter gets the key "clearState" in place of a look number.
        lookAdapter.setItemsWithKey(looks, selectedLook != null ? selectedLook.getLookNo() : "clearState", false);
    }

    @Override
    public void onTabSelect(Category tab) {
        // Tabs without a tracking name skip logging but are still selected.
        if(!TextUtils.isEmpty(tab.trackingName)) {
            TrackingManager.getInstance().logEvent(activity.getString(R.string.menu_hair_style),
                    activity.getString(R.string.tight_name), tab.trackingName);
        }
        controller.setSelectedCategory(tab);
        controller.refreshView();
    }

    @Override
    public void onTabReselect(Category tab) {

    }
}
