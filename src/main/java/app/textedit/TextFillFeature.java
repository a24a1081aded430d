/*
 * Builds the text fill panel and keeps it in step with the current text style. The panel has a
 * template list and an adjust panel with a color list and an opacity bar, and a solid/gradient
 * radio group in the header switches between the two. Every user edit (template tap, color pick,
 * opacity drag) goes through saveStyle, which changes the editor's TextStyleData, stamps it with
 * this panel's key and posts it on styleUpdates. Every incoming style, from styleLiveData or from
 * updates posted by other panels, goes through applyTemplate, which repaints the selection,
 * enabled state and tab look. applyTemplate raises suppressChange so the opacity callback does not
 * save a programmatic change back.
 */
package app.textedit;

import app.feature.UiHelper;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.activity.ComponentActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.frame.data.FeatureEntry;
import app.frame.data.MakeupTemplate;
import app.frame.data.ValueSelector;
import app.makeup4.MakeupColorPaletteHelper;
import app.makeup4.MakeupConfigLoader;
import app.result.ValueHolder;
import makeup.text.TextTemplateManager;
import makeup.ui.ColorPickerAdapter;
import makeup.ui.TemplateAdapter;
import textstyle.TextStyleHelper;

import com.jalsario.sticker.data.text.TextFillAdjust;
import com.jalsario.sticker.data.text.TextStyleData;
import com.jalsario.video.widget.NestRadioGroup;
import com.jalsario.video.widget.hintseekbar.HintSeekBar;
import com.jalsario.video.widget.recyclerView.SmoothRecyclerView;
import com.jalsario.video.R;

/**
 * Acts as the template adapter's selection gate, the color list's listener and the opacity bar's
 * listener, so all three inputs arrive as methods of this class.
 */
public class TextFillFeature extends StylePanel implements TemplateAdapter.SelectionGate<MakeupTemplate>, ColorPickerAdapter.ColorSelectListener, HintSeekBar.HintProgressListener {
    SmoothRecyclerView colorRecycler;
    TemplateAdapter templateAdapter;
    ColorPickerAdapter colorPicker;
    HintSeekBar opacitySeekBar;
    NestRadioGroup fillTypeGroup;
    RadioButton solidButton, gradientButton;
    ViewGroup listPanel, adjustPanel;
    // Set while the panel is refreshed from the style so the seek bar callback does not write back.
    boolean suppressChange;

    protected TextFillFeature(ComponentActivity activity) {
        super(activity, "textFill");
    }

    @Override
    protected void setup() {
        initViewModel();
        initEditorViewModel();
    }

    @Override
    protected void attachView(ViewGroup parent) {
        // Views are built only on the first attach; later attaches re-add the same container and
        // rerun the reset steps below it.
        if (container == null) {
            container = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.text_fill_panel, null);
            adjustPanel = container.findViewById(R.id.text_adjust_panel);

            listPanel = container.findViewById(R.id.text_list_panel);
            SmoothRecyclerView templateRecycler = listPanel.findViewById(R.id.text_recycler);
            UiHelper.setupRecyclerView(templateRecycler);
            templateAdapter = new TemplateAdapter<>(templateRecycler);
            templateAdapter.category = styleKey;
            templateAdapter.setItemsWithKey(TextTemplateManager.getInstance().getItemsByTab(styleKey), "none", true);
            templateAdapter.clickListener = this;

            colorRecycler = adjustPanel.findViewById(R.id.text_recycler);
            UiHelper.setupRecyclerView(colorRecycler);
            colorPicker = new ColorPickerAdapter(colorRecycler);
            int size = getContext().getResources().getDimensionPixelOffset(R.dimen.text_color_item_size);
            colorPicker.setItemSize(size, size);
            colorPicker.loadAssets(getContext(), styleKey);
            colorPicker.setListener(this);

            new MakeupColorPaletteHelper((FragmentActivity) activity, colorPicker);

            opacitySeekBar = adjustPanel.findViewById(R.id.text_opacity_bar);
            opacitySeekBar.setOnProgressChangeListener(this);

            LinearLayout actionPanel = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.text_action_header, null);
            // The close button is routed to onClick, which posts a none entry for this panel.
            actionPanel.findViewById(R.id.makeup_top_close).setOnClickListener(this);

