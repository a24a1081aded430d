/*
 * Lipliner panel with two styles, lined and shaded, plus a colour palette. The current style is
 * kept in category, which also serves as the feature key: each layout carries the matching key in
 * its tag, a style tap copies the tag into category, and updateSelection highlights the layout
 * whose key it holds. Style taps, colour taps and close all post to paramData, and lipliner
 * entries arriving on paramSecondData restore style and colour.
 */
package makeup.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.ViewModelProvider;

import com.jalsario.video.R;
import com.jalsario.video.widget.FeatureLayout;
import com.jalsario.video.widget.recyclerView.SmoothRecyclerView;

import java.util.List;

import app.frame.data.FeatureEntry;
import app.frame.data.FeatureViewModel;
import app.frame.data.ValueSelector;
import app.makeup4.MakeupColorPaletteHelper;
import app.makeup4.MakeupConfigHelper;
import app.analytics.TrackingManager;
import decoration.SpacingItemDecoration;
import app.help.LipLinerGuide;
import app.help.GuideQueue;

public class LiplinerFragment extends BaseFragment implements View.OnClickListener, ColorPickerAdapter.ColorSelectListener {

    public LiplinerFragment() {
        // Defaults to the lined style; the key must be one of the two cases in updateSelection for
        // a layout to be highlighted.
        category = "Lipliner_lined";
    }

    FeatureViewModel viewModel;
    ColorPickerAdapter adapter;
    SmoothRecyclerView lipList;
    MakeupColorPaletteHelper helper;

    ValueSelector selectedItem;
    List<ValueSelector> items;

    FeatureLayout linedLayout;
    FeatureLayout shadedLayout;

    private void initViews(View root) {
        viewModel = new ViewModelProvider(getActivity(), new ViewModelProvider.NewInstanceFactory()).get(FeatureViewModel.class);
        // The ViewModel is scoped to the activity, so entries and clear requests from other panels
        // arrive here too.
        viewModel.paramSecondData.observe(getViewLifecycleOwner(), this::onItemSelected);
        viewModel.enabledData.observe(getViewLifecycleOwner(), this::onClearRequested);

        View header = root.findViewById(R.id.categoryLayout);
        header.findViewById(R.id.actionCloseBtn).setOnClickListener(this);
        AppCompatTextView tv = header.findViewById(R.id.tab_view);
        tv.setText(R.string.name_lipliner);
        tv.setSelected(false);
        bindLayouts(root);
        lipList = root.findViewById(R.id.lipList);
        int space = getContext().getResources().getDimensionPixelSize(R.dimen.imageContainerPadding);
        SpacingItemDecoration decoration = new SpacingItemDecoration(space, 0, 0, 0);
        decoration.setStartSpacing(true, space);
        decoration.setEndSpacing(true, space);
        lipList.addItemDecoration(decoration);
        adapter = new ColorPickerAdapter(lipList);
        // Palette assets are loaded once for the starting key; a later style change does not
        // reload them in this class.
        adapter.loadAssets(getContext(), category);
        adapter.setListener(this);
        helper = new MakeupColorPaletteHelper(getActivity(), getViewLifecycleOwner(), adapter);

        refreshSelection();
    }

    private void bindLayouts(View root) {
        linedLayout = root.findViewById(R.id.lined_lip);
        linedLayout.setOnClickListener(this);
        // Tags must equal the case strings in updateSelection, since onLayoutClicked uses the tag
        // as the new category.
        linedLayout.setTag("Lipliner_lined");

        shadedLayout = root.findViewById(R.id.shaded_lip);
        shadedLayout.setOnClickListener(this);
        shadedLayout.setTag("Lipliner_shaded");

    }

    private void onItemSelected(FeatureEntry param) {
        // Only lipliner keys are taken, so entries meant for other panels on the shared LiveData
        // leave this one alone.
        if (param != null && MakeupConfigHelper.isLipliner(param.key)) {
            category = param.key;
            selectedItem = param.selector;
            refreshSelection();
        }
    }

    private void onClearRequested(Boolean enable) {
        // Clearing drops the remembered colour, so refreshSelection then highlights only the style
        // and not a palette item.
        if (enable) {
            if (items != null) {
                items.clear();
                items = null;
            }
            selectedItem = null;
        }
    }

    public static LiplinerFragment newInstance() {
        return new LiplinerFragment();
    }

    private void onLayoutClicked(View root) {
        category = (String) root.getTag();

        // Any view other than linedLayout is logged as shaded; only the two style layouts reach
        // here through onClick.
        if (root == linedLayout){
            trackLiplinerChoice("lined");
        } else {
            trackLiplinerChoice("shaded");
        }

        updateSelection(category);
        // A style tap reposts the palette's current item under the new key, even when the tapped
        // style is already selected.
        viewModel.paramData.setValue(FeatureEntry.ofParam(adapter.getSelectedItem(), category, 2, 2));
    }

    private void trackLiplinerChoice(String key){
        TrackingManager.getInstance().logEvent(getString(R.string.dg_event_liner),
                getString(R.string.dg_operate_style), "lipliner_"+key);
    }

    private void clearSelection() {
        linedLayout.setSelected(false);
        shadedLayout.setSelected(false);
    }

    private void refreshSelection() {
        updateSelection(category);
        // Without a remembered colour the palette is left as loaded.
        if (selectedItem != null) {
            adapter.ensureItem(selectedItem.currentValue(), true);
        }

    }

    private void updateSelection(String key) {
        clearSelection();
        // An unknown key leaves both layouts cleared.
        switch (key) {
            case "Lipliner_lined":
                linedLayout.setSelected(true);
                break;
            case "Lipliner_shaded":
                shadedLayout.setSelected(true);
                break;
        }
    }

    @Override
    public void onColorSelected(ValueSelector color, int level) {
        // Remembered so a later refreshSelection can move the palette back to this colour.
        selectedItem = color;
        viewModel.paramData.setValue(FeatureEntry.ofSelector(color, category));
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lined_lip:
            case R.id.shaded_lip:
                onLayoutClicked(view);
                break;
            case R.id.actionCloseBtn:
                viewModel.paramData.setValue(FeatureEntry.ofNone(category));
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_liplist, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // The panel's help video, once (its flag).
        GuideQueue.getInstance().enqueue(new LipLinerGuide(getContext()));
    }
}
