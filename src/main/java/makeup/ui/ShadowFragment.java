/*
 * Runs an eyeshadow panel with upper and lower template tabs, up to four colour swatches per
 * template, and a shade picker. Every choice is published as a FeatureEntry on the paramData of
 * the shared FeatureViewModel. Entries from paramSecondData resync the selected upper and lower
 * templates. A true value on enabledData drops both lists and both selections, so they are rebuilt
 * with the "none" items as defaults. A tapped template that fails isTemplateMatch is handed to
 * prepareFeatureFiles with the inherited cache, and a DownloadResult delivered on the main thread
 * then completes the selection. Which of selectedUpper and selectedLower currentTemplate returns
 * depends only on the upper tab's selected state, and nearly every method reads currentTemplate.
 */
package makeup.ui;

import app.template.MakeupResources;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.hjq.toast.ToastUtils;
import com.jalsario.video.R;
import com.jalsario.video.widget.MaskImageView;
import com.jalsario.video.widget.recyclerView.SmoothRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

import app.common2.SubscribeRouter;
import app.common2.LiveEventBus;
import app.common2.SubscriptionPrefs;

import app.makeup4.MakeupColorPaletteHelper;
import app.makeup4.MakeupConfigLoader;
import app.makeup4.TemplateRepository;

import app.frame.data.FeatureEntry;
import app.frame.data.FeatureViewModel;
import app.frame.data.MakeupTemplate;
import app.frame.data.ValueSelector;

import decoration.SpacingItemDecoration;
import app.render.MaskLoader;
import app.result.ValueHolder;
import com.jalsario.video.feature.route.FeatureCodes;

import events.DownloadResult;

public class ShadowFragment extends BaseFragment<MakeupTemplate> implements View.OnClickListener, ColorPickerAdapter.ColorSelectListener, TemplateAdapter.SelectionGate<MakeupTemplate> {
    FeatureViewModel viewModel;
    /**
     * The observer is kept in a field so that setupViews and onDestroy can remove exactly this
     * instance from the observeForever registration.
     */
    Observer<Boolean> eventObserver;
    RelativeLayout colorPanel;
    ColorPickerAdapter shadeSelector;
    SmoothRecyclerView shadeList;
    SmoothRecyclerView templateList;
    TemplateAdapter<MakeupTemplate> templateAdapter;
    AppCompatImageView upperTab;
    AppCompatImageView lowerTab;
    List<MakeupTemplate> upperTemplates;
    List<MakeupTemplate> lowerTemplates;
    /**
     * These hold the current template per side. They may be null before the first refreshTemplates
     * and after a reset.
     */
    MakeupTemplate selectedUpper;
    MakeupTemplate selectedLower;
    /**
     * This holds the four swatches: position i holds colour index i + 1, and position i is also
     * the index into the current template's selector values.
     */
    LinearLayout colorButtons;
    MaskImageView swatchOne;
    MaskImageView swatchTwo;
    MaskImageView swatchThree;
    MaskImageView swatchFour;
    MakeupColorPaletteHelper panelController;

    public ShadowFragment() {
        this.category = "Shadow";
    }

    /**
     * Colour index equals position plus one. swatchOne starts selected so that findSelectedSwatch
     * has a swatch to return before any tap.
     */
    private void bindSwatches(View root) {
        this.swatchOne = root.findViewById(R.id.mask_id1);
        this.swatchOne.setOnClickListener(this);
        this.swatchOne.setColorIndex(1);
        this.swatchOne.setSelected(true);

        this.swatchTwo = root.findViewById(R.id.mask_id2);
        this.swatchTwo.setOnClickListener(this);
        this.swatchTwo.setColorIndex(2);

        this.swatchThree = root.findViewById(R.id.mask_id3);
        this.swatchThree.setOnClickListener(this);
        this.swatchThree.setColorIndex(3);

        this.swatchFour = root.findViewById(R.id.mask_id4);
        this.swatchFour.setOnClickListener(this);
        this.swatchFour.setColorIndex(4);
    }


