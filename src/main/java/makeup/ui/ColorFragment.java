/*
 * Eye colour panel: a row of iris templates above a colour palette, both kept in step with the
 * shared FeatureViewModel. Template taps go through shouldSelect, which can block pro items for
 * non-subscribers, and palette taps go through onColorSelected; both post a FeatureEntry to
 * paramData, while entries with the Color key arriving on paramSecondData restore the selection.
 * selectedItem and selectedIris are the shared state, the chosen template and its colour, and the
 * colour is attached to the template as its selector before each post.
 */
package makeup.ui;

import android.os.Bundle;
import android.text.TextUtils;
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

import app.analytics.TrackingManager;
import app.assets.ColorUtils;
import app.common2.SubscribeRouter;
import app.common2.SubscriptionPrefs;
import app.frame.data.FeatureEntry;
import app.frame.data.FeatureViewModel;
import app.frame.data.MakeupTemplate;
import app.frame.data.ValueSelector;
import app.makeup4.MakeupColorPaletteHelper;
import app.makeup4.MakeupConfigLoader;
import app.result.ValueHolder;
import app.template.MakeupResources;
import decoration.SpacingItemDecoration;
import app.help.IrisColorGuide;
import app.help.GuideQueue;

public class ColorFragment extends BaseFragment implements View.OnClickListener, ColorPickerAdapter.ColorSelectListener , TemplateAdapter.SelectionGate<MakeupTemplate> {

    public ColorFragment(){
        category = "Color";
    }

    FeatureViewModel viewModel;
    ColorPickerAdapter adapter;
    SmoothRecyclerView colorList;
    SmoothRecyclerView irisList;
    TemplateAdapter irisAdapter;

    List<MakeupTemplate> items;
    MakeupTemplate selectedItem;
    ValueSelector selectedIris;
    MakeupColorPaletteHelper helper;

    private boolean hasItems() {
        return items != null && !items.isEmpty();
    }

    /**
     * Requires selectedItem and selectedIris to be set, as refreshState ensures. The none template
     * hides the palette; any other template shows it and moves the palette onto the current
     * colour.
     */
    private void refreshVisibility(){
        if(MakeupConfigLoader.isNoneValue(selectedItem.key)){
            colorList.setVisibility(View.GONE);
        }else{
            colorList.setVisibility(View.VISIBLE);
            adapter.ensureItem(selectedIris.currentValue(), true);
        }
    }
    private void initViews(View root) {
        viewModel = new ViewModelProvider(getActivity(),new ViewModelProvider.NewInstanceFactory()).get(FeatureViewModel.class);
        // LiveData observers fire only once the view lifecycle is started, after initViews
        // returns, so irisAdapter exists before onEntryChanged can run.
        viewModel.paramSecondData.observe(getViewLifecycleOwner(), this::onEntryChanged);
        viewModel.enabledData.observe(getViewLifecycleOwner(), this::onClearRequested);

        View header = root.findViewById(R.id.categoryLayout);
        header.findViewById(R.id.actionCloseBtn).setOnClickListener(this);
        AppCompatTextView tv = header.findViewById(R.id.tab_view);
        tv.setText(R.string.name_eye_color);
        tv.setSelected(false);

        colorList = root.findViewById(R.id.lipColor);
        colorList.setVisibility(View.VISIBLE);
        adapter = new ColorPickerAdapter(colorList);
        adapter.loadAssets(getContext(), category);
        adapter.setListener(this);
        helper = new MakeupColorPaletteHelper(getActivity(), getViewLifecycleOwner(), adapter);

        irisList = root.findViewById(R.id.irisList);
        irisList.setItemAnimator(null);
        irisList.setFocusable(false);
        int space = getContext().getResources().getDimensionPixelSize(R.dimen.imageContainerPadding);
        SpacingItemDecoration decoration = new SpacingItemDecoration(space,0,0,0);
        decoration.setStartSpacing(true,space);
        decoration.setEndSpacing(true,space);
        irisList.addItemDecoration(decoration);
        irisAdapter = new TemplateAdapter(irisList);
        // The adapter asks shouldSelect before accepting a tap, so the subscription check happens
        // there.
        irisAdapter.clickListener = this;
        irisAdapter.showProTag = true;
        irisAdapter.category = category;
        refreshState();
    }

