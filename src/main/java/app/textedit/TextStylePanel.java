/*
 * Lists the text-style templates for the "textStyle" tab above an action-button row. A tap goes to
 * canSelect, which publishes the tapped item on the FeatureViewModel and returns true only when
 * the item is free or the user subscribes. The panel also observes itemSelection on the
 * TextViewModel and moves the list's selection to match items chosen elsewhere.
 */
package app.textedit;

import app.feature.UiHelper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.activity.ComponentActivity;

import app.common2.SubscriptionPrefs;
import app.frame.data.MakeupTemplate;
import app.result.ValueHolder;
import com.jalsario.video.R;
import com.jalsario.video.feature.common.bean.ItemData;
import com.jalsario.video.feature.common.bean.ItemFeature;
import com.jalsario.video.widget.recyclerView.SmoothRecyclerView;
import makeup.text.TextTemplateManager;
import makeup.ui.TemplateAdapter;

public class TextStylePanel extends StylePanel{
    TemplateAdapter<MakeupTemplate> adapter;
    SmoothRecyclerView recyclerView;

    public TextStylePanel(ComponentActivity activity) {
        super(activity,"textStyle");
    }

    private boolean canSelect(ValueHolder holder){
        // The item is published before the purchase check, so a locked template is still reported
        // on itemData, and only the return value reflects the check.
        viewModel.itemData.setValue(
                new ItemFeature(((MakeupTemplate)holder.objectValue).getItem(),styleKey,((MakeupTemplate)holder.objectValue).getItem().categoryCode)
        );
        return !((MakeupTemplate)holder.objectValue).getItem().checkPurchase || SubscriptionPrefs.INSTANCE.isSubscribing(getContext());
    }

    // on data changed
    private void onDataChanged(ItemData itemData){
        if(itemData==null)
            return;
        // A key that is already selected is skipped, so the list is not re-selected and
        // re-scrolled.
        if(itemData.getKey().equals(adapter.getSelectedKey()))
            return;
        // ItemFeature values and the "clearState" key are marked by key alone, and "clearState"
        // also scrolls to the start. Any other item is looked up among the "textStyle" templates
        // and selected with that template.
        if((itemData instanceof ItemFeature) || "clearState".equals(itemData.getKey())) {
            adapter.updateSelection(itemData.getKey());
            if("clearState".equals(itemData.getKey()))
                adapter.scrollToPosition(0,true);
        } else {
            adapter.selectItem(TextTemplateManager.getInstance().findItem(itemData.getKey(),styleKey),itemData.getKey(),true);
        }
    }

    @Override
    public void attachView(ViewGroup parent) {
        if(container==null) {
            container=new LinearLayout(getContext());
            container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            ((LinearLayout)container).setOrientation(LinearLayout.VERTICAL);
            container.setClipChildren(false);container.setClipToPadding(false);

            recyclerView=new SmoothRecyclerView(getContext());
            UiHelper.setupRecyclerView(recyclerView);
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,getContext().getResources().getDimensionPixelOffset(R.dimen.feature_recycler_height));
            container.addView(recyclerView,params);
            new ActionButtonPanel(activity,styleKey).attachView(container);

            adapter=new TemplateAdapter<>(recyclerView);
            adapter.category=styleKey;
            adapter.clickListener=this::canSelect;
            // The list starts with the key "0" selected.
            adapter.setItemsWithKey(TextTemplateManager.getInstance().getItemsByTab(styleKey),"0",true);
            // Registered once, on the first attach, together with the adapter.
            observe(editorViewModel.itemSelection,this::onDataChanged);
        }
        parent.addView(container);
    }

    @Override
    protected void setup() {
        initViewModel();
        initEditorViewModel();
    }

    @Override
    public void release() {

    }

    @Override
    public void onClick(View v) {

    }
}
