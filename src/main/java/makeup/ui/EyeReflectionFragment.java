/*
 * Drives the eye-reflection panel: a horizontal list built once from the loader's eye_reflection
 * keys, with a none item added and the order set by reorderByPro. Taps reach shouldSelect, which
 * blocks pro items for non-subscribers and otherwise publishes the choice on viewModel.paramData.
 * Entries on paramSecondData whose key equals "EyeReflection" replace the selection and
 * re-highlight it in the list. A help guide is queued once the view exists.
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

import app.common2.SubscribeRouter;
import app.common2.SubscriptionPrefs;
import app.frame.data.FeatureEntry;
import app.frame.data.FeatureViewModel;
import app.frame.data.MakeupTemplate;
import app.makeup4.MakeupConfigLoader;
import app.result.ValueHolder;
import app.template.MakeupResources;
import com.jalsario.video.R;
import com.jalsario.video.feature.makeup.bean.TemplateInner;
import com.jalsario.video.feature.route.FeatureCodes;
import com.jalsario.video.widget.recyclerView.SmoothRecyclerView;
import decoration.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;
import app.help.EyeReflectionGuide;
import app.help.GuideQueue;

public class EyeReflectionFragment extends BaseFragment implements View.OnClickListener, TemplateAdapter.SelectionGate<MakeupTemplate> {

    FeatureViewModel viewModel;
    SmoothRecyclerView reflectionRecycler;
    TemplateAdapter reflectionAdapter;
    /**
     * Set from a tap, from paramSecondData, or by default from the first list item. Its key
     * decides which row is highlighted.
     */
    MakeupTemplate selectedReflection;
    /**
     * Built once and then reused. A selected key not found in the list is appended to it rather
     * than causing a rebuild.
     */
    List<MakeupTemplate> reflections;


    public EyeReflectionFragment() {
        this.category = "EyeReflection";
    }

    public static EyeReflectionFragment newInstance() {
        return new EyeReflectionFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_param_makeup, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // The panel's help video, once (its flag).
        GuideQueue.getInstance().enqueue(new EyeReflectionGuide(getContext()));
    }

    private void initViews(View view) {
        // Activity-scoped, so selections reach whichever observer of paramData the activity hosts.
        viewModel = new ViewModelProvider(getActivity(), new ViewModelProvider.NewInstanceFactory()).get(FeatureViewModel.class);
        viewModel.paramSecondData.observe(getViewLifecycleOwner(), this::onTemplateChanged);

        View categoryTab = view.findViewById(R.id.cl_tab);
        categoryTab.findViewById(R.id.iv_none).setOnClickListener(this);
        AppCompatTextView name = categoryTab.findViewById(R.id.name);
        name.setText(R.string.yan_bu_fan_guang);
        name.setSelected(false);

        reflectionRecycler = view.findViewById(R.id.rv_item);
        // With no item animator, setItemsWithKey refreshes rows without change animations.
        reflectionRecycler.setItemAnimator(null);
        reflectionRecycler.setFocusable(false);

        // Leaves 10dp between rows, before the first row and after the last row.
        int space = getContext().getResources().getDimensionPixelSize(R.dimen.dp_10);
        SpacingItemDecoration itemDecoration = new SpacingItemDecoration(space, 0, 0, 0);
        itemDecoration.setStartSpacing(true, space);
        itemDecoration.setEndSpacing(true, space);
        reflectionRecycler.addItemDecoration(itemDecoration);
        reflectionAdapter = new TemplateAdapter<>(reflectionRecycler);
        // Routes taps through shouldSelect.
        reflectionAdapter.clickListener = this;

        loadReflections();
    }

    private void onTemplateChanged(FeatureEntry entry) {
        // The category here never changes from "EyeReflection", so only entries with that key are
        // accepted.
        if (entry != null && category.equals(entry.key)) {
            selectedReflection = entry.lookInfo;
            loadReflections();
        }
    }

    private void loadReflections() {
        if (reflections == null) {
            TemplateInner templateInner = MakeupConfigLoader.getInstance().getTemplateInner();
            reflections = new ArrayList<>();
            for (String key : templateInner.data.eye_reflection) {
                MakeupTemplate info = MakeupTemplate.create(key, "eye_reflection/" + key + ".png", 0);
                // An item is pro only if its key appears in reflectionNames.
                info.pro = MakeupConfigLoader.reflectionNames.contains(key);
                reflections.add(info);
            }
            MakeupTemplate none = MakeupTemplate.createNone(0);
            // None is inserted at the head before reordering. The default selection is whatever
            // item reorderByPro places first.
            reflections.add(0, none);

            reflections = MakeupConfigLoader.reorderByPro(reflections);
            if (selectedReflection == null ) {
                selectedReflection = reflections.get(0);
            }
        }
        // Covers a selected key that came from outside the list, such as paramSecondData. If
        // createItem returns null, nothing is added and the key is still passed to the adapter.
        if (!MakeupConfigLoader.containsFeatureKey(reflections, selectedReflection.key)) {
            MakeupTemplate template = MakeupResources.createItem(selectedReflection.key, "eye_reflection", 0);
            if (template != null) {
                reflections.add(template);
            }
        }
        reflectionAdapter.setItemsWithKey(reflections, selectedReflection.key, true);
    }

    @Override
    public boolean shouldSelect(ValueHolder<MakeupTemplate> holder) {
        // The none item is never gated. A pro item without a subscription opens the subscription
        // flow with no callback and is refused, so the user must tap it again after subscribing.
        if (!MakeupConfigLoader.isNoneValue(holder.objectValue.key)) {
            if (holder.objectValue.pro) {
                if (!SubscriptionPrefs.INSTANCE.isSubscribing(getContext())) {
                    SubscribeRouter.launchSubscribe(getActivity(), FeatureCodes.nameForKey(category), null);
                    return false;
                }
            }
        }

        // Only an accepted tap updates the selection and publishes it under the current category.
        selectedReflection = holder.objectValue;
        FeatureEntry entry = FeatureEntry.ofLookSelector(selectedReflection, selectedReflection.selector, category);
        viewModel.paramData.setValue(entry);
        return true;
    }

    @Override
    public void onClick(View v) {
        // The tab's none button publishes a none entry without changing selectedReflection here.
        if (v.getId() == R.id.iv_none) {
            viewModel.paramData.setValue(FeatureEntry.ofNone(category));
        }
    }
}
