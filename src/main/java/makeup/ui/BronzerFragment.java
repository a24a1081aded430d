/*
 * Shows the bronzer panel: a side list of templates built from the makeup config, with a leading
 * "none" entry, and a colour strip for the chosen template. Selections arrive from the shared
 * FeatureViewModel on paramSecondData and leave on paramData, so this panel and anything observing
 * the model stay in step. loadItems builds the template list once and reuses it until a reset
 * event on enabledData drops it. refresh then rebuilds the list and updates the colour strip. The
 * userChanged flag decides whether a newly picked template takes the picker's current colour or
 * keeps its own selector, and pro templates open the subscribe screen instead of being selected.
 */
package makeup.ui;

import app.template.MakeupResources;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.ViewModelProvider;

import com.jalsario.video.R;
import com.jalsario.video.feature.makeup.bean.TemplateInner;
import com.jalsario.video.feature.route.FeatureCodes;
import com.jalsario.video.widget.recyclerView.SmoothRecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.common2.SubscribeRouter;
import app.common2.SubscriptionPrefs;
import app.makeup4.MakeupColorPaletteHelper;
import app.makeup4.MakeupConfigLoader;
import decoration.SpacingItemDecoration;
import app.result.ValueHolder;
import app.frame.data.FeatureEntry;
import app.frame.data.FeatureViewModel;
import app.frame.data.MakeupTemplate;
import app.frame.data.ValueSelector;

public class BronzerFragment extends BaseFragment implements View.OnClickListener, ColorPickerAdapter.ColorSelectListener, TemplateAdapter.SelectionGate<MakeupTemplate> {

    FeatureViewModel viewModel;
    SmoothRecyclerView recyclerView;
    ColorPickerAdapter adapter;
    SmoothRecyclerView sideRecyclerView;
    TemplateAdapter<MakeupTemplate> selectorAdapter;

    List<MakeupTemplate> items;
    /**
     * The template shown as selected. It is set from events, taps or colour picks, and loadItems
     * defaults it to the first list entry when it is null.
     */
    MakeupTemplate selectedItem;

    MakeupColorPaletteHelper touchHelper;
    /**
     * Raised by the first real template pick or colour choice. Once it is true, shouldSelect
     * copies the picker's current selection onto each newly picked template, so the colour carries
     * across templates.
     */
    boolean userChanged;

    public BronzerFragment() {
        this.category = "Bronzer";
    }

    private boolean hasItems() {
        return items != null && !items.isEmpty();
    }

    private void updateVisibility() {
        // Needs selectedItem to be non-null, which refresh guarantees by calling loadItems first.
        // The none entry has no colour, so the strip is hidden; otherwise the strip is scrolled to
        // and marked with the template's current value.
        if (MakeupConfigLoader.isNoneValue(selectedItem.key)) {
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            adapter.ensureItem(selectedItem.selector.currentValue(), true);
        }
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_makeup_adjust, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
    }

    private void setupViews(@NonNull View view) {
        // Scoped to the activity so all panels share one FeatureViewModel. The observers follow
        // the view's lifecycle.
        viewModel = new ViewModelProvider(getActivity(), new ViewModelProvider.NewInstanceFactory()).get(FeatureViewModel.class);
        viewModel.paramSecondData.observe(getViewLifecycleOwner(), this::onSelectionEvent);
        viewModel.enabledData.observe(getViewLifecycleOwner(), this::onResetEvent);

        View header = view.findViewById(R.id.header_layout);
        View closeBtn = header.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(this);
        AppCompatTextView title = header.findViewById(R.id.title_text);
        title.setText(R.string.menu_makeup_bronzer);
        title.setSelected(false);

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setVisibility(View.VISIBLE);
        adapter = new ColorPickerAdapter(recyclerView);
        adapter.loadAssets(getContext(),category);
        adapter.setListener(this);
        touchHelper = new MakeupColorPaletteHelper(getActivity(), getViewLifecycleOwner(), adapter);

        sideRecyclerView = view.findViewById(R.id.sideRecyclerView);
        // A null animator turns off RecyclerView item animations, so re-highlighting after each
        // event redraws at once.
        sideRecyclerView.setItemAnimator(null);
        sideRecyclerView.setFocusable(false);
        int spacing = getContext().getResources().getDimensionPixelSize(R.dimen.makeup_adjust_item_margin);
        SpacingItemDecoration itemDecoration = new SpacingItemDecoration(spacing, 0, 0, 0);
        itemDecoration.setEdgeSpacingHorizontal(true, spacing);
        itemDecoration.setEdgeSpacingVertical(true, spacing);
        sideRecyclerView.addItemDecoration(itemDecoration);
        selectorAdapter = new TemplateAdapter<MakeupTemplate>(sideRecyclerView);
        selectorAdapter.clickListener = this;
        selectorAdapter.category = category;

        // Runs last because loadItems uses selectorAdapter and updateVisibility uses adapter and
        // recyclerView, and both are created above.
        refresh();
    }

