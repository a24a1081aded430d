/*
 * Shows a palette of text colors above an action-button row and keeps the palette's selection in
 * step with the shared text style. Picking a color writes it into the style, switches the color
 * mode to "color" and publishes the style on styleUpdates tagged "textColor". Changes on
 * styleLiveData always refresh the selection, while changes on styleUpdates refresh it only when
 * another panel sent them. Each time the panel is attached, it also republishes the style in color
 * mode.
 */
package app.textedit;

import app.feature.UiHelper;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.FragmentActivity;

import app.frame.data.ValueSelector;
import app.makeup4.MakeupColorPaletteHelper;
import com.jalsario.sticker.data.text.TextStyleData;
import com.jalsario.video.R;
import com.jalsario.video.widget.recyclerView.SmoothRecyclerView;
import makeup.ui.ColorPickerAdapter;

public class ColorStylePanel extends StylePanel implements ColorPickerAdapter.ColorSelectListener {


    ColorPickerAdapter colorAdapter;
    SmoothRecyclerView recyclerView;

    protected ColorStylePanel(ComponentActivity activity) {
        super(activity, "textColor");
    }

    private void onStyleReset(TextStyleData textStyleData){
        refreshColor();
    }
    private void onStyleChanged(TextStyleData textStyleData) {
        // The tag check keeps the panel from reacting to the update it just published in
        // onColorSelected.
        if (textStyleData != null && !styleKey.equals(textStyleData.tempFeatureKey)) {
            refreshColor();
        }
    }
    private void selectColor(int color) {
        colorAdapter.ensureItem(color, true);
    }
    private void refreshColor(){
        TextStyleData textStyleData =editorViewModel.getTextStyle();
        if(textStyleData!=null && textStyleData.getTextColor()!=null) {
            ValueSelector valueSelector =new ValueSelector(textStyleData.getTextColor());
            // Selects only when the adapter has no selection or its color differs; a style color
            // that parses to the same int as the selected item leaves the list untouched.
            if (colorAdapter.getSelectedItem() ==null || colorAdapter.getSelectedItem().parseIntText() != valueSelector.parseIntText())
                selectColor(valueSelector.parseIntText());
        }
    }

    @Override
    public void onColorSelected(ValueSelector color, int position) {
        TextStyleData textStyleData =editorViewModel.getTextStyle();
        // A missing style is replaced by a new one, so the pick is still published.
        if(textStyleData==null) {
            textStyleData=new TextStyleData();
        }
        textStyleData.tempFeatureKey =styleKey;
        textStyleData.setTextColor(color.displayText());
        textStyleData.setColorMode("color");
        // The gradient takes the chosen color only while its isChanged is false, so a gradient
        // already marked changed keeps its colors.
        if(!textStyleData.getTextGradient().isChanged()) {
            textStyleData.getTextGradient().updateColor(color.displayText());
        }
        editorViewModel.styleUpdates.setValue(textStyleData);
    }

    @Override
    protected void attachView(ViewGroup parent) {
        if(container==null) {
            container=new LinearLayout(getContext());
            container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            ((LinearLayout)container).setOrientation(LinearLayout.VERTICAL);
            container.setClipChildren(false);container.setClipToPadding(false);

            View view=LayoutInflater.from(getContext()).inflate(R.layout.layout_recycler_view_wrapper,null);
            recyclerView=view.findViewById(R.id.recycler_view);
            UiHelper.setupRecyclerView(recyclerView);
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,getContext().getResources().getDimensionPixelOffset(R.dimen.feature_recycler_height));
            container.addView(view,params);
            new ActionButtonPanel(activity,styleKey).attachView(container);

            colorAdapter=new ColorPickerAdapter(recyclerView);
            colorAdapter.loadAssets(getContext(),styleKey);
            colorAdapter.setListener(this);
            // The cast requires the activity to be a FragmentActivity; the helper is given the
            // adapter and is not kept in a field.
            new MakeupColorPaletteHelper((FragmentActivity)activity,colorAdapter);

            // These observers are registered once, on the first attach, while the container is
            // built.
            observe(editorViewModel.styleLiveData,this::onStyleReset);
            observe(editorViewModel.styleUpdates,this::onStyleChanged);
        }
        parent.addView(container);

        // Runs on every attach, not just the first, so returning to this tab switches the style
        // back to color mode and publishes it.
        TextStyleData textStyleData =editorViewModel.getTextStyle();
        if(textStyleData!=null) {
            textStyleData.tempFeatureKey =styleKey;
            textStyleData.setColorMode("color");
            editorViewModel.styleUpdates.setValue(textStyleData);
        }
        // The tag set above makes onStyleChanged skip that publish, so this call is what syncs the
        // palette.
        refreshColor();
    }

    @Override
    protected void setup() {
        initEditorViewModel();
    }

    @Override
    public void release() {

    }

    @Override
    public void onClick(View v) {

    }
}
