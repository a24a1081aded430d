/*
 * Builds a font list with action buttons and keeps its selection matched to the current text
 * style's font. Taps go to onFontItemSelected, which decides from the item's purchase flag and the
 * subscription state whether the adapter may select the item, and reports the item on
 * viewModel.itemData; it does not write the style itself. refreshFont runs on attach, on
 * styleLiveData and on updates posted by other panels. It maps the style's font to a template, or
 * falls back to the clearState key at the top of the list. selectedFont is shared by both paths.
 */
package app.textedit;

import app.feature.UiHelper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.activity.ComponentActivity;

import app.frame.data.MakeupTemplate;
import app.result.ValueHolder;
import app.common2.SubscriptionPrefs;
import makeup.text.TextTemplateManager;
import makeup.ui.TemplateAdapter;

import com.jalsario.sticker.data.text.TextStyleData;
import com.jalsario.video.feature.common.bean.ItemFeature;
import com.jalsario.video.widget.recyclerView.SmoothRecyclerView;
import com.jalsario.video.R;

public class TextFontFeature extends StylePanel {
    SmoothRecyclerView fontRecycler;
    TemplateAdapter<MakeupTemplate> fontAdapter;
    MakeupTemplate selectedFont;

    protected TextFontFeature(ComponentActivity activity) {
        super(activity, "textFont");
    }

    @Override
    protected void setup() {
        initViewModel();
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

            fontRecycler = new SmoothRecyclerView(getContext());
            UiHelper.setupRecyclerView(fontRecycler);
            int listHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.text_list_height);
            LinearLayout.LayoutParams recyclerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listHeight);
            container.addView(fontRecycler, recyclerParams);

            new ActionButtonPanel(activity, styleKey).attachView(container);

            fontAdapter = new TemplateAdapter<>(fontRecycler);
            fontAdapter.category = styleKey;
            fontAdapter.clickListener = this::onFontItemSelected;
            // clearState is the same key refreshFont selects when there is no font.
            fontAdapter.setItemsWithKey(TextTemplateManager.getInstance().getItemsByTab(styleKey), "clearState", true);

            observe(editorViewModel.styleLiveData, data -> onFontFeatureSelected(data));
            observe(editorViewModel.styleUpdates, data -> onFontStyleChanged(data));
        }

        parent.addView(container);
        refreshFont();
    }

    /**
     * Worked cases: a different item is always reported and is selectable if it is free or the
     * user is subscribed. The same item tapped again is reported but not selectable when locked
     * and unsubscribed. Otherwise it is selected silently.
     */
    private boolean onFontItemSelected(ValueHolder<MakeupTemplate> holder) {
        boolean changed = false;
        boolean canSelect = false;
        // Compares references, so a template equal to selectedFont but not the same object counts
        // as a new item.
        if (this.selectedFont == null || this.selectedFont != holder.objectValue) {
            changed = true;
            canSelect = !holder.objectValue.getItem().checkPurchase || SubscriptionPrefs.INSTANCE.isSubscribing(getContext());
        } else if (holder.objectValue.getItem().checkPurchase && !SubscriptionPrefs.INSTANCE.isSubscribing(getContext())) {
            // A locked font tapped again is reported again.
            changed = true;
            canSelect = false;
        } else {
            canSelect = true;
        }

        // Stored even when selection is refused, so a second tap on a locked font falls into the
        // re-report branch.
        this.selectedFont = holder.objectValue;
        if (changed) {
            viewModel.itemData.setValue(new ItemFeature(holder.objectValue.getItem(), styleKey, holder.objectValue.getItem().categoryCode));
        }
        return canSelect;
    }

    private void onFontFeatureSelected(TextStyleData data) {
        refreshFont();
    }

    private void onFontStyleChanged(TextStyleData data) {
        // Ignores updates this panel's key stamped; no write path in this class sets that key.
        if (data != null && !styleKey.equals(data.tempFeatureKey)) {
            refreshFont();
        }
    }

    private void refreshFont() {
        TextStyleData styleData = editorViewModel.getTextStyle();
        if (styleData == null || styleData.getTextFont() == null) {
            fontAdapter.updateSelection("clearState");
            fontAdapter.scrollToPosition(0, true);
        } else {
            // Looks the style's font up under the textFont tab. An unknown font gives null, which
            // resets the list like the no-font case and also clears selectedFont.
            MakeupTemplate template = TextTemplateManager.getInstance().findItem(styleData.getTextFont().getFont(), "textFont");
            this.selectedFont = template;
            if (template == null) {
                fontAdapter.updateSelection("clearState");
                fontAdapter.scrollToPosition(0, true);
                return;
            }
            fontAdapter.selectItem(template, template.getItem().getKey(), true);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void release() {

    }
}
