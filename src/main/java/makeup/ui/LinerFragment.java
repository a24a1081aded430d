/*
 * Fragment for the Liners category with an upper and a lower tab that share one color list and one
 * template list. The selected state of upperTab decides which tab's key, color position and
 * template list are in use. Choices are posted to the activity-scoped FeatureViewModel. Changes
 * arriving on paramSecondData are copied back into both tabs' keys and positions. Templates not
 * yet available locally are prepared through TemplateRepository; the matching DownloadResult on
 * EventBus then applies them and ends the tint state shown while the download ran.
 */
package makeup.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.hjq.toast.ToastUtils;
import com.jalsario.video.R;
import com.jalsario.video.feature.route.FeatureCodes;
import com.jalsario.video.widget.recyclerView.SmoothRecyclerView;

import app.common2.LiveEventBus;
import app.common2.SubscribeRouter;
import app.common2.SubscriptionPrefs;
import app.frame.data.FeatureEntry;
import app.frame.data.FeatureViewModel;
import app.frame.data.MakeupTemplate;
import app.frame.data.ValueSelector;
import app.makeup4.MakeupColorPaletteHelper;
import app.makeup4.MakeupConfigLoader;
import app.makeup4.TemplateRepository;
import app.render.LayoutConstants;
import app.result.ValueHolder;
import app.template.MakeupResources;

import decoration.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

import events.DownloadResult;

public class LinerFragment extends BaseFragment<MakeupTemplate> implements View.OnClickListener, ColorPickerAdapter.ColorSelectListener, TemplateAdapter.SelectionGate<MakeupTemplate> {

    AppCompatImageView upperTab, lowerTab;
    SmoothRecyclerView upperList, lowerList;
    TemplateAdapter selectionHelper;
    ColorPickerAdapter adapter;
    FeatureViewModel viewModel;
    /**
     * Built once per fragment instance in refreshList; each starts with a default entry.
     */
    List<MakeupTemplate> upperItems, lowerItems;
    /**
     * Selected template key per tab; entries in onSelectionChanged and applyItem overwrite both.
     */
    String upperKey = "none",
            lowerKey = "none";
    /**
     * Color position per tab, fed to the color adapter in selectTab and reported through
     * getCurrentState.
     */
    int upperPosition = 1, lowerPosition = 1;
    Observer<Boolean> subscriptionObserver;
    MakeupColorPaletteHelper dragHelper;

    public LinerFragment() {
        this.category = "Liners";
    }

    public static LinerFragment newInstance() {
        return new LinerFragment();
    }

    /**
     * 界面初始化状态
     */
    private void initState() {
        selectTab(true);
    }

    private static void onVipStateChanged(Boolean vip) {
        vip.booleanValue();
    }

    /**
     * Entries for other categories are ignored. The entry describes one tab and its parent
     * describes the other, so both tabs' keys and positions are refreshed before the entry's own
     * tab is selected.
     */
    private void onSelectionChanged(FeatureEntry entry) {
        if (null != entry && category.equals(entry.key)) {
            if (entry.lookInfo.isUpper()) {
                upperKey = entry.lookInfo.key;
                upperPosition = entry.selector.currentValue();
                lowerKey = entry.parent.lookInfo.key;
                lowerPosition = entry.parent.selector.currentValue();
                selectTab(true);
            } else {
                lowerKey = entry.lookInfo.key;
                lowerPosition = entry.selector.currentValue();
                upperKey = entry.parent.lookInfo.key;
                upperPosition = entry.parent.selector.currentValue();
                selectTab(false);
            }
        }
    }

