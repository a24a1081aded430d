/*
 * Shows filter items as tabs in a SmoothRecyclerView, each with a ratio preview sized by the item
 * and its name. The bound item is kept as the cell's view tag, so a click reads the item now
 * shown. The click is offered to selectionListener, and only an accepted click marks the item
 * selected in the base adapter by its key.
 */
package app.tabs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.result.ValueHolder;
import model.FilterItem;
import ui.dialog.ItemFilter;

import me.grantland.widget.AutofitTextView;
import com.jalsario.video.R;
import com.jalsario.video.widget.TrimRatioView;
import com.jalsario.video.widget.recyclerView.SmoothRecyclerView;

public class TabAdapter extends tabadapter.TabAdapter<FilterItem, TabAdapter.TabViewHolder> {
    /**
     * Optional; with none set, clicks change nothing.
     */
    ItemFilter<FilterItem> selectionListener;

    public TabAdapter(SmoothRecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    public void onBindViewHolder(@NonNull TabViewHolder holder, int position) {
        final FilterItem item = getItemAt(position);
        // Positions without an item are left unbound, and their clicks do nothing.
        holder.itemView.setTag(item);
        // The tag is set before this return, so a recycled cell with no item drops its old tag.
        if (item == null) return;
        holder.bind(item);
    }

    @NonNull
    @Override
    public TabViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TabViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_ca_collage_tab, parent, false));
    }

    public void setSelectionListener(ItemFilter<FilterItem> selectionListener) {
        this.selectionListener = selectionListener;
    }

    public class TabViewHolder extends RecyclerView.ViewHolder {
        TrimRatioView       ratioView;
        AutofitTextView     nameView;

        public TabViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this::onItemClicked);
            ratioView = itemView.findViewById(R.id.iv_background_media);
            nameView = itemView.findViewById(R.id.iv_background_name);
        }

        private void onItemClicked(View view) {
            FilterItem item = (FilterItem)view.getTag();
            if (selectionListener != null && item != null) {
                // The listener gets the item wrapped in a ValueHolder and can refuse the selection
                // by returning false.
                if (selectionListener.accept(new ValueHolder<>(item))) {
                    selectItem(item, item.key, true);
                }
            }
        }

        public void bind(FilterItem item) {
            itemView.setTag(item);
            // Highlighted when the item's key equals the base adapter's selectedKey; item.key must
            // not be null.
            ratioView.setSelected(item.key.equals(selectedKey));
            ratioView.setImage(item.ratio.first, item.ratio.second);
            // Width and height come from the item, and the params are set back so the view takes
            // the new size.
            ViewGroup.LayoutParams params = ratioView.getLayoutParams();
            params.width = item.getViewWidth();
            params.height = item.getViewHeight();
            ratioView.setLayoutParams(params);
            nameView.setText(item.name);
            ratioView.invalidate();
        }
    }
}
