/*
 * Shows hair-colour tabs, loaded by RealHairLoader, in a TabAdapter list and posts the chosen tab
 * to the shared FeatureViewModel. The list starts with key "0" highlighted. paramSecondData events
 * for this category move the highlight without posting anything. A tap posts a four-type entry
 * carrying the tab on paramData, and close posts a none entry.
 */
package makeup.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.ViewModelProvider;

import com.jalsario.video.R;
import com.jalsario.video.widget.recyclerView.SmoothRecyclerView;

import java.util.List;

import app.frame.data.FeatureEntry;
import app.frame.data.FeatureViewModel;
import app.frame.data.MakeupTab;
import app.makeup4.RealHairLoader;

public class RealHairFragment extends BaseFragment implements View.OnClickListener, TabAdapter.OnItemSelectedListener {

    FeatureViewModel viewModel;
    TabAdapter adapter;
    SmoothRecyclerView recyclerView;

    List<MakeupTab> items;
    MakeupTab selectedItem;

    public RealHairFragment() {
        this.category = "RealHair";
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

    private void setupViews(View view) {
        viewModel = new ViewModelProvider(getActivity(), new ViewModelProvider.NewInstanceFactory()).get(FeatureViewModel.class);
        viewModel.paramSecondData.observe(getViewLifecycleOwner(), this::onSelectionEvent);

        View header = view.findViewById(R.id.header_layout);
        View closeBtn = header.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(this);
        AppCompatTextView title = header.findViewById(R.id.title_text);
        title.setText(R.string.menu_makeup_mode_real_hair);
        title.setSelected(false);

        recyclerView = view.findViewById(R.id.sideRecyclerView);
        adapter = new TabAdapter(recyclerView);
        // Key "0" is the entry TabAdapter draws as the small thumbnail tile.
        adapter.setItemsWithKey(getItems(), "0", true);
        adapter.listener = this;
    }

    private void onSelectionEvent(FeatureEntry entry) {
        if (entry != null && category.equals(entry.key)) {
            // Expects entry.tab to be set on events for this category.
            selectedItem = entry.tab;
            adapter.updateSelection(selectedItem.key);
        }
    }

    public static RealHairFragment newInstance() {
        return new RealHairFragment();
    }

    public List<MakeupTab> getItems() {
        // An empty list is loaded again, not only a missing one.
        if (items == null || items.isEmpty()) {
            items = RealHairLoader.loadRealHairs(getContext());
        }
        return items;
    }

    /**
     * A tapped hair colour is posted to the editor, which puts it on the hair item.
     */
    @Override
    public void onItemSelected(MakeupTab item) {
        selectedItem = item;
        // The tab rides on the entry, since the category alone does not say which colour was
        // chosen.
        FeatureEntry entry = FeatureEntry.ofFour(category);
        entry.tab = item;
        viewModel.paramData.setValue(entry);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.close_btn) {
            viewModel.paramData.setValue(FeatureEntry.ofNone(category));
        }
    }
}
