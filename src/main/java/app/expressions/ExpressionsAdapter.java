package app.expressions;

import androidx.activity.ComponentActivity;

import com.jalsario.video.widget.recyclerView.SmoothRecyclerView;

import makeup.ui.LookAdapter;

/**
 * The expressions strip: a look list whose selection follows the editor's state messages.
 */
public class ExpressionsAdapter extends LookAdapter {

    public ExpressionsAdapter(ComponentActivity activity, SmoothRecyclerView recyclerView, String category) {
        super(activity, recyclerView, category);
    }

    public int getSelectedPosition() {
        return getSelectedIndex();
    }

    /** Scrolls to and marks the item at {@code position}. */
    public void setSelection(int position, boolean smooth) {
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        selectItem(getItemAt(position), getItemAt(position).getLookNo(), smooth);
    }

    /** Marks the item whose look number is {@code key}; "clearState" marks none. */
    public void updateState(String key) {
        updateSelection(key);
    }
}