    private static void onProStateChanged(Boolean enabled) {
        // only unboxes the value
        enabled.booleanValue();
    }

    /**
     * Entries for other categories, or without lookInfo, are ignored. A template arriving without
     * colour values gets its colour file loaded from the upper folder for type 1 and from the
     * lower folder otherwise, before the swatches read it.
     */
    private void onSelectionChanged(FeatureEntry entry) {
        if (entry == null || entry.lookInfo == null || !this.category.equals(entry.key)) {
            return;
        }
        MakeupTemplate lookInfo = entry.lookInfo;
        if (lookInfo != null && lookInfo.selector == null) {
            MakeupConfigLoader.loadColorFile(entry.lookInfo, entry.lookInfo.templateType == 1 ? "eyeshadow_upper" : "eyeshadow_lower");
        }
        // As in the glitter panel, the changed side comes from lookInfo and the other side from
        // parent.lookInfo, and the tab of the changed side is shown.
        if (entry.lookInfo.isUpper()) {
            this.selectedUpper = entry.lookInfo;
            this.selectedLower = entry.parent.lookInfo;
            setTabMode(true);
            return;
        }
        this.selectedLower = entry.lookInfo;
        this.selectedUpper = entry.parent.lookInfo;
        setTabMode(false);
    }

    /**
     * Only a true value resets. After clearing, hasLoadedTemplates reports false, so the next
     * refreshTemplates rebuilds both lists and the null selections fall back to the "none" items.
     */
    private void onResetRequested(Boolean isDefault) {
        if (isDefault) {
            List<MakeupTemplate> upper = this.upperTemplates;
            if (upper != null) {
                upper.clear();
                this.upperTemplates = null;
            }
            this.selectedUpper = null;
            List<MakeupTemplate> lower = this.lowerTemplates;
            if (lower != null) {
                lower.clear();
                this.lowerTemplates = null;
            }
            this.selectedLower = null;
        }
    }

    public static ShadowFragment newInstance() {
        return new ShadowFragment();
    }

    /**
     * Only the first selected swatch within the template's value count is changed. For example, if
     * the third swatch (position 2) is selected, it is repainted with the new colour, the selector
     * index becomes 2, and the colour is stored for position 2.
     */
    private void applyColorToSelected(int colorIndex) {
        for (int i = 0; i < this.colorButtons.getChildCount() && i < currentTemplate().valueCount(); i++) {
            MaskImageView maskImageView = (MaskImageView) this.colorButtons.getChildAt(i);
            if (maskImageView.isSelected()) {
                MaskLoader.loadMaskWithMode(getContext(), maskImageView, this.category, colorIndex, true);
                currentTemplate().selector.setIndex(i);
                currentTemplate().selector.setValueAt(colorIndex, i);
                return;
            }
        }
    }

