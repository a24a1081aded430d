/*
 * Runs a glitter panel with an upper and a lower tab, each listing glitter templates, and
 * publishes the user's pick as a FeatureEntry on the shared FeatureViewModel. Both lists are built
 * lazily, only once, from the template config. Each list keeps only names whose image is bundled,
 * gains a leading "none" item and is then reordered by reorderByPro. One selected key per side
 * starts as "none" and is updated by taps through shouldSelect and by paramSecondData entries
 * published elsewhere. Every tab change goes through setTabMode, which rebuilds the adapter
 * contents from the list and key of the active side and publishes an entry naming the category.
 */
package makeup.ui;

import app.template.MakeupResources;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.ViewModelProvider;

import com.jalsario.video.R;
import com.jalsario.video.feature.makeup.bean.TemplateInner;
import com.jalsario.video.feature.route.FeatureCodes;
import com.jalsario.video.widget.recyclerView.BaseTabData;
import com.jalsario.video.widget.recyclerView.SmoothRecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.assets.FileUtils;

import app.common2.SubscribeRouter;
import app.common2.SubscriptionPrefs;

import app.makeup4.MakeupConfigLoader;

import app.frame.data.FeatureEntry;
import app.frame.data.FeatureViewModel;
import app.frame.data.MakeupTemplate;

import decoration.SpacingItemDecoration;
import app.result.ValueHolder;

public class GlitterFragment extends BaseFragment implements View.OnClickListener, TemplateAdapter.SelectionGate<MakeupTemplate> {
    FeatureViewModel viewModel;
    SmoothRecyclerView glitterList;
    TemplateAdapter<MakeupTemplate> glitterAdapter;
    AppCompatImageView upperTab;
    AppCompatImageView lowerTab;
    /**
     * The lists stay null until the first loadGlitters call and then persist for the life of the
     * fragment instance.
     */
    List<MakeupTemplate> upperGlitters;
    List<MakeupTemplate> lowerGlitters;
    /**
     * Keys persist across tab switches, so returning to a tab restores its highlighted item.
     */
    String selectedUpperKey;
    String selectedLowerKey;

    public GlitterFragment() {
        this.selectedUpperKey = "none";
        this.selectedLowerKey = "none";
        // Category never changes here. It filters incoming entries and tags outgoing ones and
        // subscribe requests.
        this.category = "Glitter";
    }

    /**
     * Opening the upper tab triggers the first list build and the first publish.
     */
    private void initState() {
        setTabMode(true);
    }

    private void setupViews(View root) {
        this.viewModel = new ViewModelProvider(getActivity(), new ViewModelProvider.NewInstanceFactory()).get(FeatureViewModel.class);
        this.viewModel.paramSecondData.observe(getViewLifecycleOwner(), entry -> onSelectionChanged(entry));
        View toolbar = root.findViewById(R.id.sub_panel_id);
        toolbar.findViewById(R.id.iv_toolbar_back).setOnClickListener(this);
        AppCompatTextView title = toolbar.findViewById(R.id.tv_toolbar_title);
        title.setText(R.string.glitter);
        title.setSelected(false);
        this.upperTab = root.findViewById(R.id.btn_on);
        this.upperTab.setOnClickListener(this);
        this.lowerTab = root.findViewById(R.id.btn_down);
        this.lowerTab.setOnClickListener(this);
        this.glitterList = root.findViewById(R.id.rv_filter_second);
        this.glitterList.setItemAnimator(null);
        this.glitterList.setFocusable(false);
        // The same inset is used for the item spacing and for the extra space at the start and end
        // of the list.
        int inset = getContext().getResources().getDimensionPixelSize(R.dimen._10d);
        SpacingItemDecoration spacing = new SpacingItemDecoration(inset, 0, 0, 0);
        spacing.setStartSpacing(true, inset);
        spacing.setEndSpacing(true, inset);
        this.glitterList.addItemDecoration(spacing);
        this.glitterAdapter = new TemplateAdapter<>(this.glitterList);
        // The adapter routes taps to this fragment, whose shouldSelect can veto a selection and
        // whose isUpperSelected reports the active side.
        this.glitterAdapter.clickListener = this;
        initState();
    }

    /**
     * Entries for other categories are ignored. lookInfo holds the side that changed and
     * parent.lookInfo the other side, so both keys are resynced. For example, a lower entry "x"
     * with upper parent "y" gives a lower key of x and an upper key of y, and the lower tab is
     * shown.
     */
    private void onSelectionChanged(FeatureEntry entry) {
        if (entry == null || !this.category.equals(entry.key)) {
            return;
        }
        if (entry.lookInfo.isUpper()) {
            this.selectedUpperKey = entry.lookInfo.key;
            this.selectedLowerKey = entry.parent.lookInfo.key;
            setTabMode(true);
            return;
        }
        this.selectedLowerKey = entry.lookInfo.key;
        this.selectedUpperKey = entry.parent.lookInfo.key;
        setTabMode(false);
    }

    public static GlitterFragment newInstance() {
        return new GlitterFragment();
    }