    private void initViews(View view) {
        // observeForever is not tied to a lifecycle, so onDestroy must remove this observer.
        subscriptionObserver = LinerFragment::onVipStateChanged;
        LiveEventBus.getProState().observeForever(subscriptionObserver);
        // Scoped to the activity, so the model and its paramData stream are shared with other
        // fragments of that activity.
        viewModel = new ViewModelProvider(getActivity(), new ViewModelProvider.NewInstanceFactory()).get(FeatureViewModel.class);
        viewModel.paramSecondData.observe(getViewLifecycleOwner(), this::onSelectionChanged);

        View btnPanel = view.findViewById(R.id.item_compare_panel);
        btnPanel.findViewById(R.id.btn_reset_none).setOnClickListener(this);
        AppCompatTextView theForm = btnPanel.findViewById(R.id.tv_compare_right);
        theForm.setText(R.string.label_contour_color);
        theForm.setSelected(false);

        // 上边选项
        upperTab = view.findViewById(R.id.feature_upper_tab);
        upperTab.setOnClickListener(this);
        // 下边选项
        lowerTab = view.findViewById(R.id.feature_lower_tab);
        lowerTab.setOnClickListener(this);
        // 颜色
        upperList = view.findViewById(R.id.color_list);
        upperList.setVisibility(View.VISIBLE);
        adapter = new ColorPickerAdapter(upperList);
        adapter.loadAssets(getContext(), category);
        adapter.setListener(this);
        dragHelper = new MakeupColorPaletteHelper(getActivity(), getViewLifecycleOwner(), adapter);
        // 关键类型选项
        lowerList = view.findViewById(R.id.category_list);
        lowerList.setItemAnimator(null);
        lowerList.setFocusable(false);
        // The same 16dp dimension is used for gaps between items and for the leading and trailing
        // space.
        int itemHorizontalSpace = getContext().getResources().getDimensionPixelSize(R.dimen.m_dp_16);
        SpacingItemDecoration horizontalSpace = new SpacingItemDecoration(itemHorizontalSpace, 0, 0, 0);
        horizontalSpace.setStartSpacing(true, itemHorizontalSpace);
        horizontalSpace.setEndSpacing(true, itemHorizontalSpace);
        lowerList.addItemDecoration(horizontalSpace);


        selectionHelper = new TemplateAdapter<MakeupTemplate>(lowerList);
        // This fragment is the gate, so every tap in the template list goes through shouldSelect
        // first.
        selectionHelper.clickListener = this;

        // Must run last: selectTab uses the tabs, the color adapter and selectionHelper, all
        // created above.
        initState();
    }