    private void refreshTemplates() {
        // The lists are rebuilt when either is missing or empty. Each starts with its "none" item
        // followed by the repository features, and only the upper "none" item gets selector.flag
        // set.
        if (!hasLoadedTemplates()) {
            // each list starts with its "none" entry
            this.upperTemplates = new ArrayList();
            MakeupTemplate upperNone = MakeupTemplate.ofType(1);
            upperNone.selector.flag = true;
            // A selection that survived, for example one received from paramSecondData before the
            // first build, is kept. Only a null selection falls back to "none".
            if (this.selectedUpper == null) {
                this.selectedUpper = upperNone;
            }
            this.upperTemplates.add(upperNone);
            List<MakeupTemplate> upperFeatures = TemplateRepository.getInstance().getFeatures(this.category, 1);
            if (upperFeatures != null) {
                this.upperTemplates.addAll(upperFeatures);
            }
            this.lowerTemplates = new ArrayList();
            MakeupTemplate lowerNone = MakeupTemplate.ofType(2);
            if (this.selectedLower == null) {
                this.selectedLower = lowerNone;
            }
            this.lowerTemplates.add(lowerNone);
            List<MakeupTemplate> lowerFeatures = TemplateRepository.getInstance().getFeatures(this.category, 2);
            if (lowerFeatures != null) {
                this.lowerTemplates.addAll(lowerFeatures);
            }
        }
        // Only the active side is checked. A selected key absent from its list is created from
        // resources with its colour file loaded and appended before the adapter is filled, so the
        // highlight has an item to land on.
        if (isUpperSelected()) {
            if (!MakeupConfigLoader.containsFeatureKey(this.upperTemplates, this.selectedUpper.key)) {
                MakeupTemplate upperSelected = MakeupResources.createItem(this.selectedUpper.key, "eyeshadow_upper", 1);
                if (upperSelected != null) {
                    MakeupConfigLoader.loadColorFile(upperSelected, "eyeshadow_upper");
                    upperSelected.selector.flag = true;
                    this.upperTemplates.add(upperSelected);
                }
            }
            this.templateAdapter.setItemsWithKey(this.upperTemplates, this.selectedUpper.key, true);
            return;
        }
        if (!MakeupConfigLoader.containsFeatureKey(this.lowerTemplates, this.selectedLower.key)) {
            MakeupTemplate lowerSelected = MakeupResources.createItem(this.selectedLower.key, "eyeshadow_lower", 2);
            if (lowerSelected != null) {
                MakeupConfigLoader.loadColorFile(lowerSelected, "eyeshadow_lower");
                this.lowerTemplates.add(lowerSelected);
            }
        }
        this.templateAdapter.setItemsWithKey(this.lowerTemplates, this.selectedLower.key, true);
    }

    private void initState() {
        setTabMode(true);
    }

    /**
     * Records the template for its own side and fills in recommended colours if it has no values.
     * The order matters: refreshPanel must run before the selector index is set, because
     * selectedColorIndex reads the swatch selection that refreshPanel updates. The entry carries
     * the template and its selector.
     */
    private void selectTemplate(MakeupTemplate info) {
        if (1 == info.templateType) {
            this.selectedUpper = info;
        } else {
            this.selectedLower = info;
        }
        if (info.selector == null) {
            TemplateRepository.applyRecommendColors(info, TemplateRepository.toTypeCode(this.category, info.templateType), info.templateType);
        }
        refreshPanel();
        if (info.selector != null) {
            info.selector.setIndex(selectedColorIndex());
        }
        FeatureEntry entry = FeatureEntry.ofLookSelector(info, info.selector, this.category);
        this.viewModel.paramData.setValue(entry);
    }

    private void updateSwatches(int selectIndex) {
        // The panel is hidden when the template has no values or selectIndex falls outside 1 to
        // valueCount. For example, with 2 values a selectIndex of 3 hides it. This method never
        // shows the panel; refreshPanel does that.
        if (currentTemplate().valueCount() <= 0 || selectIndex <= 0 || selectIndex > currentTemplate().valueCount()) {
            this.colorPanel.setVisibility(View.GONE);
            return;
        }
        for (int i = 0; i < this.colorButtons.getChildCount(); i++) {
            MaskImageView imageView = (MaskImageView) this.colorButtons.getChildAt(i);
            // Swatches beyond the template's value count are hidden. The swatch with the requested
            // colour index becomes selected and is painted with the selector's current value after
            // the index moves to its position, and the rest are painted from values[i] and
            // deselected.
            if (i >= currentTemplate().valueCount()) {
                imageView.setVisibility(View.GONE);
            } else if (imageView.getColorIndex() == selectIndex) {
                currentTemplate().selector.setIndex(i);
                MaskLoader.loadMaskWithMode(getContext(), imageView, this.category, currentTemplate().selector.currentValue(), true);
                imageView.setVisibility(View.VISIBLE);
                imageView.setSelected(true);
            } else {
                MaskLoader.loadMaskWithMode(getContext(), imageView, this.category, currentTemplate().selector.values[i], true);
                imageView.setVisibility(View.VISIBLE);
                imageView.setSelected(false);
            }
        }
    }

