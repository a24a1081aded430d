/*
 * Runs a foundation panel where the user picks a finish (satin, cushion or dewy) and a shade, and
 * each choice is published as a FeatureEntry on the paramData of the activity-scoped
 * FeatureViewModel. setupViews binds the finish buttons, builds the shade adapter and palette
 * helper, and then observes paramSecondData, so a foundation key set elsewhere switches the
 * finish, reloads the shades and moves the shade selection. The inherited category field holds the
 * current finish key and ties every path together: loadAssets reads it, selectActiveOption maps it
 * to a button, and each outgoing entry is tagged with it. Cushion and dewy pass a subscription
 * check before category may change.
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

import app.common2.SubscribeRouter;
import app.common2.SubscriptionPrefs;

import app.makeup4.MakeupColorPaletteHelper;
import app.makeup4.MakeupConfigHelper;

import app.frame.data.FeatureEntry;
import app.frame.data.FeatureViewModel;
import app.frame.data.MakeupParam;
import app.frame.data.ValueSelector;

import app.analytics.TrackingManager;
import app.feature.BadgeHelper;
import com.jalsario.video.feature.route.FeatureCodes;
import app.help.FoundationProGuide;
import app.help.FoundationProTipGuide;
import app.help.GuideQueue;

public class FoundationFragment extends BaseFragment implements View.OnClickListener, ColorPickerAdapter.ColorSelectListener {
    FeatureViewModel viewModel;
    ColorPickerAdapter shadeSelector;
    SmoothRecyclerView shadeList;
    MakeupColorPaletteHelper panelController;
    FeatureLayout satinOption;
    FeatureLayout cushionOption;
    FeatureLayout dewyOption;
    boolean reloadNeeded;

    public FoundationFragment() {
        this.reloadNeeded = false;
    }

    /**
     * Clears all three buttons and then highlights the one matching category. For example,
     * "Foundation_dewy" selects dewyOption, while an unknown key leaves no button selected.
     */
    private void selectActiveOption() {
        clearOptionSelection();
        switch (this.category) {
            case "Foundation":
                this.satinOption.setSelected(true);
                return;
            case "Foundation_dewy":
                this.dewyOption.setSelected(true);
                return;
            case "Foundation_cushion":
                this.cushionOption.setSelected(true);
                return;
            default:
                return;
        }
    }


    /**
     * Shades are loaded for the current category before applyShadeList scrolls, so the scroll
     * targets the index of the freshly loaded list.
     */
    private void initState() {
        applyFoundationToPanel();
        applyShadeList();
        selectActiveOption();
    }

    private void applyShadeList() {
        this.shadeList.setVisibility(View.VISIBLE);
        this.shadeList.scrollToPositionSmart(this.shadeSelector.getSelectedIndex(), false);
    }

    /**
     * bindOptions must run before initState, because selectActiveOption and clearOptionSelection
     * dereference the three option fields and bindOptions sets the starting category.
     */
    private void setupViews(View root) {
        View toolbar = root.findViewById(R.id.sub_panel_id);
        toolbar.findViewById(R.id.iv_toolbar_back).setOnClickListener(this);
        AppCompatTextView title = toolbar.findViewById(R.id.tv_toolbar_title);
        title.setText(R.string.foundation);
        title.setSelected(false);
        bindOptions(root);
        this.shadeList = root.findViewById(R.id.mcs_colors);
        this.shadeSelector = new ColorPickerAdapter(this.shadeList);
        this.shadeSelector.setListener(this);
        this.panelController = new MakeupColorPaletteHelper(getActivity(), getViewLifecycleOwner(), this.shadeSelector);
        // Using the activity as the owner gives one FeatureViewModel per activity, shared with the
        // other makeup panels.
        this.viewModel = new ViewModelProvider(getActivity(), new ViewModelProvider.NewInstanceFactory()).get(FeatureViewModel.class);
        // The observer is bound to the view lifecycle, so it stops with the view and a recreated
        // view registers its own.
        this.viewModel.paramSecondData.observe(getViewLifecycleOwner(), entry -> onFoundationChanged(entry));
        initState();
    }

    private void bindOptions(View root) {
        this.satinOption = root.findViewById(R.id.btn_satin);
        this.satinOption.setOnClickListener(this);
        this.cushionOption = root.findViewById(R.id.btn_cushion);
        // Badges go only on the two options that onOptionClicked puts behind the subscription
        // check.
        BadgeHelper.showBadges(getActivity(), this.cushionOption, true, false);
        this.cushionOption.setOnClickListener(this);
        this.dewyOption = root.findViewById(R.id.btn_dewy);
        BadgeHelper.showBadges(getActivity(), this.dewyOption, true, false);
        this.dewyOption.setOnClickListener(this);
        // Satin and "Foundation" are the starting state, set before initState loads the shades for
        // that category.
        clearOptionSelection();
        this.satinOption.setSelected(true);
        this.category = "Foundation";
    }

    /**
     * Null entries and non-foundation keys are ignored. The key becomes category before loadAssets
     * reads it, and then the shade matching the entry selector's current value is ensured in the
     * adapter. Nothing is published back to paramData here.
     */
    private void onFoundationChanged(FeatureEntry entry) {
        if (entry != null && MakeupConfigHelper.isFoundation(entry.key)) {
            this.category = entry.key;
            applyFoundationToPanel();
            selectActiveOption();
            this.shadeSelector.ensureItem(entry.selector.currentValue(), true);
        }
    }


    public static FoundationFragment newInstance() {
        return new FoundationFragment();
    }

    /**
     * Logs two events per choice: the raw type under one category, and the same type with a prefix
     * under another, so "dewy" is also logged as "foundation_dewy".
     */
    private void logFoundationEvent(String type) {
        TrackingManager.getInstance().logEvent(
                getString(R.string.featureCat),
                getString(R.string.selectedFoundation),
                type);
        TrackingManager.getInstance().logEvent(
                getString(R.string.bodyAI),
                getString(R.string.selectedLaser),
                "foundation_" + type);
    }

    private void clearOptionSelection() {
        this.satinOption.setSelected(false);
        this.cushionOption.setSelected(false);
        this.dewyOption.setSelected(false);
    }

    /**
     * The shade assets depend only on category, so callers must update category before calling
     * this.
     */
    private void applyFoundationToPanel() {
        this.shadeSelector.loadAssets(getContext(), this.category);
    }

    @Override
    public void onColorSelected(ValueSelector selector, int position) {
        // A shade tap publishes the tapped selector under the current finish with the arguments 1,
        // 1, whereas a finish switch in onOptionClicked uses 2, 2.
        this.reloadNeeded = false;
        FeatureEntry param = FeatureEntry.ofParam(selector, this.category, 1, 1);
        this.viewModel.paramData.setValue(param);
    }

    @SuppressLint({"NonConstantResourceId"})
    @Override // android.view.View.OnClickListener
    public void onClick(View clicked) {
        // All three finish buttons share one handler. The back button publishes a "none" entry for
        // whichever finish is current.
        switch (clicked.getId()) {
            case R.id.btn_cushion:
            case R.id.btn_dewy:
            case R.id.btn_satin:
                onOptionClicked(clicked);
                return;
            case R.id.iv_toolbar_back:
                this.viewModel.paramData.setValue(FeatureEntry.ofNone(this.category));
                return;
            default:
                return;
        }
    }

    @Override // androidx.fragment.app.Fragment
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.af_makeup_two, container, false);
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
        // The foundation pro help video, once (its flag), then the pro tip guide behind it.
        GuideQueue.getInstance().enqueue(new FoundationProGuide(getContext()));
        GuideQueue.getInstance().enqueue(new FoundationProTipGuide(this, null));
    }

    public String getFoundationType() {
        return this.category;
    }

    /**
     * Builds the request from the current finish key with the fixed arguments 0 and 2, so it
     * reflects the latest finish switch or observed entry.
     */
    public MakeupParam buildRequest() {
        return MakeupParam.create(this.category, 0, 2);
    }

    /**
     * The click is logged before the subscription check, so a blocked tap on cushion or dewy is
     * still logged. Any view other than satin or cushion is treated as dewy.
     */
    public void onOptionClicked(View clicked) {
        // cushion and dewy need a subscription
        boolean restricted = false;
        String target;
        if (clicked == this.satinOption) {
            logFoundationEvent("satin");
            target = "Foundation";
        } else if (clicked == this.cushionOption) {
            logFoundationEvent("cushion");
            target = "Foundation_cushion";
            restricted = true;
        } else {
            logFoundationEvent("dewy");
            target = "Foundation_dewy";
            restricted = true;
        }
        // A non-subscriber tapping a restricted finish is sent to the subscribe screen, and
        // category, the buttons and the shades all stay unchanged.
        if (restricted && !SubscriptionPrefs.INSTANCE.isSubscribing(getContext())) {
            SubscribeRouter.launchSubscribe(getActivity(), FeatureCodes.nameForId("103"), null);
        } else if (!clicked.isSelected()) {
            // Category changes first because applyFoundationToPanel loads shades by it. The
            // adapter's selected item is read only after that reload, so the published entry
            // carries a shade from the new finish's list.
            this.category = target;
            clearOptionSelection();
            clicked.setSelected(true);
            applyFoundationToPanel();
            ValueSelector valueSelector = this.shadeSelector.getSelectedItem();
            this.viewModel.paramData.setValue(FeatureEntry.ofParam(valueSelector, target, 2, 2));
        }
    }
}
