package app.exposure;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import holder.VideoHolder;
import layout.AccessorFactory;
import layout.LayoutAccessor;

/**
 * Keeps the most exposed item of a list active: when scrolling settles, the visible item with
 * the largest visible share is activated and the one before it deactivated.
 */
public class ExposureHelper {
    private final AccessorFactory factory;
    private final LayoutAccessor accessor;
    private int activePosition = -1;

    public ExposureHelper(AccessorFactory factory, LayoutAccessor accessor) {
        this.factory = factory;
        this.accessor = accessor;
    }

    /** Activates the most exposed visible item. */
    public void checkExposure() {
        int first = accessor.findFirstVisiblePosition();
        int last = accessor.findLastVisiblePosition();
        if (first < 0 || last < first) return;
        int best = -1;
        int bestPercent = 0;
        for (int position = first; position <= last; position++) {
            int percent = visiblePercent(accessor.findViewByPosition(position));
            if (percent > bestPercent) {
                bestPercent = percent;
                best = position;
            }
        }
        if (best == -1 || best == activePosition) return;
        deactivateActive();
        VideoHolder holder = factory.createAccessor(best);
        if (holder != null) {
            holder.activate(accessor.findViewByPosition(best), best);
            activePosition = best;
        }
    }

    /** While the list moves, the active item is deactivated once less than half of it shows. */
    public void onScrolled(int scrollState) {
        if (activePosition == -1 || scrollState == RecyclerView.SCROLL_STATE_IDLE) return;
        if (visiblePercent(accessor.findViewByPosition(activePosition)) < 50) {
            deactivateActive();
        }
    }

    private void deactivateActive() {
        if (activePosition == -1) return;
        VideoHolder holder = factory.createAccessor(activePosition);
        if (holder != null) {
            holder.deactivate(accessor.findViewByPosition(activePosition), activePosition);
        }
        activePosition = -1;
    }

    private static int visiblePercent(View view) {
        if (view == null || view.getHeight() <= 0) return 0;
        Rect rect = new Rect();
        if (!view.getLocalVisibleRect(rect)) return 0;
        return rect.height() * 100 / view.getHeight();
    }
}
