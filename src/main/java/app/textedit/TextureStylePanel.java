/*
 * Lists texture templates for the "textTexture" tab above an action-button row and keeps the
 * selection in step with the texture of the shared text style. canSelectTexture publishes taps on
 * the FeatureViewModel unless the same allowed texture is tapped again, and it tracks the last
 * tapped template in selectedTexture. refreshTexture maps the style's texture key back to a
 * template, or to the "clearState" entry. Attaching the panel with a valid texture switches the
 * style to texture mode and publishes it.
 */
package app.textedit;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.activity.ComponentActivity;

import app.common2.SubscriptionPrefs;
import app.frame.data.MakeupTemplate;
import app.result.ValueHolder;
import com.jalsario.sticker.data.text.TextStyleData;
import com.jalsario.video.R;
import com.jalsario.video.feature.common.bean.ItemFeature;
import com.jalsario.video.widget.recyclerView.SmoothRecyclerView;
import makeup.text.TextTemplateManager;
import makeup.ui.TemplateAdapter;
import app.feature.UiHelper;

public class TextureStylePanel extends StylePanel {

    TemplateAdapter<MakeupTemplate> adapter;
    SmoothRecyclerView recyclerView;

    protected TextureStylePanel(ComponentActivity activity) {
        super(activity, "textTexture");
    }

    /**
     * Last texture tapped or found by refreshTexture; taps compare it by reference, not by key.
     */
    MakeupTemplate selectedTexture;

    private boolean canSelectTexture(ValueHolder holder){
        boolean update=true,result;
        // Example: tapping free texture A publishes it, and tapping A again returns true without
        // publishing. Tapping a locked A again without a subscription returns false and publishes
        // it once more.
        if(selectedTexture!=null && selectedTexture==holder.objectValue) {
            result=!((MakeupTemplate)holder.objectValue).getItem().checkPurchase || SubscriptionPrefs.INSTANCE.isSubscribing(getContext());
            // re-selecting an allowed texture does not publish it again
            if(result) {
                update=false;
            }
        } else {
            result=!((MakeupTemplate)holder.objectValue).getItem().checkPurchase || SubscriptionPrefs.INSTANCE.isSubscribing(getContext());
        }
        // Recorded whether or not the tap is allowed, so a refused texture still counts as the
        // last one tapped.
        selectedTexture=(MakeupTemplate)holder.objectValue;
        if(update) {
            viewModel.itemData.setValue(
                    new ItemFeature(((MakeupTemplate)holder.objectValue).getItem(),styleKey,((MakeupTemplate)holder.objectValue).getItem().categoryCode)
            );
        }
        return result;
    }

    private void onTextureChanged(TextStyleData textStyleData){
        refreshTexture();
    }
    private void onFeatureChanged(TextStyleData data) {
        // Updates tagged "textTexture" came from this panel and are not reflected back.
        if (data != null && !styleKey.equals(data.tempFeatureKey)) {
            refreshTexture();
        }
    }
    private void refreshTexture(){
        TextStyleData textStyleData =editorViewModel.getTextStyle();
        if(textStyleData!=null && textStyleData.getTextTexture()!=null) {
            // A texture key that matches no template clears the selection and scrolls to the first
            // item, just as a missing texture does.
            selectedTexture= TextTemplateManager.getInstance().findItem(textStyleData.getTextTexture().getTexture(),"textTexture");
            if(selectedTexture==null) {
                adapter.updateSelection("clearState");
                adapter.scrollToPosition(0,true);
            } else {
                adapter.selectItem(selectedTexture,selectedTexture.getItem().getKey(),true);
            }
        } else {
            adapter.updateSelection("clearState");
            adapter.scrollToPosition(0,true);
        }
    }

    @Override
    protected void attachView(ViewGroup parent) {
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
            adapter.clickListener=this::canSelectTexture;
            // The list starts on the "clearState" entry until refreshTexture runs.
            adapter.setItemsWithKey(TextTemplateManager.getInstance().getItemsByTab(styleKey),"clearState",true);

            observe(editorViewModel.styleLiveData,this::onTextureChanged);
            observe(editorViewModel.styleUpdates,this::onFeatureChanged);
        }
        parent.addView(container);

        TextStyleData textStyleData =editorViewModel.getTextStyle();
        // Expects getTextStyle and its texture to be non-null. This runs on every attach, and the
        // tag keeps onFeatureChanged from handling this publish.
        if(textStyleData.getTextTexture().isValid()) {
            textStyleData.tempFeatureKey =styleKey;
            textStyleData.setColorMode("texture");
            editorViewModel.styleUpdates.setValue(textStyleData);
        }
        // Moves the list to the style's texture after the optional publish above.
        refreshTexture();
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
