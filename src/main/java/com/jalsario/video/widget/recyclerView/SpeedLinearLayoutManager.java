/*
 * LinearLayoutManager with a fixed smooth-scroll speed, optional scaling of scroll distances, and
 * per-axis switches that turn scrolling off. smoothScrollToPosition builds a LinearSmoothScroller
 * whose speed is msPerPixel instead of one derived from screen density. An
 * IndexOutOfBoundsException from the base class during layout or scrolling is logged and
 * swallowed. Scroll calls that hit one report 0 pixels consumed.
 */
package com.jalsario.video.widget.recyclerView;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class SpeedLinearLayoutManager extends LinearLayoutManager {

    /**
     * A scale factor to apply to the scroll amount if positive,
     * 0 will result in the default scroll speed being used.
     */
    private double   horizontalSpeedFactor;
    /**
     * Same meaning as the horizontal factor, applied to vertical scrolling.
     */
    private double   verticalSpeedFactor;
    // 是否支持水平滚动
    private boolean  horizontalScrollEnabled = true;
    // 是否支持竖直滚动
    private boolean  verticalScrollEnabled = true;

    /**
	 * 指定的速度
	 */
	private float    msPerPixel;

	public SpeedLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
        init(context);
	}

    public SpeedLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context ctx) {
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Example on the scaled path: dx 10 with factor 0.5 scrolls 5 px. If all 5 are consumed,
        // 10 is returned so RecyclerView treats the whole request as done. A shortfall at the list
        // edge is reported as the scaled amount actually moved. An exception leaves ret at 0.
        int ret = 0;
        try {
            if (horizontalSpeedFactor > 0) {
                ret = super.scrollHorizontallyBy((int) (dx * horizontalSpeedFactor), recycler, state);
                if (ret == (int) (dx * horizontalSpeedFactor)) {
                    ret = dx;
                }
            } else {
                ret = super.scrollHorizontallyBy(dx, recycler, state);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Mirrors scrollHorizontallyBy for the vertical axis.
        int ret = 0;
        try {
            if (verticalSpeedFactor > 0) {
                ret = super.scrollVerticallyBy((int) (dy * verticalSpeedFactor), recycler, state);
                if (ret == (int) (dy * verticalSpeedFactor)) {
                    ret = dy;
                }
            } else {
                ret = super.scrollVerticallyBy(dy, recycler, state);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                       int position) {
    	try {
			if (msPerPixel <= 0) {
				// 小于等于0直接使用原来的方法
				super.smoothScrollToPosition(recyclerView, state, position);
			} else {
				// A new scroller is built on each call, so it reads the current msPerPixel; the
				// vector callback lets it head toward a target that is not yet laid out.
				RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
					@Override
					public PointF computeScrollVectorForPosition(int targetPosition) {
						return SpeedLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
					}

					@Override
					protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
						// Fixed cost per pixel regardless of density: at 0.625, an 800 px distance
						// takes about 500 ms.
						return msPerPixel;
					}
				};

				smoothScroller.setTargetPosition(position);
				startSmoothScroll(smoothScroller);
			}
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
    }

	/**
	 * 设置是否支持水平滚动
	 */
	public void setHorizontalScrollEnabled(boolean enabled) {
		horizontalScrollEnabled = enabled;
	}

	/**
	 * 设置是否支持竖直滚动
	 */
	public void setVerticalScrollEnabled(boolean enabled) {
		verticalScrollEnabled = enabled;
	}

	public void setMSPerPixel(float msPerPixel) {
		this.msPerPixel = msPerPixel;
	}

	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		try {
			// A failing layout pass is logged and abandoned instead of propagating out of the
			// view.
			super.onLayoutChildren(recycler, state);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean canScrollHorizontally() {
		// Both flags start true, so the base orientation rule applies until a setter turns one
		// off; false blocks scrolling on that axis even when it matches the orientation.
		if (!horizontalScrollEnabled) {
			return false;
		}
		return super.canScrollHorizontally();
	}

	@Override
	public boolean canScrollVertically() {
		if (!verticalScrollEnabled) {
			return false;
		}
		return super.canScrollVertically();
	}

}
