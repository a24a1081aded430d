/*
 * Builds and drives the face-paint panel UI for MakeupPanel: a row of three type tags in a
 * horizontal scroll, a sliding tab layout of the current type's categories, and a grid of items in
 * a recycler view. A tag click calls panel.setCurrentType, which refreshes the panel and comes
 * back through bindCategory. A tab selection goes through selectTabByKey, which stores the
 * category on the panel and hands its items to the adapter. The toggle button switches between the
 * tag row and the tab layout with its item list; the tag row and the item list are never shown
 * together.
 */
package app.makeup2;

import app.content.FrameGridAdapter;
import decoration.SpacingItemDecoration;
import app.frame.data.IndexLabel;
import app.render.FeatureLayoutFactory;
import tab.Category;
import tab.TabListener;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.jalsario.video.widget.recyclerView.SmoothRecyclerView;

import java.util.List;
import com.jalsario.video.R;

/**
 * 美颜tab面板
 */
public class MakeupTabsView implements TabListener {
    /**
     * Inflated without a parent; MakeupPanel checks getParent on it to tell whether the panel is
     * attached.
     */
    protected View rootView;
    protected SmoothRecyclerView recyclerView;
    protected LinearLayout contentContainer;
    protected AppCompatImageView backgroundImage;
    protected AppCompatTextView titleText;
    protected HorizontalScrollView categoryScroll;
    protected LinearLayout tagsContainer;
    protected SlidingTabLayout tabLayout;
    protected FrameGridAdapter adapter;
    protected AppCompatActivity activity;
    protected MakeupPanel panel;

    public MakeupTabsView(AppCompatActivity activity, MakeupPanel panel) {
        this.activity = activity;
        this.panel = panel;
        this.initViews();
    }

    private void initViews() {
        this.rootView = LayoutInflater.from(this.activity).inflate(R.layout.makeup_facepaint_panel, null);// 获取xml
        this.tabLayout = this.rootView.findViewById(R.id.makeup_tab_layout);
        this.tabLayout.setOnTabListener(this);
        this.tabLayout.setVisibility(View.VISIBLE);
        this.rootView.findViewById(R.id.facepaint_toggle).setOnClickListener(this::onToggleClick);
        this.recyclerView = this.rootView.findViewById(R.id.facepaint_list);
        // With no item animator, item changes are redrawn in place without animation.
        this.recyclerView.setItemAnimator(null);// 设置为null了
        this.recyclerView.setFocusable(false);
        // 搞个间距
        int spacing = this.activity.getResources().getDimensionPixelSize(R.dimen.makeup_tattoo_spacing);
        SpacingItemDecoration decoration = new SpacingItemDecoration(spacing, 0, 0, 0);
        decoration.setStartSpacing(true, spacing);
        decoration.setEndSpacing(true, spacing);
        this.recyclerView.addItemDecoration(decoration);
        // Created with the panel's typeKey, which MakeupPanel sets before constructing this view.
        this.adapter = new FrameGridAdapter(this.activity, this.recyclerView, this.panel.typeKey);// recyclerView和typeKey做了绑定
        this.backgroundImage = this.rootView.findViewById(R.id.facepaint_background);
        this.titleText = this.rootView.findViewById(R.id.facepaint_title);
        this.rootView.findViewById(R.id.facepaint_toggle).setSelected(true);
        this.categoryScroll = this.rootView.findViewById(R.id.facepaint_category_scroll);// HorizontalScrollView
        this.tagsContainer = this.rootView.findViewById(R.id.facepaint_tags);// LinearLayout
        this.contentContainer = this.rootView.findViewById(R.id.facepaint_content);
        // Runs last because addTagViews ends by updating tagsContainer, backgroundImage and
        // titleText, which must be found first.
        this.addTagViews();
    }

    /**
     * 当点击了某一项的时候
     * @param v view
     */
    private void onCategoryClick(View v) {
        // The tag's IndexLabel carries a type code. Setting it refreshes the panel; showTabs then
        // shows the tab layout and item list and hides the tag row.
        panel.setCurrentType(((IndexLabel) v.getTag()).index);
        this.showTabs();// visible 列表gone
    }

    /**
     * 当点击了切换按钮
     * @param v view
     */
    private void onToggleClick(View v) {
        // When the tag row is showing, it is hidden and the tabs and item list return. Otherwise
        // the tabs are hidden and the tag row replaces the list.
        if (this.categoryScroll.getVisibility() == View.VISIBLE) {
            this.tabLayout.setVisibility(View.VISIBLE);
            this.setListVisible(false, true);
        } else {
            this.tabLayout.setVisibility(View.GONE);
            this.setListVisible(true, true);
        }

    }

    /**
     * isVisible shows or hides the tag row, and the item list always takes the opposite state.
     */
    private void setListVisible(boolean isVisible, boolean animate) {
        this.categoryScroll.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        this.recyclerView.setVisibility(isVisible ? View.GONE : View.VISIBLE);
    }

