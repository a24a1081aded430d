/*
 * Base view for an overlay that subclasses fill from a ColorEnvelope, and that stays visible,
 * hides or fades while the user touches, according to its VisibilityMode. The constructor inflates
 * and lays out the layout at once. A caller then forwards MotionEvents to handleTouch, which reads
 * the mode on every event, so a setFlagMode call takes effect from the next event.
 */
package app.overlay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.FadeUtils;

public abstract class TouchOverlayView extends RelativeLayout {

    /**
     * Defaults to ALWAYS, in which handleTouch never hides or fades the view.
     */
    private VisibilityMode flagMode = VisibilityMode.ALWAYS;

    /**
     * Defaults to true; this class only stores it for isFlipAble.
     */
    private boolean flipAble = true;


    public TouchOverlayView(Context context, int layoutId) {
        super(context);
        inflateLayout(layoutId);
    }

    public abstract void bindData(ColorEnvelope data);

    private void inflateLayout(int layoutId) {
        View rootView = LayoutInflater.from(getContext()).inflate(layoutId, this);
        // Measuring with UNSPECIFIED and laying out at (0,0) with the measured size gives the
        // inflated content real dimensions before any parent lays this view out.
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        rootView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        rootView.layout(0, 0, rootView.getMeasuredWidth(), rootView.getMeasuredHeight());
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public boolean isFlipAble() {
        return flipAble;
    }

    // Down and move leave the overlay hidden or faded; up and any other action show it again.
    public void handleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getFlagMode() == VisibilityMode.LAST) {
                    hide();
                } else if (getFlagMode() == VisibilityMode.FADE) {
                    FadeUtils.fadeOut(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (getFlagMode() == VisibilityMode.LAST) {
                    hide();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (getFlagMode() == VisibilityMode.LAST) {
                    show();
                } else if (getFlagMode() == VisibilityMode.FADE) {
                    FadeUtils.fadeIn(this);
                }
                // Runs in every mode, so a release always ends with the view VISIBLE.
                show();
                break;

            // Other actions, such as ACTION_CANCEL, also make the view visible, so an aborted
            // gesture does not leave it hidden.
            default:
                show();
                break;
        }
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public VisibilityMode getFlagMode() {
        return flagMode;
    }

    public void setFlagMode(VisibilityMode flagMode) {
        this.flagMode = flagMode;
    }

    public void setFlipAble(boolean enabled) {
        flipAble = enabled;
    }
}
