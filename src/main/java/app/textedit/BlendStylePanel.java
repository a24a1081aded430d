/*
 * Shows a seek bar that edits the opacity of the current text style's blend, above an
 * action-button row. Moving the bar writes the new opacity into the shared TextViewModel style and
 * publishes it on styleUpdates tagged "textBlend". The panel listens to styleLiveData, where it
 * always refreshes, and to styleUpdates, where it refreshes only when another panel made the
 * change. The suppressUpdate flag keeps a refresh from being published back as a user edit.
 */
package app.textedit;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.activity.ComponentActivity;

import com.jalsario.sticker.data.text.TextStyleData;
import com.jalsario.video.R;
import com.jalsario.video.widget.hintseekbar.HintSeekBar;

public class BlendStylePanel extends StylePanel {

    HintSeekBar seekBar;

    protected BlendStylePanel(ComponentActivity activity) {
        super(activity, "textBlend");
    }

    // set while the progress is changed from code, so the listener does not publish it back
    boolean suppressUpdate;
    private void onStyleReset(TextStyleData textStyleData){
        refreshProgress();
    }
    /**
     * Changes tagged with this panel's own key came from this seek bar, so re-reading them would
     * only echo the value back.
     */
    private void onStyleChanged(TextStyleData textStyleData) {
        if (textStyleData != null && !styleKey.equals(textStyleData.tempFeatureKey)) {
            refreshProgress();
        }
    }
    /**
     * Expects getTextStyle to return a style with a blend; its opacity is passed straight to
     * setProgress.
     */
    private void refreshProgress(){
        TextStyleData textStyleData =editorViewModel.getTextStyle();
        suppressUpdate=true;
        seekBar.setProgress(textStyleData.getTextBlend().getOpacity());
    }

    @Override
    protected void attachView(ViewGroup parent) {
        if(container==null) {
            container=new LinearLayout(getContext());
            container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            ((LinearLayout)container).setOrientation(LinearLayout.VERTICAL);
            container.setClipChildren(false);container.setClipToPadding(false);

            View view=LayoutInflater.from(getContext()).inflate(R.layout.fragment_hint_seekbar,null);
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,getContext().getResources().getDimensionPixelOffset(R.dimen.feature_recycler_height));
            container.addView(view,params);
            new ActionButtonPanel(activity,styleKey).attachView(container);

            seekBar=view.findViewById(R.id.seekbar);
            seekBar.setOnProgressChangeListener(new HintSeekBar.HintProgressListener() {
                @Override
                public void onTrackingStarted(HintSeekBar seekbar, int value) {

                }

                @Override
                public String formatHintText(HintSeekBar seekbar, int value, boolean fromTouch) {
                    // Example: a reset sets opacity 40 through refreshProgress, so this call skips
                    // publishing. A later drag to 55 finds the flag cleared and publishes opacity
                    // 55 tagged "textBlend", which onStyleChanged then ignores.
                    if(!suppressUpdate) {
                        TextStyleData textStyleData =editorViewModel.getTextStyle();
                        textStyleData.getTextBlend().setOpacity(value);
                        textStyleData.tempFeatureKey =styleKey;
                        editorViewModel.styleUpdates.setValue(textStyleData);
                    }
                    // Cleared on every call, so at most one callback after a refresh is skipped.
                    suppressUpdate=false;
                    return null;
                }

                @Override
                public void onTrackingStopped(HintSeekBar seekbar, int value, boolean fromTouch) {

                }
            });

            // Both observers are registered once, when the view is first built, and are tied to
            // the activity through observe.
            observe(editorViewModel.styleLiveData,this::onStyleReset);
            observe(editorViewModel.styleUpdates,this::onStyleChanged);

            // Syncs the bar with the current style when the panel is first shown.
            refreshProgress();
        }
        parent.addView(container);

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