    /**
     * 添加标签栏
     */
    public void addTagViews() {
        View.OnClickListener onClickListener = this::onCategoryClick;
        // Each label's index is a type code that MakeupPanel uses as a key into its data, so the
        // three values match the codes requested in loadData. The code and name fields both hold
        // the localized title.
        IndexLabel makeup2D = new IndexLabel(10009);
        makeup2D.code = makeup2D.name = this.activity.getString(R.string.facepaint_2d);
        makeup2D.selectedIconRes = R.drawable.facepaint_2d_on;
        makeup2D.unselectedIconRes = R.drawable.facepaint_2d_off;
        FeatureLayoutFactory.createFeatureLayout(this.tagsContainer, makeup2D, onClickListener);

        IndexLabel lipstick = new IndexLabel(10011);
        lipstick.code = lipstick.name = this.activity.getString(R.string.facepaint_lipstick);
        lipstick.selectedIconRes = R.drawable.facepaint_lipstick_on;
        lipstick.unselectedIconRes = R.drawable.facepaint_lipstick_off;
        FeatureLayoutFactory.createFeatureLayout(this.tagsContainer, lipstick, onClickListener);

        IndexLabel makeup3D = new IndexLabel(10010);
        makeup3D.code = makeup3D.name = this.activity.getString(R.string.facepaint_3d);
        makeup3D.selectedIconRes = R.drawable.facepaint_3d_on;
        makeup3D.unselectedIconRes = R.drawable.facepaint_3d_off;
        FeatureLayoutFactory.createFeatureLayout(this.tagsContainer, makeup3D, onClickListener);
        // Highlights the tag for the panel's current type, which is still 10009 while
        // MakeupPanel's constructor is running.
        this.updateSelectedTag(this.panel.currentType);
    }

    public View getRootView() {
        return this.rootView;
    }

    public View getContentView() {
        return this.contentContainer;
    }

    /**
     * 选中tab时调用selectTabByKey
     * @param category category
     */
    @Override
    public void onTabSelect(Category category) {
        // The tab was already moved by the user, so changeTab is false and the tab is not set
        // again.
        this.selectTabByKey(category.code, false);
    }

    @Override
    public void onTabReselect(Category category) {
    }

    public void selectTabByKey(String categoryCode, boolean changeTab) {
        if (!TextUtils.isEmpty(categoryCode)) {
            // Looks the code up in the panel's current category list. A match becomes the panel's
            // selected category and the adapter's category code.
            List<Category> categories = this.panel.getCategories();
            for (Category category : categories) {
                if (categoryCode.equals(category.code)) {
                    if (changeTab) {
                        this.tabLayout.setCurrentTab(category);// 更换button
                    }

                    this.panel.selectedCategory = category;

                    // 把categoryCode传下去
                    this.adapter.setCategoryCode(this.panel.selectedCategory.code);// 更换list
                    break;
                }
            }
            // 把items重新设置进去
            this.adapter.setItems(this.panel.getItemsByCategory(categoryCode), false);
        }
    }

    public void updateSelectedTag(int index) {
        for (int i = 0; i < this.tagsContainer.getChildCount(); ++i) {// 遍历tab
            View tagView = this.tagsContainer.getChildAt(i);// tabView
            // Children are expected to carry an IndexLabel tag; a child without a tag is simply
            // deselected.
            IndexLabel indexLabel = (IndexLabel) tagView.getTag();// 要用的tag
            if (indexLabel == null) {
                tagView.setSelected(false);
            } else {
                if (index == indexLabel.index) {// 要用的view给设置属性
                    tagView.setSelected(true);
                    // The matching tag also sets the header background and the title text.
                    this.backgroundImage.setBackgroundResource(indexLabel.selectedIconRes);
                    this.titleText.setText(indexLabel.name);
                } else {
                    tagView.setSelected(false);// tabview的其他项不用change
                }
            }
        }
    }

    /**
     * 调用了点击tab的时候的设置
     */
    public void showTabs() {
        this.tabLayout.setVisibility(View.VISIBLE);
        this.setListVisible(false, false);
    }

    /**
     * 重新绑定category
     * @param category category
     * @param code code
     */
    public void bindCategory(Category category, String code) {
        // The selected key and category code are set on the adapter before selectTabByKey loads
        // the items. Tab data is set before setCurrentTab so that the category exists among the
        // tabs. The category must not be null.
        this.adapter.setSelectedKey(code);// 更改默认
        this.adapter.setCategoryCode(category.code);// categoryCode
        this.tabLayout.setTabData(this.panel.getCategories());// 左侧的tab
        this.selectTabByKey(category.code, true);// 设置当前分类和列表
        this.updateSelectedTag(this.panel.currentType);
    }
}
