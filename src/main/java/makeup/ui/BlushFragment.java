/*
 * Shows the blush panel: a list of blush templates, up to four color swatches for the chosen
 * template, and a palette that recolors the selected swatch. Choices go out as FeatureEntry values
 * on the activity-scoped FeatureViewModel's paramData. paramSecondData pushes an outside choice
 * back in, and enabledData drops the list. The selected flag on the swatch views records the
 * active color slot, while currentTemplate.selector holds the slot index and colors. bindViews,
 * called from onViewCreated, assigns every view and adapter and ends with the first initState, so
 * it must run first. A template whose files are missing is selected later, by
 * onDLTransactionFinish.
 */
package makeup.ui;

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
import app.render.MaskLoader;
import app.result.ValueHolder;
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
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.hjq.toast.ToastUtils;
import com.jalsario.video.R;
import com.jalsario.video.feature.route.FeatureCodes;
import com.jalsario.video.widget.MaskImageView;
import com.jalsario.video.widget.recyclerView.SmoothRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import decoration.SpacingItemDecoration;
import org.greenrobot.eventbus.Subscribe;
import events.DownloadResult;

public class BlushFragment extends BaseFragment<MakeupTemplate> implements View.OnClickListener, ColorPickerAdapter.ColorSelectListener, TemplateAdapter.SelectionGate<MakeupTemplate> {
    public BlushFragment() {
        // category keys every lookup here: entries from paramSecondData are ignored unless their
        // key equals it, and it is passed to MaskLoader, the repositories and the adapters.
        category = "Blush";
    }

    public static BlushFragment newInstance() {
        return new BlushFragment();
    }

    FeatureViewModel viewModel;
    SmoothRecyclerView templateRecycler;
    TemplateAdapter templateAdapter;
    SmoothRecyclerView colorRecycler;

    /**
     * Null or empty means not loaded. Once loadTemplates builds it, the first item is the none
     * template from MakeupTemplate.create(0), followed by this category's plain looks.
     */
    List<MakeupTemplate> templates;

    /**
     * Template whose colors the swatches show. Several methods use it without a null check, so it
     * must first be set by loadTemplates or by an incoming entry.
     */
    MakeupTemplate currentTemplate;
    LinearLayout swatchContainer;
    MaskImageView swatchOne;
    MaskImageView swatchTwo;
    MaskImageView swatchThree;
    MaskImageView swatchFour;
    ColorPickerAdapter colorAdapter;
    RelativeLayout colorPanel;
    MakeupColorPaletteHelper colorPickListener;

    /**
     * Applies a look chosen elsewhere, but only for this category, and entry.lookInfo must be
     * non-null. A template that arrives without a selector gets its color file loaded first,
     * because the next steps read the selector.
     */
    private void onBlushSelected(FeatureEntry entry) {
        if (entry == null || !category.equals(entry.key))
            return;

        currentTemplate = entry.lookInfo;
        if (currentTemplate.selector == null) {
            MakeupConfigLoader.loadColorFile(currentTemplate, "blush");
        }
        // Swatch color indexes start at 1 and selector indexes at 0, so a selector at index 2
        // selects the swatch with color index 3.
        selectColorIndex(1 + currentTemplate.selector.currentIndex());
        initState();
    }

    /**
     * On true, empties and drops both the list and the current template. hasTemplates then turns
     * false, and the next onHiddenChanged(false) rebuilds everything through initState.
     */
    private void onTemplatesCleared(Boolean reset) {
        if (reset) {
            if (templates != null) {
                templates.clear();
                templates = null;
            }
            currentTemplate = null;
        }
    }

    /**
     * Recolors only the first selected swatch among those the template has values for, and writes
     * the color into that slot of the selector. If no such swatch is selected, nothing changes.
     */
    private void applyColor(int color) {
        for (int i = 0; i < swatchContainer.getChildCount() && i < currentTemplate.valueCount(); i++) {
            MaskImageView swatch = (MaskImageView) swatchContainer.getChildAt(i);
            if (swatch.isSelected()) {
                MaskLoader.loadMaskWithMode(getContext(), swatch, category, color, true);
                currentTemplate.selector.setIndex(i);
                currentTemplate.selector.setValueAt(color, i);
                break;
            }
        }
    }

