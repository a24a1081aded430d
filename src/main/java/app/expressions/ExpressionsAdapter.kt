package app.expressions

import androidx.activity.ComponentActivity
import com.jalsario.video.widget.recyclerView.SmoothRecyclerView
import makeup.ui.LookAdapter

/**
 * The expressions strip: a look list whose selection follows the editor's state messages.
 */
class ExpressionsAdapter(activity: ComponentActivity, recyclerView: SmoothRecyclerView, category: String?) :
    LookAdapter(activity, recyclerView, category) {

    fun getSelectedPosition(): Int = selectedIndex

    /** Scrolls to and marks the item at [position]. */
    fun setSelection(position: Int, smooth: Boolean) {
        if (position < 0 || position >= itemCount) return
        val item = getItemAt(position) ?: return
        selectItem(item, item.lookNo, smooth)
    }

    /** Marks the item whose look number is [key]; "clearState" marks none. */
    fun updateState(key: String) {
        updateSelection(key)
    }
}