    private boolean hasLoadedTemplates() {
        List<MakeupTemplate> list = this.upperTemplates;
        // The method needs both lists non-null and non-empty. A reset through onResetRequested
        // makes it false again.
        return list != null && !list.isEmpty() && this.lowerTemplates != null && !this.lowerTemplates.isEmpty();
    }

    private void refreshPanel() {
        // A "none" template hides the whole colour panel.
        if (MakeupConfigLoader.isNoneValue(currentTemplate().key)) {
            this.colorPanel.setVisibility(View.GONE);
            return;
        }
        // The panel is made visible before findSelectedSwatch runs, because its swatchOne fallback
        // applies only while the panel is visible, and that keeps target non-null here. The shade
        // picker then moves to the selected swatch's foreground colour.
        this.colorPanel.setVisibility(View.VISIBLE);
        MaskImageView target = findSelectedSwatch();
        updateSwatches(target.getColorIndex());
        this.shadeSelector.ensureItem(target.getForeColor(), true);
    }

    /**
     * Returns the first selected swatch among the first valueCount positions. Otherwise it returns
     * swatchOne while the panel is visible, or null. For example, with 2 values and only the third
     * swatch selected, it returns swatchOne when the panel is visible.
     */
    private MaskImageView findSelectedSwatch() {
        for (int i = 0; i < this.colorButtons.getChildCount() && i < currentTemplate().valueCount(); i++) {
            MaskImageView swatch = (MaskImageView) this.colorButtons.getChildAt(i);
            if (swatch.isSelected()) {
                return swatch;
            }
        }
        if (this.colorPanel.getVisibility() == View.VISIBLE) {
            return this.swatchOne;
        }
        return null;
    }

    /**
     * observeForever is not bound to any lifecycle, so onDestroy has to remove it. The view model
     * is scoped to the activity and shared with the other panels, and these observers live as
     * long as the fragment's view.
     */
    private void setupViews(View root) {
        // Removing any earlier observer first keeps a recreated view from leaving a second
        // forever-registration behind.
        if (this.eventObserver != null) {
            LiveEventBus.getProState().removeObserver(this.eventObserver);
        }
        this.eventObserver = enabled -> onProStateChanged(enabled);
        LiveEventBus.getProState().observeForever(this.eventObserver);
        this.viewModel = new ViewModelProvider(getActivity(), new ViewModelProvider.NewInstanceFactory()).get(FeatureViewModel.class);
        this.viewModel.paramSecondData.observe(getViewLifecycleOwner(), entry -> onSelectionChanged(entry));
        this.viewModel.enabledData.observe(getViewLifecycleOwner(), isDefault -> onResetRequested(isDefault));
        View toolbar = root.findViewById(R.id.sub_panel_id);
        toolbar.findViewById(R.id.iv_toolbar_back).setOnClickListener(this);
        AppCompatTextView title = toolbar.findViewById(R.id.tv_toolbar_title);
        title.setText(R.string.eyeshadow);
        title.setSelected(false);
        this.upperTab = root.findViewById(R.id.btn_on);
        this.upperTab.setOnClickListener(this);
        this.lowerTab = root.findViewById(R.id.btn_down);
        this.lowerTab.setOnClickListener(this);
        this.colorPanel = root.findViewById(R.id.makeUp_panel_id);
        this.shadeList = this.colorPanel.findViewById(R.id.mcs_colors);
        this.shadeSelector = new ColorPickerAdapter(this.shadeList);
        // Shades load once here, because the category stays "Shadow" for the life of the fragment.
        this.shadeSelector.loadAssets(getContext(), this.category);
        this.shadeSelector.setListener(this);
        this.panelController = new MakeupColorPaletteHelper(getActivity(), getViewLifecycleOwner(), this.shadeSelector);
        this.colorButtons = root.findViewById(R.id.ll_makeup);
        // Swatches are bound before initState, because setTabMode reaches refreshPanel and the
        // swatch fields.
        bindSwatches(this.colorButtons);
        this.templateList = root.findViewById(R.id.rv_filter_second);
        this.templateList.setItemAnimator(null);
        this.templateList.setFocusable(false);
        int inset = getContext().getResources().getDimensionPixelSize(R.dimen._10d);
        SpacingItemDecoration spacing = new SpacingItemDecoration(inset, 0, 0, 0);
        spacing.setStartSpacing(true, inset);
        spacing.setEndSpacing(true, inset);
        this.templateList.addItemDecoration(spacing);
        this.templateAdapter = new TemplateAdapter<>(this.templateList);
        this.templateAdapter.clickListener = this;
        initState();
    }

