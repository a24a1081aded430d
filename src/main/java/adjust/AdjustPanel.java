/*
 * Builds a horizontally scrolling strip of adjustment buttons for one of three styles, "all",
 * "portrait" or "bg", and reports taps through a FeatureViewModel shared at activity scope. Views
 * come either from lazily inflating layout_adjust_panel on the first getRootView or
 * getItemContainer call, or from attachView with an existing view carrying the same ids. Both
 * paths then build the per-style item lists once. showCategory swaps the cached button row for a
 * style into the container and clears the selection. selectItem records an analytics event,
 * highlights the tapped item and publishes its key on paramData, while dismiss publishes INVISIBLE
 * on tintData for observers to act on. Each button carries its MakeupItem as its view tag, and
 * clicks and selection matching find the item through that tag.
 */
package adjust;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.adjust.AdjustStrings;
import app.analytics.TrackingManager;
import app.frame.data.FeatureEntry;
import app.frame.data.FeatureViewModel;
import app.result.ValueHolder;
import app.template.MakeupItem;
import app.template.MakeupItemFactory;

import com.SelneTix.tools.DensityUtils;
import com.jalsario.video.R;
import com.jalsario.video.feature.route.FeatureCodes;
import com.jalsario.video.widget.FeatureLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdjustPanel {
    View rootView;
    LinearLayout itemContainer;
    HorizontalScrollView scrollView;
    ComponentActivity activity;
    /**
     * One row of buttons per style name, built on the first showCategory for that style and reused
     * afterwards; null until the first showCategory call.
     */
    Map<String, LinearLayout> layoutCache;
    /**
     * Style name to its items in display order, filled once by buildItemLists.
     */
    private Map<String, List<MakeupItem>> itemsByStyle;

    /**
     * Shared with other components of the same activity, so writes to paramData and tintData here
     * reach whoever observes them.
     */
    FeatureViewModel viewModel;


    public AdjustPanel(ComponentActivity activity) {
        this.activity = activity;
        // Taking the view model from the activity's own store means every requester of
        // FeatureViewModel in this activity gets this same instance.
        viewModel = new ViewModelProvider(activity, activity.getDefaultViewModelProviderFactory()).get(FeatureViewModel.class);
        // Registered with the activity as lifecycle owner, so the observation is tied to the
        // activity's lifecycle rather than to the panel object.
        viewModel.paramSecondData.observe(activity, entry -> onStateChanged(entry));
    }

    /**
     * Creates one button, binds its label and both icons, and stores the item as the tag that
     * onItemClick and updateSelection read back.
     */
    private void addItemView(ViewGroup container, MakeupItem item, int index) {
        FeatureLayout itemView = new FeatureLayout(getContext());
        itemView.bind(item.label, item.selectedIconRes, item.unselectedIconRes);
        itemView.setTag(item);

        itemView.setOnClickListener(v -> onItemClick(v));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.rightMargin = (int) DensityUtils.dp(6.0F);
        layoutParams.leftMargin = (int) DensityUtils.dp(6.0F);
        layoutParams.gravity = Gravity.CENTER;
        // The fixed 56dp width replaces the WRAP_CONTENT width set above, so with 6dp on each side
        // every button takes 68dp of the row, and the eleven buttons of the all style span 748dp,
        // which the HorizontalScrollView scrolls through.
        layoutParams.width = (int) DensityUtils.dp(56.0F);
        itemView.setLayoutParams(layoutParams);
        container.addView(itemView, layoutParams);
    }

    /**
     * Builds the three style lists in display order: all with eleven adjustments, portrait with
     * five and bg with four. Each item key is made by AdjustStrings.scopedKey from the style name
     * and a long adjustment name such as AdjustBrightness, the same form
     * StyleAdjustValues.buildAdjustMap produces. The third argument joins the style prefix to a
     * name looked up in FeatureCodes.
     */
    private void buildItemLists() {
        // A non-empty map means the lists already exist, so initViews followed by attachView, or
        // any repeated call, keeps the first set.
        if (itemsByStyle != null && !itemsByStyle.isEmpty()) {
            return;
        }

        itemsByStyle = new HashMap<>();

        List<MakeupItem> allItems = new ArrayList<>();
        allItems.add(MakeupItemFactory.createItemDetailed(
            AdjustStrings.scopedKey("all", "AdjustBrightness"),
            R.string.adjust_brightness,
            "all_" + FeatureCodes.nameForId("8011"),
            R.drawable.ic_adjust_brightness_h,
            R.drawable.ic_adjust_brightness_n,
            false,
            false
        ));
        allItems.add(MakeupItemFactory.createItemDetailed(
            AdjustStrings.scopedKey("all", "AdjustExposure"),
            R.string.adjust_exposure,
            "all_" + FeatureCodes.nameForId("801"),
            R.drawable.ic_adjust_exposure_h,
            R.drawable.ic_adjust_exposure_n,
            false,
            false
        ));
        allItems.add(MakeupItemFactory.createItemDetailed(
            AdjustStrings.scopedKey("all", "AdjustContrast"),
            R.string.adjust_contrast,
            "all_" + FeatureCodes.nameForId("802"),
            R.drawable.ic_adjust_contrast_h,
            R.drawable.ic_adjust_contrast_n,
            false,
            false
        ));
        allItems.add(
            MakeupItemFactory.createItemDetailed(
                AdjustStrings.scopedKey("all", "AdjustVibrance"),
                R.string.adjust_vibrance,
                "all_" + FeatureCodes.nameForId("803"),
                R.drawable.ic_adjust_vibrance_h,
                R.drawable.ic_adjust_vibrance_n,
                false,
                false
            )
        );
        allItems.add(
            MakeupItemFactory.createItemDetailed(
                AdjustStrings.scopedKey("all", "AdjustSaturation"),
                R.string.adjust_saturation,
                "all_" + FeatureCodes.nameForId("804"),
                R.drawable.ic_adjust_saturation_h,
                R.drawable.ic_adjust_saturation_n,
                false,
                false
            )
        );
        allItems.add(MakeupItemFactory.createItemDetailed(AdjustStrings.scopedKey("all", "AdjustTemperature"), R.string.adjust_temperature,
            "all_" + FeatureCodes.nameForId("805"), R.drawable.ic_adjust_temperature_h, R.drawable.ic_adjust_temperature_n,
            false, false));
        allItems.add(MakeupItemFactory.createItemDetailed(AdjustStrings.scopedKey("all", "AdjustTint"), R.string.adjust_tint,
            "all_" + FeatureCodes.nameForId("806"), R.drawable.ic_adjust_tint_h, R.drawable.ic_adjust_tint_n,
            false, false));
        allItems.add(MakeupItemFactory.createItemDetailed(
            AdjustStrings.scopedKey("all", "AdjustShadow"),
            R.string.adjust_shadow,
            "all_" + FeatureCodes.nameForId("807"),
            R.drawable.ic_adjust_shadow_h,
            R.drawable.ic_adjust_shadow_n,
            false,
            false
        ));
        allItems.add(MakeupItemFactory.createItemDetailed(
            AdjustStrings.scopedKey("all", "AdjustHighlight"),
            R.string.adjust_highlight,
            "all_" + FeatureCodes.nameForId("808"),
            R.drawable.ic_adjust_highlight_h,
            R.drawable.ic_adjust_highlight_n,
            false,
            false
        ));
        allItems.add(MakeupItemFactory.createItemDetailed(
            AdjustStrings.scopedKey("all", "AdjustSharpen"),
            R.string.adjust_sharpen,
            "all_" + FeatureCodes.nameForId("809"),
            R.drawable.ic_adjust_sharpen_h,
            R.drawable.ic_adjust_sharpen_n,
            false,
            false
        ));
        allItems.add(MakeupItemFactory.createItemDetailed(
            AdjustStrings.scopedKey("all", "AdjustFade"),
            R.string.adjust_fade,
            "all_" + FeatureCodes.nameForId("8010"),
            R.drawable.ic_adjust_fade_h,
            R.drawable.ic_adjust_fade_n,
            false,
            false
        ));
        itemsByStyle.put("all", allItems);

        // Portrait reuses a subset of the all adjustments under portrait-scoped keys, in its own
        // order.
        List<MakeupItem> portraitItems = new ArrayList<>();
        portraitItems.add(
            MakeupItemFactory.createItemDetailed(
                AdjustStrings.scopedKey("portrait", "AdjustVibrance"),
                R.string.adjust_vibrance,
                "portrait_" + FeatureCodes.nameForId("803"),
                R.drawable.ic_adjust_vibrance_h,
                R.drawable.ic_adjust_vibrance_n,
                false,
                false
            )
        );
        portraitItems.add(MakeupItemFactory.createItemDetailed(
            AdjustStrings.scopedKey("portrait", "AdjustHighlight"),
            R.string.adjust_highlight,
            "portrait_" + FeatureCodes.nameForId("808"),
            R.drawable.ic_adjust_highlight_h,
            R.drawable.ic_adjust_highlight_n,
            false,
            false
        ));
        portraitItems.add(MakeupItemFactory.createItemDetailed(
            AdjustStrings.scopedKey("portrait", "AdjustBrightness"),
            R.string.adjust_brightness,
            "portrait_" + FeatureCodes.nameForId("8011"),
            R.drawable.ic_adjust_brightness_h,
            R.drawable.ic_adjust_brightness_n,
            false,
            false
        ));
        portraitItems.add(MakeupItemFactory.createItemDetailed(
            AdjustStrings.scopedKey("portrait", "AdjustShadow"),
            R.string.adjust_shadow,
            "portrait_" + FeatureCodes.nameForId("807"),
            R.drawable.ic_adjust_shadow_h,
            R.drawable.ic_adjust_shadow_n,
            false,
            false
        ));
        portraitItems.add(MakeupItemFactory.createItemDetailed(
            AdjustStrings.scopedKey("portrait", "AdjustSharpen"),
            R.string.adjust_sharpen,
            "portrait_" + FeatureCodes.nameForId("809"),
            R.drawable.ic_adjust_sharpen_h,
            R.drawable.ic_adjust_sharpen_n,
            false,
            false
        ));
        itemsByStyle.put("portrait", portraitItems);


        // bg keys are scoped separately, so the same adjustment in two styles has two distinct
        // keys.
        List<MakeupItem> bgItems = new ArrayList<>();
        bgItems.add(MakeupItemFactory.createItemDetailed(
            AdjustStrings.scopedKey("bg", "AdjustSaturation"),
            R.string.adjust_saturation,
            "bg_" + FeatureCodes.nameForId("804"),
            R.drawable.ic_adjust_saturation_h,
            R.drawable.ic_adjust_saturation_n,
            false,
            false
        ));
        bgItems.add(
            MakeupItemFactory.createItemDetailed(
                AdjustStrings.scopedKey("bg", "AdjustTint"),
                R.string.adjust_tint,
                "bg_" + FeatureCodes.nameForId("806"),
                R.drawable.ic_adjust_tint_h,
                R.drawable.ic_adjust_tint_n,
                false,
                false
            )
        );
        bgItems.add(MakeupItemFactory.createItemDetailed(
            AdjustStrings.scopedKey("bg", "AdjustTemperature"),
            R.string.adjust_temperature,
            "bg_" + FeatureCodes.nameForId("805"),
            R.drawable.ic_adjust_temperature_h,
            R.drawable.ic_adjust_temperature_n,
            false,
            false
        ));
        bgItems.add(MakeupItemFactory.createItemDetailed(
            AdjustStrings.scopedKey("bg", "AdjustContrast"),
            R.string.adjust_contrast,
            "bg_" + FeatureCodes.nameForId("802"),
            R.drawable.ic_adjust_contrast_h,
            R.drawable.ic_adjust_contrast_n,
            false,
            false
        ));
        itemsByStyle.put("bg", bgItems);
    }

    /**
     * Goes through getRootView, so asking for a context before any view exists inflates the panel
     * first.
     */
    private Context getContext() {
        return getRootView().getContext();
    }

    private void initViews() {
        // Inflated without a parent, so the caller has to add the returned root view to a
        // hierarchy itself.
        rootView = LayoutInflater.from(activity).inflate(R.layout.layout_adjust_panel, null);
        scrollView = rootView.findViewById(R.id.adjust_scroll);
        itemContainer = rootView.findViewById(R.id.adjust_item_container);
        buildItemLists();
    }

    private void onItemClick(View view) {
        selectItem((MakeupItem) view.getTag());
    }

    private static void onStateChanged(FeatureEntry entry) {

    }

    private void scrollToItem(FeatureLayout itemView) {
        Rect bounds = new Rect();
        // getLocalVisibleRect returns false when no part of the button is visible, and a visible
        // width below the measured width means it is clipped. In either case the strip scrolls to
        // the button's left edge within its row, while a fully visible button leaves the scroll
        // position unchanged.
        if (!itemView.getLocalVisibleRect(bounds) || bounds.width() < itemView.getMeasuredWidth()) {
            scrollView.scrollTo(itemView.getLeft(), 0);
        }
    }

    private void resetScroll() {
        scrollView.scrollTo(0, 0);
    }

    /**
     * Does nothing for a null or empty style or for one with no list. Otherwise the container is
     * emptied before the cached row is added again, because a view can have only one parent and
     * the row may still be attached from an earlier call.
     */
    public void showCategory(String category) {
        if (itemsByStyle != null && !TextUtils.isEmpty(category) && itemsByStyle.get(category) != null) {
            getItemContainer().removeAllViews();
            if (layoutCache == null) {
                layoutCache = new HashMap<>();
            }
            if (layoutCache.get(category) == null) {
                LinearLayout itemList = new LinearLayout(getContext());
                itemList.setGravity(Gravity.CENTER);

                List<MakeupItem> items = itemsByStyle.get(category);
                for (int i = 0; i < items.size(); i++) {
                    addItemView(itemList, items.get(i), i);
                }

                layoutCache.put(category, itemList);
            }
            getItemContainer().addView(layoutCache.get(category));
            // Passing clearState with isUndo true deselects every button not keyed clearState, and
            // when none matches it posts a scroll back to the start of the strip.
            updateSelection("clearState", true);
        }
    }

    /**
     * Lazy accessor: whichever of getRootView and getItemContainer runs first inflates the layout
     * and fills both fields together.
     */
    public View getRootView() {
        if (rootView == null) {
            initViews();
        }
        return rootView;
    }

    public LinearLayout getItemContainer() {
        if (itemContainer == null) {
            initViews();
        }
        return itemContainer;
    }

    /**
     * The panel does not hide its own views here; it publishes View.INVISIBLE through tintData for
     * observers of the shared view model.
     */
    public void dismiss() {
        viewModel.tintData.setValue(new ValueHolder<>(View.INVISIBLE));
    }

    /**
     * The tapped button is highlighted before paramData carries FeatureEntry.ofSix of the item's
     * resourceKey, and isUndo false means a tap causes no scrolling. The analytics event uses
     * item.group as its label.
     */
    public void selectItem(MakeupItem item) {
        TrackingManager.getInstance().track(activity.getString(R.string.event_category_edit), activity.getString(R.string.event_action_adjust), item.group);
        updateSelection(item.resourceKey, false);
        viewModel.paramData.setValue(FeatureEntry.ofSix(item.resourceKey));
    }

    /**
     * Expects the container's first child to be a row of buttons, as added by showCategory; if
     * that first child is itself a FeatureLayout, the buttons are taken to sit directly in the
     * container. Every button is compared case-insensitively with path: matches become selected,
     * the rest are cleared, and the last match is the one scrolled to.
     */
    public void updateSelection(String path, boolean isUndo) {
        ViewGroup container = (ViewGroup) getItemContainer().getChildAt(0);
        if (container instanceof FeatureLayout) {
            container = getItemContainer();
        }

        FeatureLayout targetView = null;
        for (int i = 0; i < container.getChildCount(); i++) {
            FeatureLayout view = (FeatureLayout) container.getChildAt(i);
            MakeupItem item = (MakeupItem) view.getTag();
            if (item != null && item.resourceKey.equalsIgnoreCase(path)) {
                view.setSelected(true);
                targetView = view;
            } else {
                view.setSelected(false);
            }
        }

        // Scrolling is posted to the root view so that it runs after the pending layout pass, when
        // the newly added row has measured widths and positions for scrollToItem to read.
        if (isUndo) {
            if (targetView != null) {
                FeatureLayout finalTargetView = targetView;
                rootView.post(() -> scrollToItem(finalTargetView));
            } else {
                if ("clearState".equalsIgnoreCase(path)) {
                    rootView.post(() -> resetScroll());
                }
            }
        }
    }

    /**
     * Adopts an existing view instead of inflating one, and that view must contain adjust_scroll
     * and adjust_item_container. Because each lazy accessor checks its own field, setting rootView
     * and itemContainer here keeps initViews from running later.
     */
    public void attachView(View view) {
        rootView = view;
        scrollView = rootView.findViewById(R.id.adjust_scroll);
        itemContainer = rootView.findViewById(R.id.adjust_item_container);
        buildItemLists();
    }
}
