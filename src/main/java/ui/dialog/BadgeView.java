/*
 * Wraps a target view so a hidden text badge can sit over one of its corners or its centre. The
 * constructor moves the target into a new FrameLayout at the target's old index and with its old
 * layout params, then stacks the badge above it. Each setter records a value and rebuilds the
 * badge's FrameLayout params through applyLayout, while show and hide only toggle visibility.
 */
package ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small badge (a TextView) drawn over a corner of a target view. On creation the target is put into a
 * FrameLayout that takes its place in the parent, with the badge above it; the badge stays hidden until
 * {@link #show()}.
 */
public class BadgeView extends TextView {
    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    private final View target;
    private int badgePosition = POSITION_TOP_RIGHT;
    private int horizontalMargin;
    private int verticalMargin;
    private int badgeWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int badgeHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    /**
     * Starts GONE; with a null target the badge is never put into any container, so the setters
     * only change its own params.
     */
    public BadgeView(Context context, View target) {
        super(context);
        this.target = target;
        setVisibility(GONE);
        if (target != null) {
            applyTo(target);
        }
    }

    private void applyTo(View target) {
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        ViewGroup parent = (ViewGroup) target.getParent();
        FrameLayout container = new FrameLayout(getContext());
        if (parent != null) {
            // The container takes the target's slot and size rules, so siblings keep their order;
            // without layout params the parent's defaults apply.
            int index = parent.indexOfChild(target);
            parent.removeView(target);
            if (lp != null) {
                parent.addView(container, index, lp);
            } else {
                parent.addView(container, index);
            }
        }
        // Children are not clipped, so a badge pushed past the container's edge, as by negative
        // margins, still shows.
        container.setClipChildren(false);
        container.setClipToPadding(false);
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the target, so it is drawn on top of it.
        container.addView(this);
        applyLayout();
    }

    public View getTarget() {
        return target;
    }

    public void setBadgePosition(int position) {
        this.badgePosition = position;
        applyLayout();
    }

    public void setBadgeMargin(int horizontal, int vertical) {
        this.horizontalMargin = horizontal;
        this.verticalMargin = vertical;
        applyLayout();
    }

    public void setBadgeViewWidth(int width) {
        this.badgeWidth = width;
        applyLayout();
    }

    public void setBadgeViewHeight(int height) {
        this.badgeHeight = height;
        applyLayout();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Builds fresh params on each call, with margins counted from the chosen corner:
     * POSITION_BOTTOM_RIGHT with margins (8, 4) sits 8 px from the right edge and 4 px from the
     * bottom.
     */
    private void applyLayout() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(badgeWidth, badgeHeight);
        switch (badgePosition) {
            case POSITION_TOP_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.TOP;
                lp.setMargins(horizontalMargin, verticalMargin, 0, 0);
                break;
            case POSITION_BOTTOM_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
                lp.setMargins(horizontalMargin, 0, 0, verticalMargin);
                break;
            case POSITION_BOTTOM_RIGHT:
                lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                lp.setMargins(0, 0, horizontalMargin, verticalMargin);
                break;
            case POSITION_CENTER:
                lp.gravity = Gravity.CENTER;
                break;
            // Top right, also for any unknown position value; POSITION_CENTER above uses no
            // margins.
            default:
                lp.gravity = Gravity.RIGHT | Gravity.TOP;
                lp.setMargins(0, verticalMargin, horizontalMargin, 0);
                break;
        }
        setLayoutParams(lp);
    }
}