    private void onSelectionEvent(FeatureEntry entry) {
        // Events for other panels are ignored. A null lookInfo leaves selectedItem null, which
        // loadItems then replaces with the first entry.
        if (entry != null && category.equals(entry.key)) {
            selectedItem = entry.lookInfo;
            // This path only ever raises the flag. A none template or a null one leaves it false.
            if (!userChanged) {
                userChanged = selectedItem != null && !MakeupConfigLoader.isNoneValue(selectedItem.key);
            }
            refresh();
        }
    }

    private void onResetEvent(Boolean reset) {
        // Dropping the list makes the next loadItems rebuild it from config, and a null selection
        // falls back to the first entry. Nothing is redrawn here; the rebuild waits for the next
        // refresh.
        if (reset) {
            if (items != null) {
                items.clear();
                items = null;
            }
            selectedItem = null;
        }
    }

    public static BronzerFragment newInstance() {
        return new BronzerFragment();
    }

    private void refresh() {
        loadItems();
        updateVisibility();
    }

    private void loadItems() {
        if (!hasItems()) {
            TemplateInner templateInner = MakeupConfigLoader.getInstance().getTemplateInner();
            items = new ArrayList<>();
            // Each name becomes a template whose icon path is built from it; for example, name
            // "b1" gives "bronzer/b1.png". It is marked pro when its name is in shadowNames.
            for (String name : templateInner.data.bronzer) {
                MakeupTemplate template = MakeupTemplate.create(name, "bronzer/" + name + ".png", 0);
                template.pro = MakeupConfigLoader.shadowNames.contains(name);
                MakeupConfigLoader.loadColorFile(template, "bronzer");
                items.add(template);
            }
            // The none entry goes in at index 0 before reorderByPro runs, so its final position,
            // and the default selection below, follow that helper's order.
            items.add(0, MakeupTemplate.createNone(0));
            items = MakeupConfigLoader.reorderByPro(items);
        }
        if (selectedItem == null) {
            selectedItem = items.get(0);
        }
        // A selected key missing from the list, such as one from an event, gets its own item
        // appended at the end. If createItem returns null, the selection stays but has no row to
        // highlight.
        if (!MakeupConfigLoader.containsFeatureKey(items, selectedItem.key)) {
            MakeupTemplate item = MakeupResources.createItem(selectedItem.key, "bronzer", 0);
            if (item != null) {
                MakeupConfigLoader.loadColorFile(item, "bronzer");
                items.add(item);
            }
        }
        selectorAdapter.setItemsWithKey(items, selectedItem.key, true);
    }

    @Override
    public boolean shouldSelect(ValueHolder<MakeupTemplate> holder) {
        // Returning false stops the adapter from changing its selection. The none entry is never
        // gated, and neither is a non-pro one.
        if (!MakeupConfigLoader.isNoneValue(holder.objectValue.key) && holder.objectValue.pro && !SubscriptionPrefs.INSTANCE.isSubscribing(getContext())) {
            SubscribeRouter.launchSubscribe(getActivity(), FeatureCodes.nameForKey(category), null);
            return false;
        }
        selectedItem = holder.objectValue;
        // On the first real pick the template keeps its own selector and only the flag is raised.
        // On later picks it inherits whatever the picker shows.
        if (userChanged) {
            selectedItem.selector = adapter.getSelectedItem();
        } else {
            userChanged = !MakeupConfigLoader.isNoneValue(selectedItem.key);
        }
        updateVisibility();
        viewModel.paramData.setValue(FeatureEntry.ofLookSelector(selectedItem, selectedItem.selector,category));
        return true;
    }

    @Override
    public void onColorSelected(ValueSelector selector, int color) {
        // Colour taps that arrive before any template is selected are dropped.
        if (selectedItem == null) {
            return;
        }
        selectedItem.selector = selector;
        userChanged = true;
        FeatureEntry entry = FeatureEntry.ofSelector(selector,category);
        // The template is attached so receivers know which bronzer the colour applies to.
        entry.lookInfo = selectedItem;
        viewModel.paramData.setValue(entry);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.close_btn) {
            viewModel.paramData.setValue(FeatureEntry.ofNone(category));
        }
    }
}
