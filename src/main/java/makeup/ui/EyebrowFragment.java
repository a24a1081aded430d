/*
 * Drives the eyebrow panel: a template list (none plus TemplateRepository features) above a color
 * row that hides for none. Each tap passes through shouldSelect. A pro template needs a
 * subscription, and a template whose files don't match yet is prepared and parked in the inherited
 * cache map. onDLTransactionFinish applies it once its DownloadResult arrives on the main thread.
 * tintData receives 1 when preparation reports ready and 2 when a result arrives, either success
 * or failure. Colors and selections are published on paramData; paramSecondData entries keyed
 * "Eyebrow" update the selection, and enabledData true drops the cached list.
 */
package makeup.ui;

import app.common2.LiveEventBus;
import app.common2.SubscribeRouter;
import app.common2.SubscriptionPrefs;
import app.frame.data.FeatureEntry;
import app.frame.data.FeatureViewModel;
import app.frame.data.MakeupTemplate;
import app.frame.data.ValueSelector;
import app.makeup4.MakeupColorPaletteHelper;
import app.makeup4.MakeupConfigLoader;
import app.makeup4.TemplateRepository;
import app.result.ValueHolder;
import app.template.MakeupResources;
import com.jalsario.video.R;
import com.jalsario.video.feature.route.FeatureCodes;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.hjq.toast.ToastUtils;
import com.jalsario.video.widget.recyclerView.SmoothRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;
import events.DownloadResult;
import decoration.SpacingItemDecoration;
import app.help.EyebrowGuide;
import app.help.GuideQueue;

public class EyebrowFragment extends BaseFragment<MakeupTemplate> implements View.OnClickListener, ColorPickerAdapter.ColorSelectListener, TemplateAdapter.SelectionGate<MakeupTemplate> {

    FeatureViewModel viewModel;

    SmoothRecyclerView toolRecycler;
    SmoothRecyclerView colorRecycler;


    TemplateAdapter templateAdapter;
    ColorPickerAdapter colorAdapter;

    /**
     * Built lazily by refreshTemplateList. It is discarded by onCacheCleared and rebuilt on the
     * next refreshAll.
     */
    List<MakeupTemplate> templates;

    MakeupTemplate selectedTemplate;

    /**
     * Kept so that onDestroy can remove the same observer instance that was added with
     * observeForever.
     */
    Observer<Boolean> proObserver;

    MakeupColorPaletteHelper colorPanelHelper;

    public EyebrowFragment() {
        this.category = "Eyebrow";
    }