    private void loadGlitters() {
        // The check is on both lists, so the asset scan runs once and later calls only refresh the
        // adapter.
        if (this.upperGlitters == null || this.lowerGlitters == null) {
            TemplateInner templateData = MakeupConfigLoader.getInstance().getTemplateInner();
            this.upperGlitters = new ArrayList();
            // only glitters whose image is bundled in the assets
            for (String name : templateData.data.glitter_upper) {
                // A name is kept only if its image exists. For example, "g1" needs "g1.png" in the
                // glitter_upper assets and is stored with the path "glitter_upper/g1.png" and type
                // 1.
                if (FileUtils.containsAsset(getContext(), name + ".png", "glitter_upper")) {
                    BaseTabData info = MakeupTemplate.ofFile(name, "glitter_upper/" + name + ".png", 1);
                    // An item is marked pro when its name appears in glitterNames, and that flag
                    // drives the subscription check in shouldSelect.
                    info.pro = MakeupConfigLoader.glitterNames.contains(name);
                    ((List) this.upperGlitters).add(info);
                }
            }
            // The "none" item is inserted at index 0 before reordering, so its final position is
            // whatever reorderByPro gives it.
            this.upperGlitters.add(0, MakeupTemplate.ofType(1));
            this.upperGlitters = MakeupConfigLoader.reorderByPro(this.upperGlitters);
            this.lowerGlitters = new ArrayList();
            for (String name : templateData.data.glitter_lower) {
                if (FileUtils.containsAsset(getContext(), name + ".png", "glitter_lower")) {
                    BaseTabData info = MakeupTemplate.ofFile(name, "glitter_lower/" + name + ".png", 2);
                    info.pro = MakeupConfigLoader.glitterNames.contains(name);
                    ((List) this.lowerGlitters).add(info);
                }
            }
            this.lowerGlitters.add(0, MakeupTemplate.ofType(2));
            this.lowerGlitters = MakeupConfigLoader.reorderByPro(this.lowerGlitters);
        }
        // A selected key missing from the list, such as one received from paramSecondData, is
        // created from resources and appended so the adapter can highlight it. A null result adds
        // nothing.
        if (isUpperSelected()) {
            if (!MakeupConfigLoader.containsFeatureKey(this.upperGlitters, this.selectedUpperKey)) {
                MakeupTemplate selected = MakeupResources.createItem(this.selectedUpperKey, "glitter_upper", 1);
                if (selected != null) {
                    this.upperGlitters.add(selected);
                }
            }
            this.glitterAdapter.setItemsWithKey(this.upperGlitters, this.selectedUpperKey, true);
            return;
        }
        if (!MakeupConfigLoader.containsFeatureKey(this.lowerGlitters, this.selectedLowerKey)) {
            MakeupTemplate selected = MakeupResources.createItem(this.selectedLowerKey, "glitter_lower", 2);
            if (selected != null) {
                this.lowerGlitters.add(selected);
            }
        }
        this.glitterAdapter.setItemsWithKey(this.lowerGlitters, this.selectedLowerKey, true);
    }

    @Override
    public boolean shouldSelect(ValueHolder<MakeupTemplate> info) {
        // Non-subscribers tapping a pro item are sent to the subscribe screen, and the method
        // returns false, leaving the keys and paramData untouched.
        if (info.objectValue.pro && !SubscriptionPrefs.INSTANCE.isSubscribing(getContext())) {
            SubscribeRouter.launchSubscribe(getActivity(), FeatureCodes.nameForKey(this.category), null);
            return false;
        }
        // Template type 1 updates the upper key, and every other type updates the lower key. The
        // entry is published with a null selector because glitter items carry no colour values.
        if (1 == info.objectValue.templateType) {
            this.selectedUpperKey = info.objectValue.key;
        } else {
            this.selectedLowerKey = info.objectValue.key;
        }
        FeatureEntry dataLook = FeatureEntry.ofLookSelector(info.objectValue, null, this.category);
        this.viewModel.paramData.setValue(dataLook);
        return true;
    }

    @Override
    public boolean isUpperSelected() {
        // The tab view's selected state is the only record of the active side, so setTabMode must
        // set it before anything reads it.
        return this.upperTab.isSelected();
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_down:
                setTabMode(false);
                return;
            case R.id.btn_on:
                setTabMode(true);
                return;
            case R.id.iv_toolbar_back:
                // Back publishes a "none" entry for the glitter category.
                this.viewModel.paramData.setValue(FeatureEntry.ofNone(this.category));
                return;
            default:
                return;
        }
    }

    @Override // androidx.fragment.app.Fragment
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.af_makeup_glitter, container, false);
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
    }

    /**
     * The tab state is set first because loadGlitters reads it through isUpperSelected. The published
     * entry names only the category.
     */
    public void setTabMode(boolean upper) {
        if (upper) {
            this.upperTab.setSelected(true);
            this.upperTab.setImageResource(R.drawable.glitter_filter_top_s);
            this.lowerTab.setSelected(false);
            this.lowerTab.setImageResource(R.drawable.glitter_filter_down_s);
        } else {
            this.upperTab.setSelected(false);
            this.upperTab.setImageResource(R.drawable.glitter_filter_top_n);
            this.lowerTab.setSelected(true);
            this.lowerTab.setImageResource(R.drawable.glitter_filter_down_n);
        }
        loadGlitters();
        this.viewModel.paramData.setValue(FeatureEntry.ofFour(this.category));
    }
}