    /**
     * The tab state is set first because refreshTemplates, refreshPanel and currentTemplate all
     * read it through isUpperSelected.
     */
    public void setTabMode(boolean upper) {
        if (upper) {
            this.upperTab.setSelected(true);
            this.upperTab.setImageResource(R.drawable.color_make_screen_filter_top_s);
            this.lowerTab.setSelected(false);
            this.lowerTab.setImageResource(R.drawable.color_make_screen_filter_down_s);
        } else {
            this.upperTab.setSelected(false);
            this.upperTab.setImageResource(R.drawable.color_make_screen_filter_top_n);
            this.lowerTab.setSelected(true);
            this.lowerTab.setImageResource(R.drawable.color_make_screen_filter_down_n);
        }
        refreshTemplates();
        refreshPanel();
        // The entry is built after both refreshes, so it carries the rebuilt current template and
        // its selector.
        FeatureEntry entry = FeatureEntry.ofFour(this.category);
        entry.lookInfo = currentTemplate();
        entry.selector = currentTemplate().selector;
        this.viewModel.paramData.setValue(entry);
    }

    @Override
    public boolean shouldSelect(ValueHolder<MakeupTemplate> value) {
        // There are three outcomes. A pro item for a non-subscriber opens the subscribe screen. A
        // template that fails isTemplateMatch starts preparation and returns false either way. A
        // matching template is selected at once and returns true.
        if (value.objectValue.pro && !SubscriptionPrefs.INSTANCE.isSubscribing(getContext())) {
            SubscribeRouter.launchSubscribe(getActivity(), FeatureCodes.nameForKey(this.category), null);
            return false;
        } else if (!TemplateRepository.isTemplateMatch(this.category, value.objectValue.key, value.objectValue.templateType)) {
            // register() is called before prepareFeatureFiles stores the template in the inherited
            // cache, where onDLTransactionFinish later looks it up by key.
            register();
            if (TemplateRepository.prepareFeatureFiles(this.cache, value.objectValue, this.category, value.objectValue.templateType, true)) {
                // tintData is set to 1 only when preparation reports true. onDLTransactionFinish
                // sets it to 2 on both success and failure.
                this.viewModel.tintData.setValue(new ValueHolder<>(1));
                return false;
            }
            return false;
        } else {
            selectTemplate(value.objectValue);
            return true;
        }
    }

    @Override
    public void onColorSelected(ValueSelector selector, int position) {
        // A null current template, possible before the lists are built or after a reset, is
        // ignored.
        if (currentTemplate() == null) {
            return;
        }
        // The colour lands on the selected swatch before the entry is built, so the published
        // selector already holds it.
        applyColorToSelected(selector.currentValue());
        FeatureEntry entry = FeatureEntry.ofSelector(currentTemplate().selector, this.category);
        entry.lookInfo = currentTemplate();
        this.viewModel.paramData.setValue(entry);
    }

