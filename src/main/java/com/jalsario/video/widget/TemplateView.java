/*
 * Shows one template thumbnail with a selection frame, a red "new" dot and optional pro
 * indicators, filled from a TemplateAdapterData. Each bind method first calls applyData, which
 * stores the data, resizes for large templates, loads the image from the source chosen by resType
 * and sets the red dot. The bind method then adds its own pro display: a lazily created badge, a
 * locked overlay, or a title with a pro flag. setSelected shows the frame and clears the stored
 * red-dot flag for the current template, so a bind method must run before selection or
 * refreshRedDot.
 */
package com.jalsario.video.widget;

import display.DisplayOptions;

import imageloader.ImageLoader;

import app.config.PrefHelper;
import app.feature.BadgeHelper;
import ui.dialog.BadgeView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.jalsario.video.R;
import com.jalsario.video.feature.server.respnse.TemplateAdapterData;

public class TemplateView extends RelativeLayout {
    RoundedImageView imageView;
    AppCompatImageView selectedIcon;
    AppCompatImageView redDot;
    AppCompatTextView titleText;
    AppCompatImageView proBadge;
    AppCompatImageView proOverlay;
    TemplateAdapterData data;
    String prefGroup;
    boolean showRedDot;
    BadgeView badgeView;
    boolean animateSelection;

    /**
     * One options object per view, so invalidateCache changes only this view's later loads.
     */
    final DisplayOptions displayOptions = new DisplayOptions.DisplayOptionsBuilder()
        .placeholder(R.drawable.placeholder_lilac_daisy).error(R.drawable.placeholder_lilac_daisy).centerCrop().build();

    public TemplateView(Context context) {
        this(context, null);
    }

