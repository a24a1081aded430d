/*
 * Wraps SimpleHorizontalSeekBar in a LinearLayout with a value indicator that appears during a
 * drag and follows the thumb. It inflates its children straight into itself, registers as the
 * inner bar's SeekBarListener and reads show-indicator, pill-thumb and divided settings from
 * attributes. Progress and tracking events from the bar move, relabel, show or hide the indicator
 * and are then forwarded to an outer listener under this layout's own id. That outer listener also
 * supplies the indicator text through valueAt. Setters pass styling and value changes straight to
 * the inner bar.
 */
package com.jalsario.video.widget.hintseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jalsario.video.R;

import app.layout.listener.SeekBarListener;

import ui.attrs.StyleableAttrs;

public class SimpleHorizontalSeekBarLayout extends LinearLayout implements SeekBarListener {


    /**
     * When false, every event from the inner bar is dropped, including forwarding to the outer
     * listener.
     */
    private boolean enabled = true;

    private LinearLayout indicatorLayout;

    private TextView indicatorText;

    private SimpleHorizontalSeekBar seekBar;

    private SeekBarListener seekListener;

    private boolean showIndicator = true;

    public SimpleHorizontalSeekBarLayout(final Context context, @Nullable final AttributeSet attrs) {

        this(context, attrs, 0);
    }

    public SimpleHorizontalSeekBarLayout(
        final Context context,
        @Nullable final AttributeSet attrs,
        final int defStyle
    ) {
        super(context, attrs, defStyle);

        initView(context, attrs, defStyle);
    }

    private void initView(Context context, AttributeSet attrs, final int defStyle) {

        // Attaching to this view makes root this layout, so the lookups below search its new
        // children.
        final View root = inflate(context, R.layout.layout_double_seek_bar, this);

        indicatorLayout = (LinearLayout) root.findViewById(R.id.layout_indicator);

        indicatorText = (TextView) root.findViewById(R.id.tv_indicator_value);

        seekBar = (SimpleHorizontalSeekBar) root.findViewById(R.id.seek_bar_view);

        seekBar.setSeekListener(this);

        if (attrs != null) {
            final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, StyleableAttrs.styleableHorizontalSeekBarLayout, defStyle, 0);
            showIndicator = typedArray.getBoolean(2, true);
            setRoundRectBlock(typedArray.getBoolean(1, false));
            setDivide(typedArray.getBoolean(0, true));
            typedArray.recycle();
        }
    }

    // Keeps the indicator centered over the thumb, clamped to this layout's bounds
    private void updateIndicatorPosition(int targetX) {
        if (!showIndicator) {
            return;
        }
        if (indicatorLayout.getLayoutParams() == null) {
            return;
        }
        final LayoutParams layoutParams = (LayoutParams) indicatorLayout.getLayoutParams();
        // Example with indicator width 80, no padding and layout width 400: thumb x 200 gives 160,
        // x 30 gives -10 and is raised to 0, and x 380 gives 340 and is capped at 320.
        final int offsetX = targetX - indicatorLayout.getWidth() / 2 - indicatorLayout.getPaddingLeft();
        if (offsetX < 0) {
            layoutParams.leftMargin = 0;
        } else if (offsetX > getWidth() - indicatorLayout.getWidth() - indicatorLayout.getPaddingRight()) {
            layoutParams.leftMargin = getWidth() - indicatorLayout.getWidth() - indicatorLayout.getPaddingRight();
        } else {
            layoutParams.leftMargin = offsetX;
        }
        indicatorLayout.setLayoutParams(layoutParams);
    }

    private void showIndicatorLayout() {
        if (!showIndicator) {
            return;
        }
        indicatorLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
        indicatorLayout.setVisibility(VISIBLE);
    }

    private void setIndicator(final String content) {
        indicatorText.setText(content);
    }

    @Override
    public String valueAt(int value) {
        // This layout's own text source always yields null; indicator text comes from the outer
        // listener.
        return null;
    }

    @Override
    public void onProgressChanged(int id, int value, int offsetX, int offsetY) {
        if (!enabled) {
            return;
        }
        updateIndicatorPosition(offsetX);
        if (seekListener != null) {
            // Without an outer listener the indicator still moves, but its text is not updated.
            setIndicator(seekListener.valueAt(value));
            // Forwarded with this layout's id, not the inner bar's, so outer listeners see the
            // layout as the source.
            seekListener.onProgressChanged(getId(), value, offsetX, offsetY);
        }
    }

    @Override
    public void onTrackingChanged(int id, int status) {
        if (!enabled) {
            return;
        }
        // Status 0 starts a drag and 1 ends it; 2, sent during the drag, leaves the indicator as
        // it is.
        if (status == 0) {
            showIndicatorLayout();
        } else if (1 == status) {
            hideIndicatorLayout();
        }
        if (seekListener != null) {
            seekListener.onTrackingChanged(getId(), status);
        }
    }

    protected void hideIndicatorLayout() {
        if (!showIndicator) {
            return;
        }
        indicatorLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
        indicatorLayout.setVisibility(INVISIBLE);
    }

    public void setDisableColor(final boolean isDisable) {
        seekBar.setDisableColor(isDisable);
    }

    public void setDivide(final boolean divide) {
        seekBar.setDivide(divide);
    }

    public void setDivideDrawableColor(final int color) {
        seekBar.setMidGradientColors(color, color, color);
    }

    /**
     * Disabling stops drag handling in the inner bar as well as event handling here.
     */
    public void setEnable(final boolean enable) {
        enabled = enable;
        seekBar.setCanDrag(enable);
    }

    public void setMax(int total) {
        seekBar.setTotalValue(total);
    }

    /**
     * Only affects later show, hide and move calls; an indicator that is already visible stays
     * shown.
     */
    public void setNeedIndicator(boolean need) {
        showIndicator = need;
    }

    public void setPointColor(int pointColor) {
        seekBar.setPointColor(pointColor);
    }

    public void setProgress(int progress) {
        seekBar.setProgressValue(progress);
    }

    public void setProgressColor(int filledColor) {
        seekBar.setProgressColor(filledColor);
    }

    public void setRoundRectBlock(final boolean isRounRectBlock) {
        seekBar.setRoundRectBlock(isRounRectBlock);
    }

    public void setSeekBarLayoutListener(SeekBarListener listener) {
        seekListener = listener;
    }
}
