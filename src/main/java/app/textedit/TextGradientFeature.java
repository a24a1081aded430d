/*
 * Builds the gradient panel: start and end color swatches, an angle bar with a maximum of 180, and
 * action buttons, all editing the gradient part of the current text style. Each edit (an angle
 * change or a confirmed palette color) changes the style from the editor view model, stamps it
 * with this panel's key, switches the color mode to gradient and posts it on styleUpdates. Tapping
 * a swatch records which end is being edited in editingStartColor and opens the palette at that
 * end's current color; the confirm callback reads the flag to choose the end to write.
 * refreshGradient repaints the swatches and the bar from the style without posting.
 */
package app.textedit;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.FragmentActivity;

import com.makeramen.roundedimageview.RoundedImageView;
import com.jalsario.sticker.data.text.TextStyleData;
import com.jalsario.video.widget.hintseekbar.SimpleHorizontalSeekBarLayout;

import app.frame.data.ValueSelector;
import app.layout.listener.SeekBarListener;
import app.makeup4.ColorPaletteHelper;
import app.sticker.text.TextStyleUtils;
import com.jalsario.video.R;

public class TextGradientFeature extends StylePanel {
    RoundedImageView startColorView;
    RoundedImageView endColorView;
    SimpleHorizontalSeekBarLayout degreeSeekBar;
    ColorPaletteHelper gradientColorPicker;
    /**
     * True while the start swatch's color is being picked, false for the end swatch; set before
     * the palette opens.
     */
    boolean editingStartColor;

    protected TextGradientFeature(ComponentActivity activity) {
        super(activity, "textGradient");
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

            View gradientPanel = LayoutInflater.from(getContext()).inflate(R.layout.text_gradient_panel, null);

            startColorView = gradientPanel.findViewById(R.id.text_gradient_start);
            startColorView.setOnClickListener(this::onStartColorClick);
            endColorView = gradientPanel.findViewById(R.id.text_gradient_end);
            endColorView.setOnClickListener(this::onEndColorClick);

            degreeSeekBar = gradientPanel.findViewById(R.id.text_seek_first);
            // The bar's value is passed straight to setDegree, so the stored angle never exceeds
            // 180.
            degreeSeekBar.setMax(180);
            degreeSeekBar.setSeekBarLayoutListener(new SeekBarListener() {
                @Override
                public String valueAt(int progress) {
                    return Integer.toString(progress);
                }

                @Override
                public void onProgressChanged(int id, int value, int x, int y) {
                    // Expects a current style, since the gradient is read from it without a null
                    // check.
                    TextStyleData styleData = editorViewModel.getTextStyle();
                    styleData.getTextGradient().setDegree(value);
                    styleData.tempFeatureKey = styleKey;
                    styleData.setColorMode("gradient");
                    editorViewModel.styleUpdates.setValue(styleData);
                }

                @Override
                public void onTrackingChanged(int id, int status) {

                }
            });

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getContext().getResources().getDimensionPixelOffset(R.dimen.text_list_height));
            container.addView(gradientPanel, params);

            new ActionButtonPanel(activity, styleKey).attachView(container);

            gradientColorPicker = new ColorPaletteHelper((FragmentActivity) activity);
            gradientColorPicker.setKey(styleKey);
            gradientColorPicker.setUnlocked(true);
            gradientColorPicker.setListener(new ColorPaletteHelper.Listener() {
                @Override
                public void onPaletteChanged(ValueSelector selectedValue) {

                }

                @Override
                public void onPaletteConfirmed(ValueSelector selectedValue) {
                    TextStyleData styleData = editorViewModel.getTextStyle();
                    styleData.getTextGradient().setChanged(true);
                    // The swatch tint and the stored color both come from this one hex string, so
                    // they stay identical.
                    String colorHex = TextStyleUtils.toHexColor(selectedValue.parseLongText());
                    if (editingStartColor) {
                        startColorView.setColorFilter(TextStyleUtils.toColorInt(colorHex));
                        styleData.getTextGradient().setStartColor(colorHex);
                    } else {
                        endColorView.setColorFilter(TextStyleUtils.toColorInt(colorHex));
                        styleData.getTextGradient().setEndColor(colorHex);
                    }
                    styleData.tempFeatureKey = styleKey;
                    styleData.setColorMode("gradient");
                    editorViewModel.styleUpdates.setValue(styleData);
                }
            });

            observe(editorViewModel.styleLiveData, data -> onFeatureSelectedChanged(data));

            observe(editorViewModel.styleUpdates, data -> onStyleChangedGradient(data));
        }

        parent.addView(container);

        // Attaching switches the style to gradient mode at once and posts it with this panel's
        // key, so its own observer skips the post and refreshGradient repaints directly.
        TextStyleData styleData = editorViewModel.getTextStyle();
        styleData.setColorMode("gradient");
        styleData.tempFeatureKey = styleKey;
        editorViewModel.styleUpdates.setValue(styleData);
        refreshGradient();
    }

    private void onStartColorClick(View v) {
        applyGradientColor(true);
    }

    private void onEndColorClick(View v) {
        applyGradientColor(false);
    }

    private void onFeatureSelectedChanged(TextStyleData data) {
        refreshGradient();
    }

    private void onStyleChangedGradient(TextStyleData data) {
        if (data != null && !styleKey.equals(data.tempFeatureKey)) {
            refreshGradient();
        }
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse, so the stored
     * start and end colors must be valid color strings. The parsed color int is what the palette
     * receives.
     */
    private void applyGradientColor(boolean isStart) {
        int paletteId;
        if (isStart) {
            paletteId = Color.parseColor(editorViewModel.getTextStyle().getTextGradient().getStartColor());
        } else {
            paletteId = Color.parseColor(editorViewModel.getTextStyle().getTextGradient().getEndColor());
        }
        // Set before the palette opens so the confirm callback writes to the end the user tapped.
        this.editingStartColor = isStart;
        gradientColorPicker.applyPaletteId(paletteId);
    }

    private void refreshGradient() {
        TextStyleData styleData = editorViewModel.getTextStyle();
        startColorView.setColorFilter(TextStyleUtils.toColorInt(styleData.getTextGradient().getStartColor()));
        endColorView.setColorFilter(TextStyleUtils.toColorInt(styleData.getTextGradient().getEndColor()));
        degreeSeekBar.setProgress(styleData.getTextGradient().getDegree());
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void release() {

    }
}