    /**
     * The list is built only when missing or empty, so an existing list survives later calls. An
     * unknown current key gets a created item, which is appended only if creation succeeded and
     * the item had no selector yet. The adapter then receives the list with currentTemplate's key
     * marked.
     */
    private void loadTemplates() {
        if (!hasTemplates()) {
            templates = new ArrayList<>();
            MakeupTemplate none = MakeupTemplate.create(0);
            // On the first build the none item becomes current, so the key lookup below never
            // meets a null template.
            if (currentTemplate == null) {
                currentTemplate = none;
            }

            templates.add(none);
            List<MakeupTemplate> plainLooks = TemplateRepository.getInstance().getFeatures(category, 0);
            if (plainLooks != null) {
                templates.addAll(plainLooks);
            }
        }

        if (!MakeupConfigLoader.containsFeatureKey(templates, currentTemplate.key)) {
            MakeupTemplate custom = MakeupResources.createItem(currentTemplate.key, "blush", 0);
            if (custom != null && custom.selector == null) {
                MakeupConfigLoader.loadColorFile(custom, "blush");
                templates.add(custom);
            }
        }
        templateAdapter.setItemsWithKey(templates, currentTemplate.key, true);
    }

    /**
     * The list goes first because loadTemplates may set currentTemplate, which updateColorPanel
     * reads.
     */
    private void initState() {
        loadTemplates();
        updateColorPanel();
    }

    /**
     * updateColorPanel runs before setIndex so the swatch selection is checked against the new
     * template's value count. getSelectedColorIndex then turns the 1-based swatch index into a
     * 0-based slot.
     */
    private void selectTemplate(MakeupTemplate template) {
        currentTemplate = template;
        updateColorPanel();
        currentTemplate.selector.setIndex(getSelectedColorIndex());
        viewModel.paramData.setValue(FeatureEntry.ofLookSelector(currentTemplate, currentTemplate.selector, category));
    }

    /**
     * colorIndex is valid from 1 to valueCount. Anything else, or a template with no values, hides
     * the whole color panel and leaves the swatches untouched. With two values and colorIndex 2,
     * the child holding color index 2 becomes selected, the other child among the first two is
     * shown unselected, and children three and four are hidden. Hidden swatches keep their
     * selected flag, which is why the swatch searches stop at valueCount.
     */
    private void selectColorIndex(int colorIndex) {
        if (currentTemplate.valueCount() <= 0 || colorIndex <= 0 || colorIndex > currentTemplate.valueCount()) {
            colorPanel.setVisibility(View.GONE);
            return;
        }
        for (int i = 0; i < swatchContainer.getChildCount(); i++) {
            MaskImageView swatch = (MaskImageView) swatchContainer.getChildAt(i);
            if (i >= currentTemplate.valueCount()) {
                swatch.setVisibility(View.GONE);
            } else if (swatch.getColorIndex() == colorIndex) {
                currentTemplate.selector.setIndex(i);
                MaskLoader.loadMaskWithMode(getContext(), swatch, category, currentTemplate.selector.currentValue(), true);
                swatch.setVisibility(View.VISIBLE);
                swatch.setSelected(true);
            } else {
                MaskLoader.loadMaskWithMode(getContext(), swatch, category, currentTemplate.selector.values[i], true);
                swatch.setVisibility(View.VISIBLE);
                swatch.setSelected(false);
            }
        }
    }

    /**
     * Kept so onDestroy can remove it, since an observeForever registration is not tied to any
     * lifecycle.
     */
    Observer<Boolean> proObserver;

    private boolean hasTemplates() {
        return null != templates && !templates.isEmpty();
    }

    /**
     * The panel is made visible before findSelectedSwatch, so when no swatch is selected the
     * fallback returns swatchOne instead of null. The palette then gets that swatch's color, added
     * if absent, and selected, keeping palette and swatch in step.
     */
    private void updateColorPanel() {
        if (MakeupConfigLoader.isNoneValue(currentTemplate.key)) {
            colorPanel.setVisibility(View.GONE);
        } else {
            colorPanel.setVisibility(View.VISIBLE);
            MaskImageView selected = findSelectedSwatch();
            selectColorIndex(selected.getColorIndex());
            colorAdapter.ensureItem(selected.getForeColor(), true);
        }
    }

