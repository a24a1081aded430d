/*
 * Drives the dark-circle panel, which has three fixed templates (none, highlight17, highlight18)
 * built from "eye_concealer/template" and a color row that only the two highlight templates show.
 * Taps, purchases and color picks all go through setCurrentTemplate and are then published as
 * FeatureEntry values on viewModel.paramData. Entries arriving on paramSecondData are mirrored
 * back into the selection, and a true value on enabledData drops the cached templates.
 * loadDefaultTemplates must run before any setCurrentTemplate call, because that method compares
 * names against all three templates. The category field flips between "Circles" and
 * "EyeColorConcealer" with the none selection, so published entries carry whichever key is
 * current.
 */
package makeup.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.ViewModelProvider;

import app.common2.SubscribeRouter;
import app.common2.SubscriptionPrefs;
import app.frame.data.FeatureEntry;
import app.frame.data.FeatureViewModel;
import app.frame.data.MakeupTemplate;
import app.frame.data.ValueSelector;
import app.makeup4.MakeupColorPaletteHelper;
import app.makeup4.MakeupConfigHelper;
import app.makeup4.MakeupConfigLoader;
import com.jalsario.video.R;
import com.jalsario.video.feature.route.FeatureCodes;
import com.jalsario.video.feature.route.RouteResult;
import com.jalsario.video.widget.TemplateView;
import com.jalsario.video.widget.recyclerView.SmoothRecyclerView;

/**
 * 黑眼圈状态 eye_concealer
 */
public class CirclesFragment extends BaseFragment implements View.OnClickListener,  ColorPickerAdapter.ColorSelectListener {

    FeatureViewModel viewModel;
    SmoothRecyclerView colorRecycler;
    ColorPickerAdapter colorAdapter;
    LinearLayout templateContainer;
    TemplateView noneView;
    TemplateView highlight17View;
    TemplateView highlight18View;

    /**
     * Built together and dropped together; hasDefaultTemplates treats the three as one unit.
     */
    MakeupTemplate noneTemplate;
    MakeupTemplate highlight17Template;
    MakeupTemplate highlight18Template;
    /**
     * The template currently highlighted. Its selector holds the current color, which carries over
     * to the next template chosen with configChanged true.
     */
    MakeupTemplate selectedTemplate;

    MakeupColorPaletteHelper colorPanelHelper;

    public CirclesFragment() {
        // Starts as "Circles", the same value getCategoryName returns while none is selected.
        this.category = "Circles";
    }
    public static CirclesFragment newInstance() {
        return new CirclesFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_circles, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        // Activity-scoped, so this panel shares the same FeatureViewModel instance with everything
        // else in the activity.
        viewModel = new ViewModelProvider(getActivity(), new ViewModelProvider.NewInstanceFactory()).get(FeatureViewModel.class);
        viewModel.paramSecondData.observe(getViewLifecycleOwner(), this::onTemplateChanged);
        viewModel.enabledData.observe(getViewLifecycleOwner(), this::onCacheCleared);

        View categoryTab = view.findViewById(R.id.cl_tab);
        categoryTab.findViewById(R.id.iv_none).setOnClickListener(this);
        AppCompatTextView name = categoryTab.findViewById(R.id.name);
        name.setText(R.string.xiao_chu_hei_yan_quan);
        name.setSelected(false);

        colorRecycler = view.findViewById(R.id.rv_concealer_color);
        colorAdapter = new ColorPickerAdapter(colorRecycler);
        // Colors are read from the "EyeColorConcealer" assets, the same key category takes
        // whenever a highlight template is selected.
        colorAdapter.loadAssets(getContext(), "EyeColorConcealer");
        colorAdapter.setListener(this);
        colorPanelHelper = new MakeupColorPaletteHelper(getActivity(), getViewLifecycleOwner(), colorAdapter);

        noneView = view.findViewById(R.id.tv_none);
        highlight17View = view.findViewById(R.id.iv_highlight17);
        highlight18View = view.findViewById(R.id.iv_highlight18);
        templateContainer = view.findViewById(R.id.ll_template);

        // The templates must exist before displayTemplate runs, since setCurrentTemplate reads
        // their names. On the first call selectedTemplate falls back to noneTemplate.
        loadDefaultTemplates();
        displayTemplate(selectedTemplate, true);
    }

