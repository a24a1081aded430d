/*
 * Adds spacing between RecyclerView grid cells. Both spacings are converted from dp to whole
 * pixels once, at construction. Each cell's left and right insets are split by column, so every
 * gap between columns adds up to the horizontal spacing.
 */
package app.ai.network

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.SelneTix.tools.AppInitializer
import com.SelneTix.tools.DensityUtils

class GridSpacingItemDecoration(
    horizontalSpacingDp: Float,
    verticalSpacingDp: Float,
    private val spanCount: Int
) : RecyclerView.ItemDecoration() {

    private val horizontalSpacing =
        DensityUtils.dpToPx(AppInitializer.application, horizontalSpacingDp).toInt()

    private val verticalSpacing =
        DensityUtils.dpToPx(AppInitializer.application, verticalSpacingDp).toInt()

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val column: Int = parent.getChildAdapterPosition(view) % spanCount
        val isTheLast = state.itemCount - 1 == parent.getChildAdapterPosition(view)
        // With 3 spans and 30 px, the columns get left/right insets of 0/20, 10/10 and 20/0, so
        // the outer edges stay flush.
        outRect.left = column * horizontalSpacing / spanCount
        outRect.right = horizontalSpacing - (column + 1) * horizontalSpacing / spanCount
        outRect.bottom = if (isTheLast) verticalSpacing else 0
    }
}