    /**
     * With no selected swatch in range, the result is swatchOne if the panel is visible and null
     * otherwise. getSelectedColorIndex maps null to 0.
     */
    private MaskImageView findSelectedSwatch() {
        for (int i = 0; i < swatchContainer.getChildCount() && i < currentTemplate.valueCount(); i++) {
            MaskImageView swatch = (MaskImageView) swatchContainer.getChildAt(i);
            if (swatch.isSelected()) {
                return swatch;
            }
        }

        if (colorPanel.getVisibility() == View.VISIBLE) {
            return swatchOne;
        } else {
            return null;
        }
    }

    private static void onProStateChanged(Boolean status) {
        // Only unboxes the value; nothing here depends on it
        status.booleanValue();
    }

    /**
     * The view model exists before its observers, and the swatches and templateAdapter exist
     * before initState, which needs both. Because the activity owns the view model, every fragment
     * of that activity using this class shares it.
     */
    private void bindViews(View root) {
        proObserver = BlushFragment::onProStateChanged;
        LiveEventBus.getProState().observeForever(proObserver);

        viewModel = new ViewModelProvider(getActivity(), new ViewModelProvider.NewInstanceFactory()).get(FeatureViewModel.class);
        viewModel.paramSecondData.observe(getViewLifecycleOwner(), this::onBlushSelected);
        viewModel.enabledData.observe(getViewLifecycleOwner(), this::onTemplatesCleared);

        View menuView = root.findViewById(R.id.makeup_top_bar);
        menuView.findViewById(R.id.makeup_top_close).setOnClickListener(this);
        AppCompatTextView nameView = menuView.findViewById(R.id.makeup_card_name);
        nameView.setText(R.string.makeup_blush_title);
        nameView.setSelected(false);
        this.colorPanel = root.findViewById(R.id.makeup_color_panel);
        this.colorRecycler = colorPanel.findViewById(R.id.makeup_color_list);
        this.colorAdapter = new ColorPickerAdapter(colorRecycler);
        this.colorAdapter.loadAssets(getContext(), category);
        this.colorAdapter.setListener(this);
        this.colorPickListener = new MakeupColorPaletteHelper(getActivity(), getViewLifecycleOwner(), colorAdapter);

        this.swatchContainer = root.findViewById(R.id.makeup_swatch_container);
        bindSwatches(swatchContainer);
        templateRecycler = root.findViewById(R.id.makeup_template_list);
        templateRecycler.setItemAnimator(null);
        templateRecycler.setFocusable(false);
        int spacing = getContext().getResources().getDimensionPixelSize(R.dimen.makeup_tattoo_spacing);
        SpacingItemDecoration decoration = new SpacingItemDecoration(spacing, 0, 0, 0);
        decoration.setStartSpacing(true, spacing);
        decoration.setEndSpacing(true, spacing);
        templateRecycler.addItemDecoration(decoration);
        templateAdapter = new TemplateAdapter<>(templateRecycler);
        templateAdapter.clickListener = this;
        initState();
    }

    /**
     * Color indexes are 1-based and swatchOne starts selected, so a fresh panel defaults to the
     * first slot.
     */
    private void bindSwatches(View colorPanel) {
        this.swatchOne = colorPanel.findViewById(R.id.makeup_swatch_1);
        swatchOne.setOnClickListener(this);
        swatchOne.setColorIndex(1);
        swatchOne.setSelected(true);
        this.swatchTwo = colorPanel.findViewById(R.id.makeup_swatch_2);
        swatchTwo.setOnClickListener(this);
        swatchTwo.setColorIndex(2);
        this.swatchThree = colorPanel.findViewById(R.id.makeup_swatch_3);
        swatchThree.setOnClickListener(this);
        swatchThree.setColorIndex(3);
        this.swatchFour = colorPanel.findViewById(R.id.makeup_swatch_4);
        swatchFour.setOnClickListener(this);
        swatchFour.setColorIndex(4);
    }