            FrameLayout headerContainer = actionPanel.findViewById(R.id.text_header_container);
            View fillTypeHeader = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.text_fill_type_header, null);
            headerContainer.addView(fillTypeHeader);

            fillTypeGroup = fillTypeHeader.findViewById(R.id.text_fill_type_group);
            // The checked tab decides which of the two panels is visible: solid shows the template
            // list, any other id shows the adjust panel.
            fillTypeGroup.setOnCheckedChangeListener(this::onFillTypeChanged);
            solidButton = fillTypeGroup.findViewById(R.id.text_fill_solid);
            gradientButton = fillTypeGroup.findViewById(R.id.text_fill_gradient);

            container.addView(actionPanel);

            // Both observers are tied to the activity's lifecycle, not to this panel's attach and
            // detach, until the editor releases its panels.
            observe(editorViewModel.styleLiveData, data -> onFeatureSelected(data));
            // Updates this panel posts itself carry its own key and are filtered out in
            // onStyleChanged.
            observe(editorViewModel.styleUpdates, data -> onStyleChanged(data));
        }

        parent.addView(container);
        // Each attach starts on the solid tab and the none template before applyTemplate repaints.
        fillTypeGroup.check(R.id.text_fill_solid);
        templateAdapter.setSelectedKey("none");
        templateAdapter.notifyDataSetChanged();
        // The none key is only a fallback; if the current style already has a fill, applyTemplate
        // uses that fill's template instead.
        applyTemplate("none");
    }

    private void onFillTypeChanged(NestRadioGroup group, int checkedId) {
        showPanel(checkedId == R.id.text_fill_solid);
    }

    /**
     * The posted data is ignored; applyTemplate reads the style from the view model itself.
     */
    private void onFeatureSelected(TextStyleData data) {
        applyTemplate(templateAdapter.getSelectedKey());
    }

    private void onStyleChanged(TextStyleData data) {
        // Skips updates stamped with this panel's key, so its own saves (for example each opacity
        // step) do not trigger a repaint.
        if (data != null && !styleKey.equals(data.tempFeatureKey)) {
            applyTemplate(templateAdapter.getSelectedKey());
        }
    }

    /**
     * The argument is used only when the style has no fill. For example, attachView passes none,
     * but if the style's fill template is a real key, that key is selected and its adjust values
     * are restored.
     */
    private void applyTemplate(String templateKey) {
        TextStyleData styleData = editorViewModel.getTextStyle();
        TextFillAdjust adjust = null;
        if (styleData != null && styleData.getTextFill() != null) {
            templateKey = styleData.getTextFill().getTemplate();
            adjust = styleData.getTextFill().getAdjust();
        }

        // Raised before setProgress so formatHintText skips the save for this change; the callback
        // clears it again.
        this.suppressChange = true;
        // None state: the adjust panel is dimmed to 20% alpha, the bar and color list are
        // disabled, both tabs use their off drawables and colors, and the gradient tab cannot be
        // chosen.
        if (MakeupConfigLoader.isNoneValue(templateKey)) {
            templateAdapter.setSelectedKey("none");
            opacitySeekBar.setProgress(0);
            colorPicker.selectIndex(-1);
            adjustPanel.setAlpha(0.2F);
            opacitySeekBar.setEnable(false);
            colorRecycler.setEnabled(false);
            adjustPanel.setEnabled(false);

            solidButton.setBackgroundResource(R.drawable.text_fill_solid_off);
            solidButton.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.text_fill_tab_color_off));
            solidButton.setSelected(true);
            gradientButton.setBackgroundResource(R.drawable.text_fill_gradient_off);
            gradientButton.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.text_fill_tab_color_off));
            gradientButton.setSelected(false);
            gradientButton.setEnabled(false);
        } else {
            solidButton.setBackgroundResource(R.drawable.text_fill_solid_on);
            solidButton.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.text_fill_tab_color));
            solidButton.setSelected(false);
            gradientButton.setBackgroundResource(R.drawable.text_fill_gradient_on);
            gradientButton.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.text_fill_tab_color));
            gradientButton.setEnabled(true);

            adjustPanel.setAlpha(1.0F);
            opacitySeekBar.setEnable(true);
            colorRecycler.setEnabled(true);
            adjustPanel.setEnabled(true);
            templateAdapter.setSelectedKey(templateKey);

            // Opacity is restored from the fill. The color is applied only when it differs from
            // the picker's current selection, so an unchanged color is not re-selected.
            if (adjust != null) {
                opacitySeekBar.setProgress(adjust.getOpacity());
                ValueSelector selector = new ValueSelector(adjust.getColor());
                if (colorPicker.getSelectedItem() == null || colorPicker.getSelectedItem().parseIntText() != selector.parseIntText()) {
                    applyColor(selector.parseIntText());
                }
            } else {
                opacitySeekBar.setProgress(0);
                colorPicker.selectIndex(-1);
            }
        }
    }

    private void applyColor(int color) {
        colorPicker.ensureItem(color, true);
    }

    /**
     * Exactly one of the two panels is visible at a time: true shows the template list, false
     * shows the adjust panel.
     */
    private void showPanel(boolean showTemplate) {
        if (showTemplate) {
            listPanel.setVisibility(View.VISIBLE);
            adjustPanel.setVisibility(View.GONE);
        } else {
            listPanel.setVisibility(View.GONE);
            adjustPanel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.makeup_top_close) {
            // Posts a none entry for this panel's key on the shared param data.
            viewModel.paramData.setValue(FeatureEntry.ofNone(styleKey));
        }
    }

    @Override
    public String formatHintText(HintSeekBar seekBar, int progress, boolean isUser) {
        if (!suppressChange) {
            saveStyle(false, "", true);
        }
        // Cleared after each call, so a single programmatic change is skipped and later drags save
        // normally.
        suppressChange = false;
        return null;
    }

    @Override
    public void onTrackingStarted(HintSeekBar seekBar, int progress) {

    }

    @Override
    public void onTrackingStopped(HintSeekBar seekBar, int progress, boolean isUser) {

    }

    @Override
    public void release() {

    }

    /**
     * Each flag writes one part of the fill. A non-empty templateKey sets the template and reloads
     * its fill config; forceUpdateColor copies the bar's progress into opacity; forceUpdate copies
     * the picked color's text and marks the color as changed. For example, onColorSelected passes
     * (true, "", false), which updates only the color. If there is no current style, a new
     * TextStyleData is filled in and posted.
     */
    private void saveStyle(boolean forceUpdate, String templateKey, boolean forceUpdateColor) {
        TextStyleData styleData = editorViewModel.getTextStyle();
        if (styleData == null) {
            styleData = new TextStyleData();
        }
        if (!TextUtils.isEmpty(templateKey)) {
            styleData.getTextFill().setTemplate(templateKey);
            styleData.getTextFill().setTextFillConfig(TextStyleHelper.loadTextFillConfig(getContext(), styleData.getTextFill().getTemplate()));
        }
        if (forceUpdateColor) {
            styleData.getTextFill().getAdjust().setOpacity(opacitySeekBar.getProgress());
        }
        if (forceUpdate) {
            ValueSelector selector = colorPicker.getSelectedItem();
            // With no color picked, the stored color and change mark are left untouched.
            if (selector != null) {
                styleData.getTextFill().getAdjust().setChangeColor(true);
                styleData.getTextFill().getAdjust().setColor(selector.displayText());
            }
        }
        // The stamp lets this panel's own observer ignore the post while other panels still react
        // to it.
        styleData.tempFeatureKey = styleKey;
        editorViewModel.styleUpdates.setValue(styleData);
    }

    @Override
    public boolean shouldSelect(ValueHolder<MakeupTemplate> holder) {
        saveStyle(false, holder.objectValue.key, false);
        applyTemplate(holder.objectValue.key);
        return true;
    }

    @Override
    public void onColorSelected(ValueSelector selector, int position) {
        saveStyle(true, "", false);
    }
}
