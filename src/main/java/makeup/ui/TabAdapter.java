/*
 * Adapter for MakeupTab rows, built on the generic tabadapter.TabAdapter, which supplies
 * getItemAt, selectedKey and selectItem. The tab with key "0" gets view type 0 and is drawn as a
 * 40dp thumbnail from its iconRes. Other tabs fill their tile with an image loaded from their
 * label. A tap selects the tab through the base class first and then notifies the optional
 * listener.
 */
package makeup.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.SelneTix.tools.DensityUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.jalsario.video.R;
import com.jalsario.video.widget.recyclerView.SmoothRecyclerView;

import app.frame.data.MakeupTab;
import display.DisplayOptions;
import imageloader.ImageLoader;

public class TabAdapter
        extends tabadapter.TabAdapter<MakeupTab, TabAdapter.ItemViewHolder> {
    /**
     * One options object shared by every row: a circular crop, with the same drawable used as
     * placeholder and on error.
     */
    private final DisplayOptions imageOptions = new DisplayOptions.DisplayOptionsBuilder()
            .placeholder(R.drawable.home_item_default)
            .error(R.drawable.home_item_default)
            .circle()
            .build();

    public TabAdapter(@NonNull SmoothRecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    public int getItemViewType(int position) {
        MakeupTab item = getItemAt(position);
        // Null items and every key other than "0" get type 1; onCreateViewHolder inflates the same
        // layout for both types.
        return item != null && "0".equals(item.key) ?0 : 1;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView image;
        View selectedOverlay;

        public ItemViewHolder(@NonNull View itemView, int viewType) {
            super(itemView);
            image = itemView.findViewById(R.id.home_list_image);
            selectedOverlay = itemView.findViewById(R.id.item_selected_overlay);

            itemView.setOnClickListener(this::onItemClicked);
        }

        private void onItemClicked(View v) {
            // The tag comes from onBindViewHolder. A null tag, left by a null item, makes the tap
            // do nothing.
            MakeupTab item = (MakeupTab) v.getTag();
            if (item == null) {
                return;
            }
            // Selecting first means the listener already sees the new selection.
            selectItem(item, item.key, true);
            if (listener != null) {
                listener.onItemSelected(item);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        final MakeupTab item = getItemAt(position);
        // The tag is set even for a null item, so a recycled holder never keeps its previous tab.
        holder.itemView.setTag(item);
        if (item == null) {
            return;
        }

        // The row is selected when its key equals the base class's selectedKey; the overlay shows
        // only on that row.
        if (item.key.equals(selectedKey)) {
            holder.itemView.setSelected(true);
            holder.selectedOverlay.setVisibility(View.VISIBLE);
        } else {
            holder.itemView.setSelected(false);
            holder.selectedOverlay.setVisibility(View.GONE);
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
        if ("0".equals(item.key)) {
            // Fixed 40dp square, loaded as a thumbnail from item.iconRes.
            layoutParams.width = layoutParams.height = (int) DensityUtils.dpToPx(40.0F);
            holder.image.setLayoutParams(layoutParams);

            ImageLoader.getInstance().displayThumbnail(
                    holder.itemView.getContext(), item.iconRes,
                    holder.image, imageOptions
            );
        } else {
            // Both branches set the size explicitly, so a holder never keeps a size from an
            // earlier binding.
            layoutParams.width = layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            holder.image.setLayoutParams(layoutParams);

            // Non-"0" tabs use their label as the image source passed to the loader.
            ImageLoader.getInstance().displayImage(
                    holder.itemView.getContext(), item.label,
                    holder.image, imageOptions
            );
        }
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View convertView = inflater.inflate(R.layout.view_home_tab, parent, false);
        return new ItemViewHolder(convertView, viewType);
    }

    /**
     * Optional; a tap still changes the selection when this is null.
     */
    public OnItemSelectedListener listener;

    public interface OnItemSelectedListener {
        void onItemSelected(MakeupTab item);
    }
}