    /**
     * A pro template without a subscription opens the subscribe screen and is refused. A template
     * whose files do not match yet is passed with cache to prepareFeatureFiles, and tintData gets
     * 1 when that returns true. The click is refused, leaving selection to onDLTransactionFinish.
     * Otherwise the template is applied, and true lets the adapter mark it.
     */
    @Override
    public boolean shouldSelect(ValueHolder<MakeupTemplate> holder) {
        if (holder.objectValue.pro && !SubscriptionPrefs.INSTANCE.isSubscribing(getContext())) {
            SubscribeRouter.launchSubscribe(getActivity(), FeatureCodes.nameForKey(category), null);
            return false;
        }

        if (!TemplateRepository.isTemplateMatch(category, holder.objectValue.key, holder.objectValue.templateType)) {
            register();
            if (TemplateRepository.prepareFeatureFiles(cache, holder.objectValue, category, holder.objectValue.templateType, true))
                viewModel.tintData.setValue(new ValueHolder<>(1));
        } else {
            selectTemplate(holder.objectValue);
            return true;
        }

        return false;
    }

    /**
     * The picked color replaces the selected swatch's slot, then the whole selector is published
     * with the template attached.
     */
    @Override
    public void onColorSelected(ValueSelector colorItem, int position) {
        if (currentTemplate == null) {
            return;
        }
        applyColor(colorItem.currentValue());
        FeatureEntry entry = FeatureEntry.ofSelector(currentTemplate.selector, category);
        entry.lookInfo = currentTemplate;
        viewModel.paramData.setValue(entry);
    }

    /**
     * Close publishes an empty entry for this category. A swatch tap selects its slot, syncs the
     * palette to that swatch's color and publishes the template with its selector.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
            case R.id.makeup_top_close: {
                viewModel.paramData.setValue(FeatureEntry.ofNone(category));
                break;
            }
            case R.id.makeup_swatch_1:
            case R.id.makeup_swatch_2:
            case R.id.makeup_swatch_3:
            case R.id.makeup_swatch_4: {
                selectColorIndex(((MaskImageView) view).getColorIndex());
                updateColorPanel();
                FeatureEntry entry = FeatureEntry.ofFour(category);
                entry.lookInfo = currentTemplate;
                entry.selector = currentTemplate.selector;
                viewModel.paramData.setValue(entry);
                break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.makeup_fragment_blush, container, false);
    }

    /**
     * EventBus delivers this on the main thread. Only results whose key waits in cache are
     * handled, and the entry is removed first, so a repeated result is ignored. Both outcomes set
     * tintData to 2. Success also applies recommended colors, redraws that card and selects the
     * template.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDLTransactionFinish(DownloadResult downloadResult) {
        if (cache != null && downloadResult != null && !TextUtils.isEmpty(downloadResult.key) && cache.containsKey(downloadResult.key)) {
            MakeupTemplate lookInfo = cache.remove(downloadResult.key);
            if (!downloadResult.success) {
                viewModel.tintData.setValue(new ValueHolder<>(2));
                ToastUtils.show(R.string.makeup_download_failed);
            } else {
                TemplateRepository.applyRecommendColors(lookInfo, TemplateRepository.toTypeCode(category, lookInfo.templateType), lookInfo.templateType);
                templateAdapter.refreshItem(lookInfo.key);
                selectTemplate(lookInfo);
                viewModel.tintData.setValue(new ValueHolder<>(2));
            }
        }
    }

    /**
     * Without this removal the bus would keep calling the observer after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (proObserver != null) {
            LiveEventBus.getProState().removeObserver(proObserver);
        }
    }

    /**
     * Rebuilds the list when the panel is shown again after onTemplatesCleared dropped it.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        setUserVisibleHint(!hidden);
        if (!hidden && !hasTemplates()) {
            initState();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    /**
     * An empty key gives null. A listed template gets its colors loaded on first use. An unknown
     * key creates an item, loads its colors and appends it. This needs a built list, and it
     * returns null when creation fails.
     */
    public MakeupTemplate findTemplate(String lookKey) {
        if (TextUtils.isEmpty(lookKey)) {
            return null;
        }

        for (MakeupTemplate value : templates) {
            if (value.key.equals(lookKey)) {
                if (value.selector == null) {
                    MakeupConfigLoader.loadColorFile(value, "blush");
                }
                return value;
            }
        }

        MakeupTemplate item = MakeupResources.createItem(lookKey, "blush", 0);
        if (item != null) {
            MakeupConfigLoader.loadColorFile(item, "blush");
            templates.add(item);
        }
        return item;
    }

    /**
     * Swatch three gives 2. No selected swatch also gives 0, the same as swatch one.
     */
    public int getSelectedColorIndex() {
        MaskImageView view = findSelectedSwatch();
        return view == null ? 0 : (view.getColorIndex() - 1);
    }
}
