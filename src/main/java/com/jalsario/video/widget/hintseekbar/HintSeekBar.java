/*
 * Wraps a seek bar with a text hint that fades in during a drag and follows the thumb. At
 * construction it inflates a layout, takes the hint and seek-bar views out of it and re-adds them
 * to this RelativeLayout, then registers itself as the seek bar's change listener. Each progress
 * change rewrites the hint text, optionally through a HintProgressListener formatter, and
 * recentres the hint over the thumb. Touch start and stop show or hide the hint and notify that
 * listener. Each of these seek bar callbacks is then forwarded to an optional outside listener.
 */
package com.jalsario.video.widget.hintseekbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.jalsario.video.R;

public class HintSeekBar extends RelativeLayout implements SeekBar.OnSeekBarChangeListener {


    private final String TAG = HintSeekBar.class.getSimpleName();

    private LinearLayout hintLayout;

    private TextView hintText;

    private AppCompatSeekBar seekBar;

    private RelativeLayout seekBarLayout;

    private HintProgressListener progressListener;

    private int seekBarLeftMargin;

    /**
     * True between a touch-tracking start and stop; passed to onTrackingStopped so the listener
     * can tell whether a start was seen.
     */
    private boolean tracking = false;
    private SeekBar.OnSeekBarChangeListener userSeekListener;

    public HintSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    private void init(Context context) {

        View root = View.inflate(context, R.layout.layout_hint_seekbar, null);

        RelativeLayout hintContainer = root.findViewById(R.id.hint_container);

        hintLayout = root.findViewById(R.id.layout_hint);

        hintText = root.findViewById(R.id.hint_text);

        // The hint's inflated RelativeLayout params are kept and reused when it is re-added to
        // this view below.
        LayoutParams hintParam = (LayoutParams) hintLayout.getLayoutParams();

        seekBarLayout = root.findViewById(R.id.seek_bar_param);

        seekBar = root.findViewById(R.id.seek_bar);

        // Detach the inflated views so they can be added to this layout
        hintContainer.removeAllViews();

        seekBar.setOnSeekBarChangeListener(this);

        addView(hintLayout, hintParam);

        addView(seekBarLayout);

    }

    private void showHint() {

        hintLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));

        hintLayout.setVisibility(VISIBLE);
    }

    private void updateHintPosition() {

        // Measure spec 0 is UNSPECIFIED with size 0, so the hint is measured at its wrap-content
        // size before its width is used.
        hintLayout.measure(0, 0);

        // Example: thumb centre x 150 and hint width 60 give a left margin of 120; nothing clamps
        // the margin, so it can go negative near the start.
        LayoutParams layoutParams = (LayoutParams) hintLayout.getLayoutParams();

        // Center the hint above the thumb
        layoutParams.leftMargin = seekBar.getThumb().getBounds().centerX() - hintLayout.getMeasuredWidth() / 2;

        hintLayout.setLayoutParams(layoutParams);

    }

    /**
     * The formatter gets the seek bar's current progress; when there is no listener or it returns
     * null, the hint shows the callback's progress as a plain number.
     */
    private void updateHintText(int progress, boolean fromUser) {

        String s = null;

        if (progressListener != null) {

            s = progressListener.formatHintText(this, getProgress(), fromUser);
        }

        hintText.setText(s == null ? String.valueOf(progress) : s);
    }

    private void getSeekBarLayoutMargin() {


        if (seekBarLeftMargin != 0) {

            return;
        }

        if (seekBarLayout != null) {

            LayoutParams layoutParams = (LayoutParams) seekBarLayout.getLayoutParams();

            seekBarLeftMargin = layoutParams.leftMargin;

        }

    }


    protected void hideHint() {

        hintLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));

        hintLayout.setVisibility(INVISIBLE);
    }


    /**
     * Returns 0 when the seek bar view was not found during inflation.
     */
    public int getProgress() {

        if (seekBar != null) {

            return seekBar.getProgress();
        }

        return 0;
    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        super.onLayout(changed, l, t, r, b);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        updateHintText(progress, fromUser);

        updateHintPosition();

        if (userSeekListener != null) {
            userSeekListener.onProgressChanged(seekBar, progress, fromUser);
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

        showHint();

        tracking = true;

        if (progressListener != null) {

            progressListener.onTrackingStarted(this, getProgress());
        }

        if (userSeekListener != null) {
            userSeekListener.onStartTrackingTouch(seekBar);
        }

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        hideHint();

        if (progressListener != null) {

            // The flag is read before it is reset below, so the listener sees true only after a
            // matching start.
            progressListener.onTrackingStopped(this, getProgress(), tracking);
        }

        tracking = false;

        if (userSeekListener != null) {
            userSeekListener.onStopTrackingTouch(seekBar);
        }
    }


    /**
     * One flag drives enabled, focusable, clickable and selected together.
     */
    public void setEnable(boolean enable) {
        seekBar.setEnabled(enable);
        seekBar.setFocusable(enable);
        seekBar.setClickable(enable);
        seekBar.setSelected(enable);
    }

    public void setMax(int mVideoDuration) {

        if (seekBar != null) {

            seekBar.setMax(mVideoDuration);
        }

    }

    public void setMin(int start) {

        if (seekBar != null) {

            seekBar.setMin(start);
        }
    }

    public void setOnProgressChangeListener(HintProgressListener progressListener) {

        this.progressListener = progressListener;
    }


    /**
     * The latest listener passed is kept and receives the seek bar callbacks forwarded from this
     * view, so the hint text, position and tracking callbacks keep updating.
     */
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        userSeekListener = listener;

        seekBar.setOnSeekBarChangeListener(this);

    }

    public void setProgress(int progress) {

        if (seekBar != null) {

            seekBar.setProgress(progress);
        }
    }


    @SuppressLint("UseCompatLoadingForDrawables")
    public void setProgressBack(int progressBack) {
        // Takes a drawable resource id and loads it through Resources.getDrawable(int) without a
        // theme.
        seekBar.setProgressDrawable(getResources().getDrawable(progressBack));
    }

    public void setTextSize(float textSize) {

        if (hintText != null) {

            hintText.setTextSize(textSize);
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public void setThumb(int thumb) {
        seekBar.setThumb(getResources().getDrawable(thumb));
    }

    /**
     * Callbacks for hint text and touch tracking; formatHintText may return null to fall back to
     * the numeric progress.
     */
    public interface HintProgressListener {

        String formatHintText(HintSeekBar hintSeekBar, int progress, boolean fromUser);

        void onTrackingStarted(HintSeekBar instance, int progress);

        void onTrackingStopped(HintSeekBar instance, int progress, boolean tracking);
    }
}