    public static EyebrowFragment newInstance() {
        return new EyebrowFragment();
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
        GuideQueue.getInstance().enqueue(new EyebrowGuide(getContext()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A forever observer is not bound to any lifecycle, so it stays registered until it is
        // removed explicitly.
        if (proObserver != null) {
            LiveEventBus.getProState().removeObserver(proObserver);
        }
    }

    private void initViews(View view) {
        proObserver = EyebrowFragment::onPurchaseChanged;
        LiveEventBus.getProState().observeForever(proObserver);

        viewModel = new ViewModelProvider(getActivity(), new ViewModelProvider.NewInstanceFactory()).get(FeatureViewModel.class);
        viewModel.paramSecondData.observe(getViewLifecycleOwner(), this::onTemplateChanged);
        viewModel.enabledData.observe(getViewLifecycleOwner(), this::onCacheCleared);

        View categoryTab = view.findViewById(R.id.cl_tab);
        categoryTab.findViewById(R.id.iv_none).setOnClickListener(this);
        AppCompatTextView name = categoryTab.findViewById(R.id.name);
        name.setText(R.string.ban_mei);
        name.setSelected(false);

        colorRecycler = view.findViewById(R.id.rv_color);
        // Shown at first; updateColorRow then hides it whenever the none template is selected.
        colorRecycler.setVisibility(View.VISIBLE);
        colorAdapter = new ColorPickerAdapter(colorRecycler);
        // Color assets are loaded under the category key "Eyebrow".
        colorAdapter.loadAssets(getContext(), category);
        colorAdapter.setListener(this);
        colorPanelHelper = new MakeupColorPaletteHelper(getActivity(), getViewLifecycleOwner(), colorAdapter);

        toolRecycler = view.findViewById(R.id.rv_item);
        toolRecycler.setItemAnimator(null);
        toolRecycler.setFocusable(false);

        int space = getContext().getResources().getDimensionPixelSize(R.dimen.dp_10);
        SpacingItemDecoration itemDecoration = new SpacingItemDecoration(space, 0, 0, 0);
        itemDecoration.setStartSpacing(true, space);
        itemDecoration.setEndSpacing(true, space);
        toolRecycler.addItemDecoration(itemDecoration);
        templateAdapter = new TemplateAdapter<>(toolRecycler);
        templateAdapter.clickListener = this;
        templateAdapter.showProTag = true;
        templateAdapter.category = category;

        // The list is refreshed first so that selectedTemplate is non-null before updateColorRow
        // reads it.
        refreshAll();
    }

    private static void onPurchaseChanged(Boolean purchased) {
        purchased.booleanValue();
    }

    /**
     * Only entries whose key equals this category apply. A template that arrives without a color
     * gets its color file loaded first, because updateColorRow reads selectedTemplate.selector.
     */
    private void onTemplateChanged(FeatureEntry entry) {
        if (entry != null && category.equals(entry.key)) {
            selectedTemplate = entry.lookInfo;
            if (selectedTemplate.selector == null) {
                MakeupConfigLoader.loadColorFile(selectedTemplate, "eyebrow");
            }
            refreshAll();
        }
    }

    private void onCacheCleared(Boolean cleared) {
        // Unlike the dark-circle panel, nothing is rebuilt here. The list returns on the next
        // refreshAll, and until then color picks are ignored because selectedTemplate is null.
        if (cleared) {
            if (templates != null) {
                templates.clear();
                templates = null;
            }
            selectedTemplate = null;
        }
    }

    private void refreshAll() {
        refreshTemplateList();
        updateColorRow();
    }

    private void refreshTemplateList() {
        // An empty list counts as missing and is rebuilt, as a null list is.
        if (!hasTemplates()) {
            templates = new ArrayList<>();
            MakeupTemplate none = MakeupTemplate.createNone(0);
            templates.add(none);
            List<MakeupTemplate> features = TemplateRepository.getInstance().getFeatures(category, 0);
            // With no features, the list holds only the none item.
            if (features != null) {
                templates.addAll(features);
            }
            if (selectedTemplate == null) {
                selectedTemplate = none;
            }
        }
        // Appends a template selected from outside the list. Its color file is loaded so that
        // updateColorRow finds a selector.
        if (!MakeupConfigLoader.containsFeatureKey(templates, selectedTemplate.key)) {
            MakeupTemplate template = MakeupResources.createItem(selectedTemplate.key, "eyebrow", 0);
            if (template != null) {
                MakeupConfigLoader.loadColorFile(template, "eyebrow");
                templates.add(template);
            }
        }
        templateAdapter.setItemsWithKey(templates, selectedTemplate.key, true);
    }

    @Override
    public boolean shouldSelect(ValueHolder<MakeupTemplate> holder) {
        // The pro check comes first, so non-subscribers never start a download.
        if (holder.objectValue.pro) {
            if (!SubscriptionPrefs.INSTANCE.isSubscribing(getContext())) {
                SubscribeRouter.launchSubscribe(getActivity(), FeatureCodes.nameForKey(category), null);
                return false;
            }
        }
        // Files not yet matched: the tap is refused and the template is selected later, from
        // onDLTransactionFinish. tintData 1 is posted only when prepareFeatureFiles returns true.
        if (!TemplateRepository.isTemplateMatch(category, holder.objectValue.key, holder.objectValue.templateType)) {
            register();
            boolean readyToApply = TemplateRepository.prepareFeatureFiles(cache, holder.objectValue, category, holder.objectValue.templateType, true);
            if (readyToApply) {
                viewModel.tintData.setValue(new ValueHolder<>(1));
            }
            return false;
        } else {
            selectTemplate(holder.objectValue);
            return true;
        }
    }


    private void selectTemplate(MakeupTemplate template) {
        selectedTemplate = template;
        // The new template adopts the color currently selected in the color row, so a chosen color
        // persists across template switches.
        template.selector = colorAdapter.getSelectedItem();
        updateColorRow();
        FeatureEntry entry = FeatureEntry.ofLookSelector(selectedTemplate, selectedTemplate.selector, category);
        viewModel.paramData.setValue(entry);
    }

    private boolean hasTemplates() {
        return templates != null && !templates.isEmpty();
    }

    @Override
    public void onColorSelected(ValueSelector item, int index) {
        // This is null between a cache clear and the next refresh; color picks made then are
        // dropped.
        if (selectedTemplate == null) {
            return;
        }
        selectedTemplate.selector = item;
        FeatureEntry entry = FeatureEntry.ofSelector(item, category);
        entry.lookInfo = selectedTemplate;
        viewModel.paramData.setValue(entry);
    }


    private void updateColorRow() {
        // Non-none templates need a non-null selector at this point.
        if (MakeupConfigLoader.isNoneValue(selectedTemplate.key)) {
            colorRecycler.setVisibility(View.GONE);

        } else {
            colorRecycler.setVisibility(View.VISIBLE);
            colorAdapter.ensureItem(selectedTemplate.selector.currentValue(), true);
        }
    }

    // 模板下载回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDLTransactionFinish(DownloadResult result) {
        // Ignores results that aren't pending for this panel, including an empty key or a null
        // cache.
        if (cache == null || result == null || TextUtils.isEmpty(result.key) || !cache.containsKey(result.key)) {
            return;
        }
        // Removing the key first means a repeated result for the same key is ignored.
        MakeupTemplate template = cache.remove(result.key);
        if (result.success) {
            int typeCode = TemplateRepository.toTypeCode(category, template.templateType);
            TemplateRepository.applyRecommendColors(template, typeCode, template.templateType);
            // The adapter highlight is set directly, so this selection does not go through
            // shouldSelect again.
            templateAdapter.updateSelection(template.key);
            selectTemplate(template);
            // Posted in both branches, so the state started by the value 1 always ends.
            viewModel.tintData.setValue(new ValueHolder<>(2));
        } else {
            viewModel.tintData.setValue(new ValueHolder<>(2));
            ToastUtils.show(R.string.template_down_failure);
        }
    }

    @Override
    public void onClick(View v) {
        // The tab's none button publishes a none entry; the local selection changes only through
        // paramSecondData.
        if (v.getId() == R.id.iv_none) {
            viewModel.paramData.setValue(FeatureEntry.ofNone(category));
        }
    }
}