    public TemplateView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TemplateView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public TemplateView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initView(context);
    }

    private void applyData(TemplateAdapterData data, String prefGroup, boolean showRedDot) {
        this.data = data;
        this.prefGroup = prefGroup;
        // The stored flag is also true when the data asks for a dot, but the check below uses the
        // caller's argument only.
        this.showRedDot = showRedDot || data.needRedDot;

        // The enlarged size is not undone here, so rebinding the same view with smaller data keeps
        // the large size.
        if (data.large) {
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = getContext().getResources().getDimensionPixelOffset(R.dimen.local_template_size_large);
            layoutParams.height = getContext().getResources().getDimensionPixelOffset(R.dimen.local_template_size_large);
            imageView.setLayoutParams(layoutParams);

            ViewGroup.LayoutParams selectedIconParam = selectedIcon.getLayoutParams();
            selectedIconParam.width = layoutParams.width;
            selectedIconParam.height = layoutParams.height;
            selectedIcon.setLayoutParams(selectedIconParam);
        }

        setTag(data);
        // resType picks the loader: 0 is a URL, 3 an asset path, 2 a file path, and any other
        // value a resource id read from resId.
        if (data.resType == 0) {
            ImageLoader.getInstance().loadUrl(getContext(), data.resPath, imageView, displayOptions);

        } else if (3 == data.resType) {
            ImageLoader.getInstance().loadAsset(getContext(), data.resPath, imageView, displayOptions);

        } else if (2 == data.resType) {
            ImageLoader.getInstance().loadFile(getContext(), data.resPath, imageView, displayOptions);

        } else {
            ImageLoader.getInstance().loadResource(getContext(), data.resId, imageView, displayOptions);
        }

        if (showRedDot) {
            if (PrefHelper.hasTemplate(getContext(), prefGroup, data.name)) {
                redDot.setVisibility(View.VISIBLE);
            } else {
                redDot.setVisibility(View.GONE);
            }
        }
    }

    private void initView(Context context) {
        // inflate with this as the root attaches the layout and returns this view, which is why
        // the result can be cast to RelativeLayout.
        RelativeLayout layout = (RelativeLayout) View.inflate(context, R.layout.view_template, this);
        RelativeLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(CENTER_IN_PARENT);
        layout.setLayoutParams(lp);
        layout.setGravity(Gravity.CENTER);
        // Clipping is turned off at both levels, so the frame, dot and badges may draw past the
        // view bounds.
        layout.setClipChildren(false);
        layout.setClipToPadding(false);
        setClipChildren(false);
        setClipToPadding(false);
        imageView = layout.findViewById(R.id.templateImage);
        selectedIcon = layout.findViewById(R.id.chooseIcon);
        redDot = layout.findViewById(R.id.imageRedDot);
        titleText = layout.findViewById(R.id.text_title);
        proBadge = layout.findViewById(R.id.text_pro_flag);
        proOverlay = layout.findViewById(R.id.text_pro_locked);
    }

    public void bindTemplate(TemplateAdapterData data, String prefGroup, boolean showRedDot) {
        applyData(data, prefGroup, showRedDot);
        if (data.pro) {
            if (badgeView == null) {
                // The badge is created on the first pro binding and then only shown or hidden on
                // later binds.
                badgeView = BadgeHelper.createBadgeFor(getContext(), imageView, data.large);
            } else {
                badgeView.show();
            }
        } else {
            if (badgeView != null) {
                badgeView.hide();
            }
        }
    }

    public void bindOverlay(TemplateAdapterData data, String prefGroup, boolean showRedDot) {
        applyData(data, prefGroup, showRedDot);
        if (data.pro) {
            proOverlay.setVisibility(VISIBLE);
        } else {
            proOverlay.setVisibility(GONE);
        }
    }

    public void bindWithTitle(TemplateAdapterData data, String title, String prefGroup, boolean showRedDot) {
        applyData(data, prefGroup, showRedDot);

        // Switches the image and frame from centring in the parent to horizontal centring only;
        // their vertical position then follows the remaining layout rules.
        RelativeLayout.LayoutParams lp = (LayoutParams) imageView.getLayoutParams();
        lp.addRule(CENTER_HORIZONTAL);
        lp.removeRule(CENTER_IN_PARENT);
        imageView.setLayoutParams(lp);

        lp = (LayoutParams) selectedIcon.getLayoutParams();
        lp.addRule(CENTER_HORIZONTAL);
        lp.removeRule(CENTER_IN_PARENT);
        selectedIcon.setLayoutParams(lp);

        titleText.setVisibility(VISIBLE);
        titleText.setText(title);
        if (data.pro) {
            proBadge.setVisibility(VISIBLE);
        } else {
            proBadge.setVisibility(GONE);
        }
    }

    public void invalidateCache() {
        displayOptions.cacheMode = 1;
    }

    /**
     * Reads data and prefGroup, so it must be called only after a bind method.
     */
    public void refreshRedDot() {
        if (PrefHelper.hasTemplate(getContext(), prefGroup, data.name)) {
            redDot.setVisibility(View.VISIBLE);
        } else {
            redDot.setVisibility(View.GONE);
        }
    }

    /**
     * From now on the selection frame pops in with a short scale animation whenever this view gets
     * selected.
     */
    public void enableAnimation() {
        animateSelection = true;
    }

    @Override
    public void setSelected(boolean selected) {
        // Read before super.setSelected changes the state, so the animation runs only on an
        // unselected-to-selected change.
        boolean becameSelected = selected && !isSelected();
        super.setSelected(selected);
        selectedIcon.setVisibility(selected ? VISIBLE : GONE);
        if (animateSelection && becameSelected) {
            selectedIcon.setScaleX(0.8f);
            selectedIcon.setScaleY(0.8f);
            selectedIcon.animate().scaleX(1f).scaleY(1f).setDuration(150).start();
        }
        titleText.setSelected(selected);

        // Selecting marks the template as seen in preferences and hides the dot at once.
        if (showRedDot && selected) {
            PrefHelper.setTemplateFlag(getContext(), prefGroup, data.name, false);
            redDot.setVisibility(View.GONE);
        }
    }
}
