/*
 * Builds the spacing panel with two hint seek bars, one for character spacing and one for line
 * spacing, plus action buttons. Dragging either bar writes its value into the current style's
 * spacing, stamps this panel's key and posts the style on styleUpdates; formatHintText serves as
 * the change hook. refreshSpacing runs on attach, on styleLiveData and on updates from other
 * panels. It sets both bars from the style after raising one ignore flag per bar, so the callbacks
 * those calls cause do not post back. Each flag is cleared by its own bar's callback.
 */
package app.textedit;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.jalsario.sticker.data.text.TextStyleData;
import com.jalsario.video.widget.hintseekbar.HintSeekBar;
import com.jalsario.video.R;

public class TextSpacingFeature extends StylePanel {
    HintSeekBar characterSpacingBar;
    HintSeekBar lineSpacingBar;
    // Set while the bars are refreshed from the style so their callbacks do not write back.
    boolean ignoreCharacterChange;
    boolean ignoreLineChange;

    protected TextSpacingFeature(ComponentActivity activity) {
        super(activity, "textSpacing");
    }

    @Override
    protected void setup() {
        initEditorViewModel();
    }

    @Override
    protected void attachView(ViewGroup parent) {
        if (container == null) {
            container = new LinearLayout(getContext());
            container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ((LinearLayout) container).setOrientation(LinearLayout.VERTICAL);
            container.setClipChildren(false);
            container.setClipToPadding(false);

            View spacingContent = LayoutInflater.from(getContext()).inflate(R.layout.text_spacing_panel, null);
            ((TextView) spacingContent.findViewById(R.id.text_spacing_label1)).setText(R.string.character_spacing);
            characterSpacingBar = spacingContent.findViewById(R.id.text_seek_first);
            characterSpacingBar.setOnProgressChangeListener(new HintSeekBar.HintProgressListener() {
                @Override
                public String formatHintText(HintSeekBar seekBar, int progress, boolean isUser) {
                    // For example, dragging to 12 stores 12 as the character spacing and posts the
                    // style stamped with this panel's key.
                    if (!ignoreCharacterChange) {
                        TextStyleData styleData = editorViewModel.getTextStyle();
                        styleData.getTextSpacing().setCharacter(progress);
                        styleData.tempFeatureKey = styleKey;
                        editorViewModel.styleUpdates.setValue(styleData);
                    }
                    // Cleared after every call, so only the one change caused by refreshSpacing is
                    // skipped.
                    ignoreCharacterChange = false;
                    return null;
                }

                @Override
                public void onTrackingStarted(HintSeekBar seekBar, int progress) {

                }

                @Override
                public void onTrackingStopped(HintSeekBar seekBar, int progress, boolean isUser) {

                }
            });

            ((TextView) spacingContent.findViewById(R.id.text_spacing_label2)).setText(R.string.line_spacing);
            lineSpacingBar = spacingContent.findViewById(R.id.text_seek_second);
            lineSpacingBar.setOnProgressChangeListener(new HintSeekBar.HintProgressListener() {
                @Override
                public String formatHintText(HintSeekBar seekBar, int progress, boolean isUser) {
                    // Same pattern as the character bar, writing the line spacing instead.
                    if (!ignoreLineChange) {
                        TextStyleData styleData = editorViewModel.getTextStyle();
                        styleData.getTextSpacing().setLine(progress);
                        styleData.tempFeatureKey = styleKey;
                        editorViewModel.styleUpdates.setValue(styleData);
                    }
                    // Cleared after each call, like the character flag.
                    ignoreLineChange = false;
                    return null;
                }

                @Override
                public void onTrackingStarted(HintSeekBar seekBar, int progress) {

                }

                @Override
                public void onTrackingStopped(HintSeekBar seekBar, int progress, boolean isUser) {

                }
            });

            // The panel gets the fixed list height from resources, the same height the other style
            // panels use.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getContext().getResources().getDimensionPixelOffset(R.dimen.text_list_height));
            container.addView(spacingContent, params);

            new ActionButtonPanel(activity, styleKey).attachView(container);

            observe(editorViewModel.styleLiveData, data -> onCharacterFeatureSelected(data));

            observe(editorViewModel.styleUpdates, data -> onSpacingChanged(data));
        }

        parent.addView(container);
        refreshSpacing();
    }

    private void onCharacterFeatureSelected(TextStyleData data) {
        refreshSpacing();
    }

    private void onSpacingChanged(TextStyleData data) {
        // Skips updates this panel stamped itself, so its own drags do not cause a refresh.
        if (data != null && !styleKey.equals(data.tempFeatureKey)) {
            refreshSpacing();
        }
    }

    /**
     * Both flags are raised before either setProgress call, so neither bar's callback posts the
     * values it is being set to.
     */
    private void refreshSpacing() {
        TextStyleData styleData = editorViewModel.getTextStyle();
        ignoreLineChange = true;
        ignoreCharacterChange = true;
        characterSpacingBar.setProgress(styleData.getTextSpacing().getCharacter());
        lineSpacingBar.setProgress(styleData.getTextSpacing().getLine());
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void release() {

    }
}
