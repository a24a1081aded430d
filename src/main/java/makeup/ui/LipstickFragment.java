/*
 * Lipstick panel with five finishes (satin, gloss, matte, shimmer, metallic) above a colour
 * palette whose assets depend on the finish. The finish key is kept in category, set to Lipstick
 * (satin) while the layouts are bound; each finish change reloads the palette for that key and
 * posts the palette's current item, and colour taps post under the current key. Shimmer and
 * metallic need a subscription, and lipstick entries arriving on paramSecondData restore the
 * finish and colour.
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
import com.jalsario.video.feature.route.FeatureCodes;
import com.jalsario.video.widget.FeatureLayout;
import com.jalsario.video.widget.recyclerView.SmoothRecyclerView;

import app.analytics.TrackingManager;
import app.common2.SubscribeRouter;
import app.common2.SubscriptionPrefs;
import app.feature.BadgeHelper;
import app.frame.data.FeatureEntry;
import app.frame.data.FeatureViewModel;
import app.frame.data.MakeupParam;
import app.frame.data.ValueSelector;
import app.makeup4.MakeupColorPaletteHelper;
import app.makeup4.MakeupConfigHelper;

public class LipstickFragment extends BaseFragment implements View.OnClickListener, ColorPickerAdapter.ColorSelectListener {



    FeatureViewModel viewModel;
    ColorPickerAdapter adapter;
    SmoothRecyclerView lipList;
    MakeupColorPaletteHelper helper;

    FeatureLayout satinLayout;
    FeatureLayout glossLayout;
    FeatureLayout matteLayout;
    FeatureLayout shimmerLayout;
    FeatureLayout metallicLayout;

    /**
     * Maps category to its layout; any key other than the first four, including Metallic,
     * highlights the metallic layout.
     */
    private void updateSelection() {

        clearSelection();
        switch (category) {
            case "Lipstick":
                satinLayout.setSelected(true);
                break;
            case "Gloss":
                glossLayout.setSelected(true);
                break;
            case "Matte":
                matteLayout.setSelected(true);
                break;
            case "Shimmer":
                shimmerLayout.setSelected(true);
                break;
            default:
                metallicLayout.setSelected(true);
                break;
        }
    }

    /**
     * Order matters: the palette must be loaded for category before scrolling to its selected
     * index.
     */
    private void initState() {

        setupAdapter();
        restoreScroll();
        updateSelection();

    }

    private void restoreScroll(){
        lipList.scrollToPositionSmart(adapter.getSelectedIndex(),false);
    }
    private void initViews(View root) {
        View header = root.findViewById(R.id.categoryLayout);
        header.findViewById(R.id.actionCloseBtn).setOnClickListener(this);
        AppCompatTextView tv = header.findViewById(R.id.tab_view);
        tv.setText(R.string.name_lipstick);
        tv.setSelected(false);

        // bindLayouts must come before initState and the observer, because it sets category, and a
        // switch on a null String throws.
        bindLayouts(root);
        lipList = root.findViewById(R.id.lipList);
        adapter = new ColorPickerAdapter(lipList);
        adapter.setListener(this);
        helper = new MakeupColorPaletteHelper(getActivity(), getViewLifecycleOwner(), adapter);

        // Registered after the palette exists and category is set, so onProductChanged can reload
        // assets as soon as an entry arrives.
        viewModel = new ViewModelProvider(getActivity(), new ViewModelProvider.NewInstanceFactory()).get(FeatureViewModel.class);
        viewModel.paramSecondData.observe(getViewLifecycleOwner(), this::onProductChanged);

        initState();

    }

    private void bindLayouts(View root) {
        satinLayout = root.findViewById(R.id.id_satin);
        satinLayout.setOnClickListener(this);
        glossLayout = root.findViewById(R.id.id_gloss);
        glossLayout.setOnClickListener(this);
        matteLayout = root.findViewById(R.id.id_matte);
        matteLayout.setOnClickListener(this);
        shimmerLayout = root.findViewById(R.id.id_shimmer);
        // Shimmer and metallic carry badges, the same two finishes that onLayoutClicked gates
        // behind a subscription.
        BadgeHelper.showBadges(getActivity(),shimmerLayout,true,false);
        shimmerLayout.setOnClickListener(this);
        metallicLayout = root.findViewById(R.id.id_metallic);
        BadgeHelper.showBadges(getActivity(),metallicLayout,true,false);
        metallicLayout.setOnClickListener(this);

        clearSelection();
        satinLayout.setSelected(true);
        category = "Lipstick";

    }

    private void onProductChanged(FeatureEntry param) {
        if (param != null && MakeupConfigHelper.isLipstick(param.key)) {
            category = param.key;
            setupAdapter();
            updateSelection();
            // Assets are reloaded before ensureItem so the incoming colour is looked up in the new
            // finish's palette.
            adapter.ensureItem(param.selector.currentValue(), true);
        }
    }

    public static LipstickFragment newInstance() {
        return new LipstickFragment();
    }

    /**
     * Each choice logs two events: an item event with the bare finish name and a style event
     * prefixed with lipstick_, such as lipstick_matte.
     */
    private void trackLipstickChoice(String category){
        TrackingManager.getInstance().logEvent(getString(R.string.dg_event_lipstick),
                getString(R.string.dg_operate_item), category);

        TrackingManager.getInstance().logEvent(getString(R.string.dg_event_liner),
                getString(R.string.dg_operate_style), "lipstick_"+category);

    }

    private void clearSelection() {

        satinLayout.setSelected(false);
        glossLayout.setSelected(false);
        matteLayout.setSelected(false);
        shimmerLayout.setSelected(false);
        metallicLayout.setSelected(false);

    }

    private void setupAdapter() {
        adapter.loadAssets(getContext(), category);
    }

    @Override
    public void onColorSelected(ValueSelector color, int level) {
        // Colour taps pass 1 and 1 to FeatureEntry.ofParam, where finish taps pass 2 and 2.
        viewModel.paramData.setValue(FeatureEntry.ofParam(color, category, 1, 1));
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_satin:
            case R.id.id_gloss:
            case R.id.id_matte:
            case R.id.id_shimmer:
            case R.id.id_metallic:
                onLayoutClicked(view);
                break;
            case R.id.actionCloseBtn:
                // Close posts a none entry for the current finish key.
                viewModel.paramData.setValue(FeatureEntry.ofNone(category));
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_lipstick, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);



        initViews(view);
    }

    public String getCategory() {
        return category;
    }

    public MakeupParam buildParams() {
        // Builds with level 2 and second argument 0 for whatever finish is current.
        int level = 2;

        return MakeupParam.create(category, 0, level);
    }


    public void onLayoutClicked(View root) {
        String newCategory;
        // Tracking runs before both gates, so taps that are blocked or repeated are still logged.
        boolean needPay = false;
        if (root == satinLayout) {
            trackLipstickChoice("satin");
            newCategory = "Lipstick";
        } else if (root == glossLayout) {
            trackLipstickChoice("gloss");
            newCategory = "Gloss";
        } else if (root == matteLayout) {
            trackLipstickChoice("matte");
            newCategory = "Matte";
        } else {
            needPay = true;
            if (root == shimmerLayout) {
                trackLipstickChoice("shimmer");
                newCategory = "Shimmer";
            } else {
                trackLipstickChoice("metallic");
                newCategory = "Metallic";
            }
        }
        // Non-subscribers go to the subscribe screen and the finish stays as it was.
        if (needPay && !SubscriptionPrefs.INSTANCE.isSubscribing(getContext())) {
            SubscribeRouter.launchSubscribe(getActivity(),FeatureCodes.nameForId("202"),null);
            return;
        }

        // Tapping the finish already shown does nothing further, so the palette is neither
        // reloaded nor reposted.
        if (root.isSelected()) {
            return;
        }

        clearSelection();

        category = newCategory;

        root.setSelected(true);
        // Assets are reloaded for the new key before getSelectedItem, so the posted colour comes
        // from the new palette.
        setupAdapter();

        viewModel.paramData.setValue(FeatureEntry.ofParam(adapter.getSelectedItem(),category, 2, 2));

    }


}