    private void onTemplateChanged(FeatureEntry entry) {
        // Only eye-concealer keys apply. lookInfo is dereferenced later, so it must be non-null.
        if (entry != null && MakeupConfigHelper.isEyeConcealer(entry.key)) {
            loadDefaultTemplates();
            // When entry.enabled is true and a selection exists, the current color overwrites the
            // incoming template's selector. When it is false, the incoming template keeps its own
            // color.
            displayTemplate(entry.lookInfo, entry.enabled);
        }
    }

    /**
     * Nulling all three templates makes loadDefaultTemplates rebuild them. Nulling the selection
     * makes it fall back to "none". A shown panel rebuilds them at once; a hidden one when shown.
     */
    private void onCacheCleared(Boolean cleared) {
        if (cleared) {
            noneTemplate = null;
            highlight17Template = null;
            highlight18Template = null;
            selectedTemplate = null;
            // A hidden panel skips the rebuild; onHiddenChanged performs it the next time the
            // panel is shown.
            if (!isHidden()) {
                loadDefaultTemplates();
                displayTemplate(selectedTemplate, true);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Keeps the user-visible hint in step with hidden, so a hidden panel reports itself as not
        // visible.
        setUserVisibleHint(!hidden);
        if (!hidden) {
            // This rebuilds only if a cache clear happened while the panel was hidden.
            // Re-displaying selectedTemplate with configChanged true copies its selector onto
            // itself, so its color is unchanged.
            loadDefaultTemplates();
            displayTemplate(selectedTemplate, true);
        }
    }

    @Override
    public void onColorSelected(ValueSelector item, int index) {
        // This is null only after a cache clear, until the templates are rebuilt; color picks made
        // in that window are dropped.
        if (selectedTemplate == null) {
            return;
        }
        // The color is stored on the template so that a later switch or redisplay keeps it. The
        // entry then uses the current category, which is "EyeColorConcealer" while a highlight is
        // selected.
        selectedTemplate.selector = item;
        FeatureEntry entry = FeatureEntry.ofSelector(item, category);
        entry.lookInfo = selectedTemplate;
        viewModel.paramData.setValue(entry);
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        // Dispatches on view id. The lint suppression covers switching on resource ids.
        switch (view.getId()) {
            case R.id.iv_none:
                // The tab's none button only publishes a none entry. The local selection changes
                // only if that entry comes back through paramSecondData.
                viewModel.paramData.setValue(FeatureEntry.ofNone(category));
                break;
            case R.id.tv_none:
                // The cast requires each template view's tag to hold its MakeupTemplate.
                applyTemplate((MakeupTemplate) view.getTag());
                break;
            case R.id.iv_highlight17:
            case R.id.iv_highlight18:
                // Both highlight templates require an active subscription. Without one, the
                // subscription flow opens and the template is applied afterwards only if
                // subscribing succeeded.
                if (SubscriptionPrefs.INSTANCE.isSubscribing(getActivity())) {
                    applyTemplate((MakeupTemplate) view.getTag());
                } else {
                    requestPurchase((MakeupTemplate) view.getTag());
                }
                break;
        }
    }

    private void requestPurchase(MakeupTemplate template) {
        SubscribeRouter.launchSubscribe(getActivity(), FeatureCodes.nameForId("302"), result -> onPurchaseResult(template, result));
    }

    private void onPurchaseResult(MakeupTemplate template, RouteResult result) {
        // The route result is ignored. Subscription state is queried again, so leaving the flow
        // without subscribing applies nothing.
        if (SubscriptionPrefs.INSTANCE.isSubscribing(getActivity())) {
            applyTemplate(template);
        }
    }

    private void applyTemplate(MakeupTemplate template) {
        // configChanged true carries the previous color onto the new template before it is
        // published. For example, a color picked on highlight17 stays in place after tapping
        // highlight18.
        setCurrentTemplate(template, true);
        // selectedTemplate is the template set just above, and category has already been
        // recomputed; tapping a highlight therefore publishes under "EyeColorConcealer".
        viewModel.paramData.setValue(FeatureEntry.ofLookSelector(selectedTemplate, selectedTemplate.selector, category));
    }

    private void loadDefaultTemplates() {
        // Templates are built once and rebuilt only after onCacheCleared has nulled them.
        if (hasDefaultTemplates()) {
            return;
        }
        String directory = "eye_concealer/template";

        noneTemplate = MakeupTemplate.create("none", directory + "/none.png", 0);
        // Each template gets its color data from the same directory it was created from.
        MakeupConfigLoader.loadColorFile(noneTemplate, directory);
        noneTemplate.pro = false;
        noneView.bindWithTitle(noneTemplate, getString(R.string.xiao_chu_hei_yan_quan), category, false);
        noneView.setOnClickListener(this);
        // An existing selection survives a rebuild. It still matches the new instances, because
        // setCurrentTemplate compares templates by name rather than by reference.
        if (selectedTemplate == null) {
            selectedTemplate = noneTemplate;
        }
        highlight17Template = MakeupTemplate.create("highlight17", directory + "/highlight17.png", 0);
        MakeupConfigLoader.loadColorFile(highlight17Template, directory);
        highlight17Template.pro = true;
        highlight17View.bindWithTitle(highlight17Template, getString(R.string.gao_guang), category, false);
        highlight17View.setOnClickListener(this);

        highlight18Template = MakeupTemplate.create("highlight18", directory + "/highlight18.png", 0);
        highlight18Template.pro = true;
        MakeupConfigLoader.loadColorFile(highlight18Template, directory);
        highlight18View.bindWithTitle(highlight18Template, getString(R.string.qiang_hua), category, false);
        highlight18View.setOnClickListener(this);
    }

    private boolean hasDefaultTemplates() {
        return noneTemplate != null && highlight17Template != null && highlight18Template != null;
    }

    private void displayTemplate(MakeupTemplate template, boolean configChanged) {
        showTemplate(template, configChanged);
    }

    private void showTemplate(MakeupTemplate item, boolean configChanged) {
        // The template container is made visible on every display, whichever template is shown.
        templateContainer.setVisibility(View.VISIBLE);
        setCurrentTemplate(item, configChanged);
    }

    private void setCurrentTemplate(MakeupTemplate item, boolean configChanged) {
        // The first selection has no predecessor, so it keeps its own selector.
        if (selectedTemplate != null && configChanged) {
            item.selector = selectedTemplate.selector;
        }
        selectedTemplate = item;
        // Matching is by name. A name that matches none of the three updates selectedTemplate and
        // category but leaves the highlight states unchanged.
        if (item.name.equals(noneTemplate.name)) {
            noneView.setSelected(true);
            colorRecycler.setVisibility(View.GONE);
            highlight17View.setSelected(false);
            highlight18View.setSelected(false);
        } else if (item.name.equals(highlight17Template.name)) {
            noneView.setSelected(false);
            colorRecycler.setVisibility(View.VISIBLE);
            highlight17View.setSelected(true);
            highlight18View.setSelected(false);
            // This requires a non-null selector, supplied either by loadColorFile or by the
            // carry-over above. ensureItem moves the color row to that value.
            colorAdapter.ensureItem(selectedTemplate.selector.currentValue(), true);
        } else if (item.name.equals(highlight18Template.name)) {
            noneView.setSelected(false);
            colorRecycler.setVisibility(View.VISIBLE);
            highlight17View.setSelected(false);
            highlight18View.setSelected(true);
            colorAdapter.ensureItem(selectedTemplate.selector.currentValue(), true);
        }
        // Recomputed after the view selection states change, so category follows the none view's
        // state: "Circles" when it is selected, otherwise "EyeColorConcealer".
        category = getCategoryName();
    }

    private String getCategoryName() {
        if (noneView.isSelected()) {
            return "Circles";
        } else {
            return "EyeColorConcealer";
        }
    }

}