    /**
     * On first use, upperItems gets a type-1 default plus the repository's type-1 features, and
     * lowerItems does the same with type 2. After that, if the active tab's key is missing from
     * its list, an item is built for it and appended so the current choice is still shown. The
     * active list is then handed to selectionHelper with that key selected.
     */
    private void refreshList() {
        if (this.upperItems == null || this.lowerItems == null) {
            this.upperItems = new ArrayList<>();
            this.upperItems.add(MakeupTemplate.createDefault(1));
            List<MakeupTemplate> tempList = TemplateRepository.getInstance().getFeatures(category, 1);
            if (tempList != null) {
                this.upperItems.addAll(tempList);
            }

            this.lowerItems = new ArrayList<>();
            this.lowerItems.add(MakeupTemplate.createDefault(2));
            tempList = TemplateRepository.getInstance().getFeatures(category, 2);
            if (tempList != null) {
                this.lowerItems.addAll(tempList);
            }
        }
        if (isUpperSelected()) {
            if (!MakeupConfigLoader.containsFeatureKey(this.upperItems, upperKey)) {
                MakeupTemplate currTemplate = MakeupResources.createItem(upperKey, "eyeline_upper", 1);
                if (currTemplate != null) {
                    upperItems.add(currTemplate);
                }
            }

            selectionHelper.setItemsWithKey(upperItems, upperKey, true);
        } else {
            if (!MakeupConfigLoader.containsFeatureKey(this.lowerItems, lowerKey)) {
                MakeupTemplate currTemplate = MakeupResources.createItem(lowerKey, "eyeline_lower", 2);
                if (currTemplate != null) {
                    lowerItems.add(currTemplate);
                }
            }

            selectionHelper.setItemsWithKey(lowerItems, lowerKey, true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDLTransactionFinish(DownloadResult result) {
        // Only results whose key is in this fragment's cache are handled. Removing the entry means
        // a second result for the same key is ignored.
        if (cache != null && result != null && !TextUtils.isEmpty(result.key) && cache.containsKey(result.key)) {
            MakeupTemplate template = cache.remove(result.key);
            if (!result.success) {
                // Both branches post tint value 2, ending the state that shouldSelect set with
                // value 1 when the preparation began.
                viewModel.tintData.setValue(new ValueHolder<>(2));
                ToastUtils.show(R.string.hint_download_failed);
            } else {
                // 更新推荐颜色
                TemplateRepository.applyRecommendColors(template,
                        TemplateRepository.toTypeCode(category, template.templateType), template.templateType);
                selectionHelper.updateSelection(template.key);
                applyItem(template);
                viewModel.tintData.setValue(new ValueHolder<>(2));
            }
        }
    }

    @Override
    public boolean shouldSelect(ValueHolder<MakeupTemplate> item) {
        if (item.objectValue.pro && !SubscriptionPrefs.INSTANCE.isSubscribing(getContext())) {
            SubscribeRouter.launchSubscribe(getActivity(), FeatureCodes.nameForKey(category), null);
            return false;
        }

        if (!TemplateRepository.isTemplateMatch(category, item.objectValue.key, item.objectValue.templateType)) {
            register();
            boolean result = TemplateRepository.prepareFeatureFiles(cache, item.objectValue, category, item.objectValue.templateType, true);
            if (result) {
                viewModel.tintData.setValue(new ValueHolder<>(1));
            }
            return false;
        } else {
            applyItem(item.objectValue);
        }
        return true;
    }

    @Override
    public void onColorSelected(ValueSelector selector, int index) {
        // The position is stored for whichever tab is active, so switching tabs later restores it
        // through adapter.ensureItem.
        if (isUpperSelected()) {
            upperPosition = selector.currentValue();
        } else {
            lowerPosition = selector.currentValue();
        }

        // 改变妆容
        viewModel.paramData.setValue(FeatureEntry.ofSelector(new ValueSelector(selector.currentValue(), isUpperSelected()), category));
    }

    @Override
    public boolean isUpperSelected() {
        return upperTab.isSelected();
    }

    private void applyItem(MakeupTemplate item) {
        // templateType 1 counts as upper; any other type updates the lower key.
        if (1 == item.templateType) {
            upperKey = item.key;
        } else {
            lowerKey = item.key;
        }
        // The original template hides the color list.
        upperList.setVisibility(item.isOriginal() ? View.GONE : View.VISIBLE);
        // Posts the look together with the active tab's current color value from getCurrentState.
        viewModel.paramData.setValue(FeatureEntry.ofLookSelector(item, getCurrentState(), category));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feature_upper_tab:
                selectTab(true);
                break;
            case R.id.feature_lower_tab:
                selectTab(false);
                break;
            case R.id.btn_reset_none:
                viewModel.paramData.setValue(FeatureEntry.ofNone(category));
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (subscriptionObserver != null) {
            LiveEventBus.getProState().removeObserver(subscriptionObserver);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.feature_linner, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Uses the stored position unless LayoutConstants marks it as a special mask. In that case the
     * selected template's own selector value is used, if that template and its selector exist.
     */
    private int getSelectedValue(boolean upper) {
        int result = upper ? upperPosition : lowerPosition;
        if (LayoutConstants.isSpecialMask(result)) {
            MakeupTemplate item = findItem(upper);
            if (null != item && null != item.selector) {
                result = item.selector.currentValue();
            }
        }
        return result;
    }


    /**
     * Linear search of the tab's list by key; null before refreshList has built the lists or when
     * the key is empty.
     */
    private MakeupTemplate findItem(boolean upper) {
        List<MakeupTemplate> items = upper ? upperItems : lowerItems;
        String selected = upper ? upperKey : lowerKey;
        if (items == null || TextUtils.isEmpty(selected)) {
            return null;
        }
        for (MakeupTemplate item : items) {
            if (selected.equals(item.key)) {
                return item;
            }
        }
        return null;
    }

    public ValueSelector getCurrentState() {
        return new ValueSelector(getSelectedValue(isUpperSelected()));
    }

    /**
     * The tabs' selected state must be set before refreshList, which picks the list through
     * isUpperSelected.
     */
    public void selectTab(boolean isUpper) {
        // Selected state is set first, because refreshList and isUpperSelected read it from
        // upperTab.
        if (isUpper) {
            upperTab.setSelected(true);
            upperTab.setImageResource(R.drawable.im_super_up_active);
            lowerTab.setSelected(false);
            lowerTab.setImageResource(R.drawable.im_super_low_inactive);
            // The one color list is shown or hidden by whether the chosen tab's key is the none
            // value, and moved to that tab's stored position.
            upperList.setVisibility(MakeupConfigLoader.isNoneValue(upperKey) ? View.GONE : View.VISIBLE);
            adapter.ensureItem(upperPosition, true);
        } else {
            upperTab.setSelected(false);
            upperTab.setImageResource(R.drawable.im_super_up_inactive);
            lowerTab.setSelected(true);
            lowerTab.setImageResource(R.drawable.im_super_low_active);
            upperList.setVisibility(MakeupConfigLoader.isNoneValue(lowerKey) ? View.GONE : View.VISIBLE);
            adapter.ensureItem(lowerPosition, true);
        }
        refreshList();
        // Runs after refreshList, so this post follows the list update on every tab change,
        // including those from initState and onSelectionChanged.
        viewModel.paramData.setValue(FeatureEntry.ofFour(category));
    }
}