    private void onEntryChanged(FeatureEntry entry){
        if(entry != null && category.equals(entry.key)) {

            selectedItem = entry.lookInfo;
            // The colour is taken from the entry only for a real template; for the none template
            // the previous colour is kept and reattached, so choosing a template later brings it
            // back.
            if(!MakeupConfigLoader.isNoneValue(selectedItem.key)){
                selectedIris = entry.selector;
            }
            selectedItem.selector = selectedIris;
            refreshState();
        }
    }

    private void onClearRequested(Boolean enable) {
        // Drops the template list so the next loadColors rebuilds it from config; with
        // selectedItem null, palette taps are ignored until a template is chosen again.
        if (enable) {
            if(items != null){
                items.clear();
                items = null;
            }
            selectedItem = null;
        }
    }

    public static ColorFragment newInstance() {
        return new ColorFragment();

    }

    private void refreshState(){
        loadColors();
        if(selectedIris == null){
            // Placeholder colour used until an entry or palette tap supplies one, so
            // refreshVisibility has a selector to read.
            selectedIris = new ValueSelector(ColorUtils.parseColor(""));
            selectedIris.text = "";
        }
        refreshVisibility();
    }

    private void loadColors(){
        // The list is built once and reused until cleared. Example: config names a and b give
        // [default, a, b], and selectedItem falls back to the default at index 0.
        if(!hasItems()) {
            TemplateInner irisTemplate = MakeupConfigLoader.getInstance().getTemplateInner();
            items = new ArrayList<>();
            for (String name : irisTemplate.data.irisColor) {
                MakeupTemplate item = MakeupTemplate.create(name, "iriscolor/" + name + ".png", 0);
                // Names in irisGrayNames are marked pro, which shouldSelect checks before
                // accepting a tap.
                item.pro = MakeupConfigLoader.irisGrayNames.contains(name);
                items.add(item);
            }
            items.add(0, MakeupTemplate.createDefault(0));
            if(selectedItem == null){
                selectedItem = items.get(0);
            }
        }

        // A selected key missing from the list, such as one restored from an entry, is appended
        // when MakeupResources can build it; with selected key c, the list above becomes [default,
        // a, b, c].
        if(!MakeupConfigLoader.containsFeatureKey(items,selectedItem.key)){
            MakeupTemplate item = MakeupResources.createItem(selectedItem.key,"iriscolor",0);
            if(item != null){
                items.add(item);
            }
        }
        irisAdapter.setItemsWithKey(items,selectedItem.key,true);
    }


    @Override
    public boolean shouldSelect(ValueHolder<MakeupTemplate> holder) {
        if(!TextUtils.isEmpty(holder.objectValue.name)){
            TrackingManager.getInstance().logEvent(getString(R.string.dg_event_cate),getString(R.string.dg_operate_item),holder.objectValue.name);
        }
        // For non-subscribers, pro items open the subscribe screen and return false, which leaves
        // the current selection and the posted state unchanged.
        if(holder.objectValue.pro && !SubscriptionPrefs.INSTANCE.isSubscribing(getContext())){
            SubscribeRouter.launchSubscribe(getActivity(), FeatureCodes.nameForKey(category),null);
            return false;
        }
        selectedItem =  holder.objectValue;
        // The new template inherits the current colour, so switching templates keeps the chosen
        // shade.
        selectedItem.selector = selectedIris;
        refreshVisibility();

        viewModel.paramData.setValue(FeatureEntry.ofLookSelector(selectedItem,selectedItem.selector,category));

        return true;
    }

    @Override
    public void onColorSelected(ValueSelector color, int level) {
        // Palette taps are ignored while no template is selected, for example after a clear
        // request.
        if (selectedItem == null) {
            return;
        }
        selectedIris = color;
        selectedItem.selector = selectedIris;
        FeatureEntry param = FeatureEntry.ofSelector(color,category);
        param.lookInfo = selectedItem;

        viewModel.paramData.setValue(param);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.actionCloseBtn) {
            viewModel.paramData.setValue(FeatureEntry.ofNone(category));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_color,container,false);
    }



    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // The panel's help video, once (its flag).
        GuideQueue.getInstance().enqueue(new IrisColorGuide(getContext()));
    }
}
