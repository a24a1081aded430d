/*
 * Fragment that picks "layout" items and tunes them in a second, custom panel. A segment of two
 * radio buttons switches between a tabbed item list (standard mode) and a panel with three target
 * buttons, a seek bar and a color list (custom mode). onViewCreated takes two view models scoped
 * to the activity, builds the views, and then observes their LiveData. User input goes out through
 * layoutViewModel (offsets, selected color, category) and editorViewModel.paramData. LiveData
 * updates come back and refresh the list selection, the enabled state and which target is shown.
 * suppressUpdate is shared between color selection and the palette callbacks.
 */
package app.layout.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.jalsario.video.R;
import app.content.FrameGridAdapter;
import app.feature.UiHelper;
import app.frame.data.FeatureEntry;
import app.frame.data.FeatureViewModel;
import app.frame.data.ValueSelector;
import app.layout.LayoutCache;
import app.layout.LayoutViewModel;
import app.layout.frame.LayoutConverter;
import app.makeup4.ColorPaletteHelper;
import app.makeup4.MakeupColorPaletteHelper;
import app.makeup4.MakeupConfigLoader;

import com.flyco.tablayout.SlidingTabLayout;
import com.jalsario.layout.data.LayoutData;
import com.jalsario.video.feature.common.bean.ItemData;
import com.jalsario.video.widget.NestRadioGroup;
import com.jalsario.video.widget.hintseekbar.HintSeekBar;
import com.jalsario.video.widget.recyclerView.SmoothRecyclerView;

import decoration.SpacingItemDecoration;

import makeup.ui.BaseFragment;
import makeup.ui.ColorPickerAdapter;

import tab.Category;
import tab.TabListener;

import java.util.List;

public class LayoutPickerFragment extends BaseFragment implements TabListener, ColorPickerAdapter.ColorSelectListener, HintSeekBar.HintProgressListener, View.OnClickListener {

    LinearLayout tabContainer;

    SlidingTabLayout tabLayout;

    NestRadioGroup radioGroup;

    RadioButton radioStandard;

    RadioButton radioCustom;

    LinearLayout seekContainer;

    HintSeekBar seekBar;

    ColorPickerAdapter previewAdapter;

    SmoothRecyclerView recyclerView;

    /**
     * Targets: first (id top) drives offsetY through the seek bar, second (id middle) drives
     * offsetX, and third (id bottom) shows the color list.
     */
    AppCompatTextView firstTarget;
    View firstDivider;

    AppCompatTextView secondTarget;
    View secondDivider;

    AppCompatTextView thirdTarget;
    FrameGridAdapter listAdapter;

    FeatureViewModel editorViewModel;

    LayoutViewModel layoutViewModel;

    /**
     * Set to true by onPaletteConfirmed; while it is true, onColorSelected does not publish, and
     * the next onPaletteChanged publishes instead and then clears the flag.
     */
    boolean suppressUpdate;

    /**
     * Always marks the selector as selected in the view model; it publishes to selectedLiveData
     * only when the palette flow has not taken over publishing.
     */
    @Override
    public void onColorSelected(ValueSelector selector, int position) {
        layoutViewModel.setSelected(selector, true);
        if (!suppressUpdate) {
            layoutViewModel.selectedLiveData.setValue(selector);
        }
    }

    @Override
    public String formatHintText(HintSeekBar param, int position, boolean single) {
        if (firstTarget.isSelected()) {
            layoutViewModel.setOffsetY(position, single);
        } else if (secondTarget.isSelected()) {
            layoutViewModel.setOffsetX(position, single);
        }
        return null;
    }

    @Override
    public void onTrackingStarted(HintSeekBar param, int position) {

    }

    @Override
    public void onTrackingStopped(HintSeekBar param, int position, boolean single) {
        // Only a single-step change sets offsetCommitted on release.
        if (single) {
            layoutViewModel.offsetCommitted.setValue(true);
        }
    }

    @Override
    public void onTabSelect(Category tab) {
        // Switches the tab and publishes categoryItem, which makes onCategoryChanged reload the
        // list.
        selectCategory(tab.code);
    }

    @Override
    public void onTabReselect(Category tab) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the three target buttons register this listener; this::onAddClick handles the
        // parent view instead.
        if (id == R.id.bottom || id == R.id.middle || id == R.id.top) {
            selectTarget(v);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.makeup_fragment_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both view models are scoped to the activity, so other fragments of that activity share
        // the same instances.
        editorViewModel = new ViewModelProvider(requireActivity(), new ViewModelProvider.NewInstanceFactory()).get(FeatureViewModel.class);
        layoutViewModel = new ViewModelProvider(requireActivity(), new ViewModelProvider.NewInstanceFactory()).get(LayoutViewModel.class);

        // Every view and adapter is set up before the observers are registered, because each
        // observer handler uses them.
        initRadioGroup(view);
        initTabs(view);
        initSeekPanel(view);

        observeViewModels();
    }