    @Override
    public boolean isUpperSelected() {
        return this.upperTab.isSelected();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_on:
                setTabMode(true);
                return;
            case R.id.btn_down:
                setTabMode(false);
                return;
            case R.id.iv_toolbar_back:
                this.viewModel.paramData.setValue(FeatureEntry.ofNone(this.category));
                return;
            case R.id.mask_id1:
            case R.id.mask_id2:
            case R.id.mask_id3:
            case R.id.mask_id4:
                // The tapped swatch's colour index drives updateSwatches. refreshPanel then reruns
                // it with the now-selected swatch and moves the shade picker to match, and the
                // entry is published the same way setTabMode publishes it.
                MaskImageView maskImageView = (MaskImageView) v;
                updateSwatches(maskImageView.getColorIndex());
                refreshPanel();
                FeatureEntry entry = FeatureEntry.ofFour(this.category);
                entry.lookInfo = currentTemplate();
                entry.selector = currentTemplate().selector;
                this.viewModel.paramData.setValue(entry);
                return;
            default:
                return;
        }
    }

    @Override // androidx.fragment.app.Fragment
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.af_makeup_three, container, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDLTransactionFinish(DownloadResult result) {
        // Results whose key is not in the cache are ignored, such as downloads this instance never
        // started or ones already handled.
        if (this.cache == null || result == null || TextUtils.isEmpty(result.key) || !this.cache.containsKey(result.key)) {
            return;
        }
        // Removing the entry first means a repeated result for the same key is ignored.
        MakeupTemplate template = this.cache.remove(result.key);
        if (!result.success) { // fail
            this.viewModel.tintData.setValue(new ValueHolder<>(2));
            ToastUtils.show(R.string.download_failed);
            return;
        }
        // On success the template gets recommended colours, the adapter highlights its key, and
        // selectTemplate publishes it.
        TemplateRepository.applyRecommendColors(template, TemplateRepository.toTypeCode(this.category, template.templateType), template.templateType);
        this.templateAdapter.updateSelection(template.key);
        selectTemplate(template);
        this.viewModel.tintData.setValue(new ValueHolder<>(2));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the observeForever call in setupViews.
        if (this.eventObserver != null) {
            LiveEventBus.getProState().removeObserver(this.eventObserver);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        setUserVisibleHint(!hidden);
        // Showing the panel again after a reset rebuilds the lists through initState, which also
        // opens the upper tab.
        if (!hidden && !hasLoadedTemplates()) {
            initState();
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
    }

    public MakeupTemplate findOrLoadTemplate(String key, boolean upper) {
        // An empty or null key returns null. The method expects the list for the requested side to
        // be built, and after a reset both lists are null.
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        List<MakeupTemplate> templates = upper ? this.upperTemplates : this.lowerTemplates;
        for (MakeupTemplate template : templates) {
            if (template.key.equals(key)) {
                // A colour file is loaded lazily, only for a found template that still has no
                // values.
                if (template.selector == null) {
                    MakeupConfigLoader.loadColorFile(template, upper ? "eyeshadow_upper" : "eyeshadow_lower");
                }
                return template;
            }
        }
        // An absent key is created from resources, given its colour file and appended. As in
        // refreshTemplates, only upper items get selector.flag set. A null result from createItem
        // returns null.
        if (upper) {
            MakeupTemplate created = MakeupResources.createItem(key, "eyeshadow_upper", 1);
            if (created != null) {
                MakeupConfigLoader.loadColorFile(created, "eyeshadow_upper");
                created.selector.flag = true;
                this.upperTemplates.add(created);
                return created;
            }
            return null;
        }
        MakeupTemplate created = MakeupResources.createItem(key, "eyeshadow_lower", 2);
        if (created != null) {
            MakeupConfigLoader.loadColorFile(created, "eyeshadow_lower");
            this.lowerTemplates.add(created);
            return created;
        }
        return null;
    }

    public int selectedColorIndex() {
        MaskImageView swatch = findSelectedSwatch();
        if (swatch == null) {
            return 0;
        }
        // Converts the swatch's 1-based colour index to a 0-based selector position. For example,
        // the third swatch gives 2. No swatch gives 0, the same as swatchOne.
        return swatch.getColorIndex() - 1;
    }

    public MakeupTemplate currentTemplate() {
        // The upper tab's selected state decides the side, so the result can be null before the
        // lists are built or after a reset.
        return isUpperSelected() ? this.selectedUpper : this.selectedLower;
    }
}
