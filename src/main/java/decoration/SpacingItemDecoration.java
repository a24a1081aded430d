/*
 * Computes each item's offsets from the fixed left, top and right padding, then adds gaps: a grid
 * splits spacing across columns and puts it between rows, and a list puts spacing before every
 * item but the first along its scroll axis.
 */
package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing between the items of a RecyclerView: {@code spacing} between neighbours (both axes in
 * a grid), plus optional space before the first and after the last item along the scroll axis
 * (start/end) and on the outer edges of a grid (edge horizontal/vertical).
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int left;
    private final int top;
    private final int right;
    private int startSpacing;
    private int endSpacing;
    private int edgeHorizontal;
    private int edgeVertical;

    public SpacingItemDecoration(int spacing, int left, int top, int right) {
        this.spacing = spacing;
        this.left = left;
        this.top = top;
        this.right = right;
    }

    /**
     * Each setter stores 0 when disabled, so a later call with false clears an earlier value.
     */
    public void setStartSpacing(boolean enabled, int space) {
        startSpacing = enabled ? space : 0;
    }

    public void setEndSpacing(boolean enabled, int space) {
        endSpacing = enabled ? space : 0;
    }

    public void setEdgeSpacingHorizontal(boolean enabled, int space) {
        edgeHorizontal = enabled ? space : 0;
    }

    public void setEdgeSpacingVertical(boolean enabled, int space) {
        edgeVertical = enabled ? space : 0;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view being removed has no adapter position; returning leaves outRect as RecyclerView
        // passed it in.
        if (position == RecyclerView.NO_POSITION) return;
        int count = state.getItemCount();
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        outRect.set(left, top, right, 0);
        if (lm instanceof GridLayoutManager) {
            GridLayoutManager glm = (GridLayoutManager) lm;
            int spanCount = glm.getSpanCount();
            int column = glm.getSpanSizeLookup().getSpanIndex(position, spanCount);
            int row = glm.getSpanSizeLookup().getSpanGroupIndex(position, spanCount);
            int lastRow = glm.getSpanSizeLookup().getSpanGroupIndex(count - 1, spanCount);
            // Column c gets spacing*c/spanCount on its left and spacing - spacing*(c+1)/spanCount
            // on its right, so neighbours always add up to spacing. Example: spacing 12, 3
            // columns: column 0 right 8, column 1 left 4 and right 4, column 2 left 8; column 0's
            // left and column 2's right take edgeHorizontal instead.
            outRect.left += column == 0 ? edgeHorizontal : spacing * column / spanCount;
            outRect.right += column == spanCount - 1 ? edgeHorizontal : spacing - spacing * (column + 1) / spanCount;
            // Every row after the first gets spacing above it; only the last row, found from the
            // last item's group index, gets edgeVertical below.
            outRect.top += row == 0 ? edgeVertical : spacing;
            outRect.bottom += row == lastRow ? edgeVertical : 0;
            return;
        }
        // Any other layout, a horizontal LinearLayoutManager or a null layout manager, is laid out
        // as horizontal.
        boolean vertical = lm instanceof LinearLayoutManager
                && ((LinearLayoutManager) lm).getOrientation() == RecyclerView.VERTICAL;
        // Item 0 gets startSpacing in place of spacing, and only the last item gets endSpacing
        // after it; a single item gets both.
        int before = position == 0 ? startSpacing : spacing;
        int after = position == count - 1 ? endSpacing : 0;
        if (vertical) {
            outRect.top += before;
            outRect.bottom += after;
        } else {
            outRect.left += before;
            outRect.right += after;
        }
    }
}