    private void observeViewModels() {
        // Observers are bound to this fragment's view lifecycle.
        editorViewModel.paramSecondData.observe(getViewLifecycleOwner(), this::onLayoutEvent);

        layoutViewModel.itemData.observe(getViewLifecycleOwner(), this::onItemData);
        layoutViewModel.categoryItem.observe(getViewLifecycleOwner(), this::onCategoryChanged);

        // The Boolean is ignored; any emission syncs the color list to the view model's current
        // selector.
        layoutViewModel.showLoading.observe(getViewLifecycleOwner(), this::onSelectedItem);

        layoutViewModel.layoutData.observe(getViewLifecycleOwner(), this::onLayoutUpdate);
        // Refreshes the list without changing the mode.
        layoutViewModel.showVisible.observe(getViewLifecycleOwner(), this::onRefresh);

    }

    private void initRadioGroup(View view) {
        view.findViewById(R.id.parent).setOnClickListener(this::onAddClick);

        FrameLayout frameLayout = view.findViewById(R.id.makeup_segment_container);
        // Inflated with a null parent, so the root's layout_ attributes are dropped and addView
        // gives it default FrameLayout params.
        LinearLayout radioView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.segment_view_yuan, null);
        frameLayout.addView(radioView);
        radioGroup = radioView.findViewById(R.id.menu_list);
        radioGroup.setOnCheckedChangeListener(this::onRadioChanged);
        radioStandard = radioGroup.findViewById(R.id.seclect_basic);
        radioCustom = radioGroup.findViewById(R.id.seclect_custom);
    }

    private void initTabs(View view) {
        tabContainer = view.findViewById(R.id.tab_panel);

        tabLayout = view.findViewById(R.id.category);
        tabLayout.setOnTabListener(this);
        // selectCategory later searches this same cached list by code.
        tabLayout.setTabData(LayoutCache.getInstance().getCategories());

        SmoothRecyclerView list = view.findViewById(R.id.list);
        // A null item animator turns off change animations when items are rebound.
        list.setItemAnimator(null);
        list.setFocusable(false);

        // The same spacing is used between items and at the horizontal and vertical edges.
        int spacing = getResources().getDimensionPixelSize(R.dimen._15dpi);
        SpacingItemDecoration decoration = new SpacingItemDecoration(spacing, 0, 0, 0);
        decoration.setEdgeSpacingHorizontal(true, spacing);
        decoration.setEdgeSpacingVertical(true, spacing);
        list.addItemDecoration(decoration);

        listAdapter = new FrameGridAdapter(requireActivity(), list, "layout");
        listAdapter.setUseItemCategory(true);
    }

    private void onLayoutEvent(FeatureEntry data) {
        // Acts only when the key is "layout" and kind is 7; refreshList(true) also resets to
        // standard mode.
        if (("layout".equals(data.key)) && (7 == data.kind)) {
            refreshList(true);
        }
    }

    private void onItemData(ItemData data) {
        // A null item is ignored here; refreshList handles null on its own by selecting key "0".
        if (data == null) {
            return;
        }
        updateEnabledState();
    }

    private void onCategoryChanged(Category data) {
        // A null category is ignored; otherwise the cached items of that category replace the
        // list.
        if (data != null) {
            listAdapter.setItems(LayoutCache.getInstance().getCategoryItems(data.code), false);
        }
    }

    private void onSelectedItem(Boolean aBoolean) {
        // With no selector the list selection is cleared with index -1; otherwise ensureItem
        // receives the selector's long text value.
        ValueSelector selected = layoutViewModel.getSelected();
        if (selected == null) {
            previewAdapter.selectIndex(-1);
        } else {
            previewAdapter.ensureItem(selected.parseLongText(), true);
        }
    }

    private void onLayoutUpdate(LayoutData layoutData) {
        refreshTargetViews();
    }

    private void onRefresh(Boolean aBoolean) {
        refreshList(false);
    }

    private void onAddClick(View view) {
        // category is the inherited field that initDefaults sets to "layout".
        editorViewModel.paramData.setValue(FeatureEntry.ofNone(category));
    }

    private void onRadioChanged(NestRadioGroup group, int checkedId) {
        // The basic id means standard mode; any other checked id means custom mode.
        setRadioMode(checkedId == R.id.seclect_basic);
    }

    public static LayoutPickerFragment newInstance() {
        return new LayoutPickerFragment();
    }

    /**
     * Empty or unknown codes do nothing. Otherwise a linear search picks the first cached category
     * with that code, updates the tab, and publishes categoryItem.
     */
    private void selectCategory(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        List<Category> categories = LayoutCache.getInstance().getCategories();
        Category target = null;
        for (Category cat : categories) {
            if (id.equals(cat.code)) {
                target = cat;
                break;
            }
        }
        if (target == null) {
            return;
        }
        tabLayout.setCurrentTab(target);
        layoutViewModel.categoryItem.setValue(target);
    }

    /**
     * Shows only one of the tab panel and the seek panel, and sets both selected and checked so
     * the drawable state matches the radio state.
     */
    private void setRadioMode(boolean useStandard) {
        if (useStandard) {
            tabContainer.setVisibility(View.VISIBLE);
            seekContainer.setVisibility(View.GONE);

            radioStandard.setSelected(true);
            radioStandard.setChecked(true);
            radioCustom.setSelected(false);
            radioCustom.setChecked(false);
        } else {
            tabContainer.setVisibility(View.GONE);
            seekContainer.setVisibility(View.VISIBLE);

            radioStandard.setSelected(false);
            radioStandard.setChecked(false);
            radioCustom.setSelected(true);
            radioCustom.setChecked(true);
        }
    }

    private void refreshTargetViews() {
        // Hides the first and second targets and their dividers, then shows them again from
        // layout; a null layout returns here and leaves the selection and panels as they were.
        LayoutData layout = layoutViewModel.layoutData.getValue();

        firstTarget.setVisibility(View.GONE);
        firstDivider.setVisibility(View.GONE);
        secondTarget.setVisibility(View.GONE);
        secondDivider.setVisibility(View.GONE);
        if (layout == null) {
            return;
        }

        AppCompatTextView target = null;
        List<LayoutData.LayoutRectF> rects = layout.rects;
        // Non-empty rects show both first and second. A selected target is kept only if it stays
        // visible.
        if ((rects != null) && !rects.isEmpty()) {
            firstTarget.setVisibility(View.VISIBLE);
            firstDivider.setVisibility(View.VISIBLE);
            if (firstTarget.isSelected()) {
                target = firstTarget;
            }

            secondTarget.setVisibility(View.VISIBLE);
            secondDivider.setVisibility(View.VISIBLE);
            if ((target == null) && secondTarget.isSelected()) {
                target = secondTarget;
            }
        }

        List<List<LayoutData.LayoutPoint>> lines = layout.sepLines;
        // Separator lines show only the first target, and only when the normalized type is not 2.
        // Example: no rects, some lines, type not 2, and second selected; second stays hidden, so
        // the fallback below picks first.
        if ((lines != null) && !lines.isEmpty() && (2 != LayoutConverter.normalizeMode(layout.type))) {
            firstTarget.setVisibility(View.VISIBLE);
            firstDivider.setVisibility(View.VISIBLE);
            if ((target == null) && firstTarget.isSelected()) {
                target = firstTarget;
            }
        }

        if ((target == null) && thirdTarget.isSelected()) {
            target = thirdTarget;
        }

        // Fall back to the first visible target when nothing is selected
        if (target == null) {
            if (firstTarget.getVisibility() == View.VISIBLE) {
                target = firstTarget;
            } else if (secondTarget.getVisibility() == View.VISIBLE) {
                target = secondTarget;
            } else {
                target = thirdTarget;
            }
        }

        selectTarget(target);
    }

    /**
     * A null item and the key "0" both select key "0" and the first cached category. get(0) needs
     * at least one category and throws on an empty list.
     */
    private void refreshList(boolean resetMode) {
        ItemData itemData = layoutViewModel.itemData.getValue();
        if (itemData == null) {
            listAdapter.setSelectedKey("0");
            selectCategory(LayoutCache.getInstance().getCategories().get(0).code);
        } else {
            listAdapter.setSelectedKey(itemData.getKey());
            if ("0".equals(itemData.getKey())) {
                selectCategory(LayoutCache.getInstance().getCategories().get(0).code);
            } else {
                selectCategory(itemData.categoryCode);
            }
        }
        // Runs before the optional reset so that the enabled state matches the new item.
        updateEnabledState();

        if (resetMode) {
            setRadioMode(true);
        }
    }

    /**
     * Hides both controls first, so only the chosen target's control shows. Offsets are truncated
     * to int, so 12.7 becomes 12. A view that is none of the three leaves both hidden and the
     * selection unchanged.
     */
    private void selectTarget(View view) {
        seekBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);

        if (view == firstTarget) {
            seekBar.setVisibility(View.VISIBLE);
            firstTarget.setSelected(true);
            secondTarget.setSelected(false);
            thirdTarget.setSelected(false);

            float y = layoutViewModel.getOffsetY();
            seekBar.setProgress((int) y);
        } else if (view == secondTarget) {
            seekBar.setVisibility(View.VISIBLE);
            firstTarget.setSelected(false);
            secondTarget.setSelected(true);
            thirdTarget.setSelected(false);

            float x = layoutViewModel.getOffsetX();
            seekBar.setProgress((int) x);
        } else if (view == thirdTarget) {
            firstTarget.setSelected(false);
            secondTarget.setSelected(false);
            thirdTarget.setSelected(true);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null item or a none key resets the panel to standard mode with progress 0 and no color,
     * dims it to 0.2 alpha, and disables the custom radio so custom mode cannot be chosen; the
     * standard radio always stays enabled.
     */
    private void updateEnabledState() {
        ItemData info = layoutViewModel.itemData.getValue();

        if ((info == null) || MakeupConfigLoader.isNoneValue(info.getKey())) {
            setRadioMode(true);
            seekBar.setProgress(0);
            previewAdapter.selectIndex(-1);

            seekContainer.setAlpha(0.2f);
            seekBar.setEnable(false);
            recyclerView.setEnabled(false);
            seekContainer.setEnabled(false);

            radioStandard.setBackgroundResource(R.drawable.segment_seclect_basic_left2);
            radioStandard.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.category_text_color2));
            radioCustom.setBackgroundResource(R.drawable.segment_seclect_custom2);
            radioCustom.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.category_text_color2));
            radioCustom.setEnabled(false);
        } else {
            radioStandard.setBackgroundResource(R.drawable.segment_seclect_basic_left);
            radioStandard.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.category_text_color));
            radioCustom.setBackgroundResource(R.drawable.segment_seclect_custom);
            radioCustom.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.category_text_color));
            radioCustom.setEnabled(true);

            seekContainer.setAlpha(1.0f);
            seekBar.setEnable(true);
            recyclerView.setEnabled(true);
            seekContainer.setEnabled(true);
        }
    }

    private void initSeekPanel(View view) {
        seekContainer = view.findViewById(R.id.seekbar_container);

        firstTarget = seekContainer.findViewById(R.id.top);
        firstTarget.setOnClickListener(this);
        firstDivider = seekContainer.findViewById(R.id.new_divider);

        secondTarget = seekContainer.findViewById(R.id.middle);
        secondTarget.setOnClickListener(this);
        secondDivider = seekContainer.findViewById(R.id.new_divider2);

        thirdTarget = seekContainer.findViewById(R.id.bottom);
        thirdTarget.setOnClickListener(this);

        recyclerView = seekContainer.findViewById(R.id.seekbar_recycler);
        UiHelper.setupRecyclerView(recyclerView);

        previewAdapter = new ColorPickerAdapter(recyclerView);
        // category is already "layout" here, because the instance initializer runs during
        // construction.
        previewAdapter.loadAssets(getContext(), category);
        previewAdapter.setListener(this);

        // The helper is tied to the view lifecycle, so it follows this fragment's views.
        MakeupColorPaletteHelper paletteHelper = new MakeupColorPaletteHelper(requireActivity(), getViewLifecycleOwner(), previewAdapter);
        paletteHelper.setListener(new ColorPaletteHelper.Listener() {

            @Override
            public void onPaletteChanged(ValueSelector data) {
                // Publishes only after a confirmation has set suppressUpdate; in every case it
                // then clears the flag, so later selections publish normally again.
                if (suppressUpdate) {
                    layoutViewModel.selectedLiveData.setValue(data);
                }
                suppressUpdate = false;
            }

            @Override
            public void onPaletteConfirmed(ValueSelector data) {
                suppressUpdate = true;
            }
        });

        seekBar = seekContainer.findViewById(R.id.hinted_seek_bar);
        // Seek bar events route to formatHintText and onTrackingStopped.
        seekBar.setOnProgressChangeListener(this);
    }

    private void initDefaults() {
        category = "layout";
    }

    {
        // Runs during construction, before any lifecycle callback reads category.
        initDefaults();
    }
}
