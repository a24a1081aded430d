/*
 * Shows the quavivik panel as a content grid. The list is a default item first, then the items
 * MelriVanRepository returns, passed to FrameGridAdapter with the key "0".
 */
package app.quavivik;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalsario.video.R;
import com.jalsario.video.feature.common.bean.ItemData;
import com.jalsario.video.widget.recyclerView.SmoothRecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.content.FrameGridAdapter;
import app.frame.data.MakeupTemplate;
import download2.DownloadPaths;
import makeup.ui.BaseFragment;
import melrivan.ui.MelriVanRepository;

/**
 * Quavivik (MelriVan) panel: the "none" item and the known MelriVan effects in the content grid;
 * a tap is published on itemData under the "quavivik" key, like the other content panels.
 */
public class MelriVanFragment extends BaseFragment<MakeupTemplate> {
    FrameGridAdapter adapter;

    public MelriVanFragment() {
        // Set in the constructor so it is in place before onViewCreated, which passes it to the
        // adapter both on construction and as its category code.
        this.category = "quavivik";
    }

    public static MelriVanFragment newInstance() {
        return new MelriVanFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_recycler_view_wrapper, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SmoothRecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        adapter = new FrameGridAdapter(requireActivity(), recyclerView, category);
        adapter.setCategoryCode(category);
        List<ItemData> items = new ArrayList<>();
        // Added before the repository items, so the default item is always at position 0.
        items.add(DownloadPaths.createDefaultItemNamed(true));
        // addAll copies the repository's elements into this new list, so adding the default item
        // leaves the repository's own list unchanged.
        items.addAll(MelriVanRepository.getInstance().getItems());
        adapter.setItemsWithKey(items, "0", true);
    }
}
