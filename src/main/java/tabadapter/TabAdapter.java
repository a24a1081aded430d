/*
 * Base RecyclerView adapter for tab lists whose items are found by string key. It tracks the
 * selected key plus two helper keys, so a selection change can redraw every tab whose look may
 * have changed. The constructor binds the adapter to a SmoothRecyclerView, and subclasses draw
 * rows through bindItem. Lists arrive through updateItems, which notifies the view and scrolls to
 * the selected index. findItemByKey also writes each found item's list position into its pos
 * field, which refreshItem and selectItem use.
 */
package tabadapter;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsario.video.widget.recyclerView.BaseTabData;
import com.jalsario.video.widget.recyclerView.SmoothRecyclerView;

import java.util.List;

/**
 * @param <K> 每个tab类型
 * @param <V> 自定义vh
 */
public abstract class TabAdapter<K extends BaseTabData, V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V> {
    protected String selectedKey;//item选中状态
    SmoothRecyclerView recyclerView;
    List<K> items;
    /**
     * previousKey is the selection before the last setSelectedKey call, and lastKey is the key of
     * the item last passed to selectItem. clearSelection resets both to empty.
     */
    String previousKey, lastKey;//辅助状态，记录上一个状态

    protected TabAdapter(SmoothRecyclerView recyclerView) {
        attachRecyclerView(recyclerView);
    }

    /**
     * Does nothing for an empty or unknown key, because findItemByKey then returns null. Otherwise
     * it redraws the row at the position findItemByKey just stored.
     */
    public void refreshItem(String key) {
        K data = findItemByKey(key);
        if (data != null) {
            this.notifyItemChanged(data.pos);
        }
    }

    private void clearSelection() {
        selectedKey = "";
        previousKey = "";
        lastKey = "";
    }

    protected void attachRecyclerView(SmoothRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.recyclerView.setAdapter(this);
    }

    public String getSelectedKey() {
        return selectedKey;
    }

    /**
     * Skips null entries but still counts their indices, so for items [a, null, c] position 2
     * returns c and position 1 returns null.
     */
    public K getItemAt(int pos) {
        for (int i = 0; i < this.items.size(); i++) {
            K item = this.items.get(i);
            if (null == item) {
                continue;
            }
            if (pos == i)
                return item;
        }
        return null;
    }

    @Nullable
    public K findItemByKey(String key) {
        if (!TextUtils.isEmpty(key) && null != items) {
            for (int i = 0; i < items.size(); i++) {
                K item = items.get(i);
                if (null == item) continue;
                if (TextUtils.equals(key, item.key)) {
                    // Updating pos as a side effect keeps it matching the current list even after
                    // items were replaced or reordered.
                    item.pos = i;
                    return item;
                }
            }

        }
        return null;
    }

    public int indexOfKey(String key) {
        if (!TextUtils.isEmpty(key) && items != null) {
            for (int i = 0; i < items.size(); i++) {
                K item = items.get(i);
                if (null == item) {
                    continue;
                }
                if (TextUtils.equals(key, item.key)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public int getSelectedIndex() {
        return indexOfKey(selectedKey);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * 刷新之前和当前的选中项，并滚动到目标项
     */
    public void selectItem(K item, String selectedKey, boolean smooth) {
        if (item == null)
            return;
        // Redraws the old rows first: the previous and current selections, then lastKey and the
        // new item only when they differ from a key already handled. Empty keys are no-ops.
        refreshItem(previousKey);
        refreshItem(this.selectedKey);
        if (!TextUtils.equals(previousKey, lastKey))
            refreshItem(lastKey);
        if (!TextUtils.equals(lastKey, item.key)) {
            refreshItem(item.key);
        }
        // The selectedKey parameter may differ from item.key, so after the selection moves, that
        // row is also redrawn unless it is the item just refreshed.
        setSelectedKey(selectedKey);
        if (!TextUtils.equals(selectedKey, item.key)) {
            refreshItem(selectedKey);
        }
        lastKey = item.key;
        // item.pos is whatever was last stored on the item, so it is correct only if findItemByKey
        // set it against the current list.
        scrollToPosition(item.pos, smooth);
    }

    public void updateSelection(String selectedKey) {
        refreshItem(this.selectedKey);
        refreshItem(selectedKey);
        setSelectedKey(selectedKey);
    }

    public void setSelectedKeyAndRefresh(String selectedKey, boolean updateState) {
        clearSelection();
        this.selectedKey = selectedKey;
        // clearSelection just emptied the keys and the field was assigned first, so setSelectedKey
        // copies the new key into previousKey as well.
        setSelectedKey(selectedKey);
        // Reuses the current list. If items is still null, updateItems ignores it and nothing is
        // notified or scrolled.
        updateItems(items, true, updateState);
    }

    public void setItemsWithKey(List<K> items, String selectedKey, boolean updateState) {
        clearSelection();
        this.selectedKey = selectedKey;
        setSelectedKey(selectedKey);
        updateItems(items, true, updateState);
    }

    public void setItems(List<K> items, boolean notify) {
        updateItems(items, true, notify);
    }

    public void bindItem(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public void onBindViewHolder(@NonNull V holder, int position) {
        bindItem(holder, position);
    }

    public void scrollToPosition(int toPos, boolean smooth) {
        if (recyclerView != null) {
            recyclerView.scrollToPositionSmart(toPos, smooth);
        }
    }

    /**
     * A null list leaves the old one in place. With checkIndex false, the new list is stored
     * without notifying the view or scrolling.
     */
    public void updateItems(List<K> values, boolean checkIndex, boolean smoothScroll) {
        if (values != null) {
            items = values;
            if (checkIndex) {
                notifyDataSetChanged();
                // The index is looked up after the list swap, so it points into the new items and
                // is -1 when the selected key is absent or empty.
                scrollToPosition(getSelectedIndex(), smoothScroll);
            }
        }

    }

    public void setSelectedKey(String selectedKey) {
        this.previousKey = this.selectedKey;
        this.selectedKey = selectedKey;
    }
}
