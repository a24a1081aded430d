/*
 * Drives a RecyclerView palette of ValueSelector colors with one highlighted position,
 * selectedIndex. The constructor attaches the adapter to its recycler, and loadAssets fills the
 * list and sets the key used to draw masks. Mode 1 entries are picker cells whose taps go to the
 * pick listener. Other entries are color cells whose taps select them and call the
 * ColorSelectListener. Every selection helper ends in selectIndex, which redraws all rows and
 * scrolls to the position.
 */
package makeup.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.feature.BadgeHelper;
import app.frame.data.ValueSelector;
import app.makeup4.MakeupColorPaletteHelper;
import app.makeup4.MakeupConfigLoader;
import app.render.MaskLoader;

import com.jalsario.video.R;
import com.jalsario.video.widget.MaskImageView;
import com.jalsario.video.widget.recyclerView.SmoothRecyclerView;

import java.util.List;

public class ColorPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The key is set first because bind reads it. Colors load from assets only while the list is
     * missing or empty; otherwise the rows are just redrawn with the new key. A null result from
     * the loader leaves the list unchanged, since setItems ignores null.
     */
    public void loadAssets(Context context, String assets) {
        setAssetKey(assets);
        if (items == null || items.isEmpty())
            setItems(MakeupConfigLoader.loadRecommendColors(context.getAssets(), assets));
        else
            notifyDataSetChanged();
    }

    /**
     * Out-of-range positions yield null, so getSelectedItem is null when the list is empty or
     * selectedIndex no longer fits.
     */
    private ValueSelector getItem(int position) {
        if (items == null || position < 0 || position >= items.size())
            return null;

        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    // 1: color picker entry, 2: plain color entry
    @Override
    public int getItemViewType(int position) {
        // A null entry also gets type 2, and onBindViewHolder then skips it.
        ValueSelector valueSelector = getItem(position);
        if (valueSelector != null && 1 == valueSelector.mode)
            return 1;

        return 2;
    }

    /**
     * Applied only in holder constructors, so it affects rows created afterwards, and only when
     * both sizes are positive.
     */
    public void setItemSize(int width, int height) {
        itemWidth = width;
        itemHeight = height;
    }

    private int itemWidth;
    private int itemHeight;

    private final SmoothRecyclerView recycler;

    /**
     * The adapter registers itself on the recycler here, so callers never set it themselves.
     */
    public ColorPickerAdapter(SmoothRecyclerView recyclerView) {
        recyclerView.setAdapter(this);
        recycler = recyclerView;
    }

    public String getAssetKey() {
        return assetKey;
    }

    public ColorSelectListener getListener() {
        return listener;
    }

    private List<ValueSelector> items;
    private String assetKey;
    private ColorSelectListener listener;
    /**
     * Starts at 0, so the first row is highlighted before any selection, and setItems does not
     * reset it.
     */
    private int selectedIndex;

    public ValueSelector getSelectedItem() {
        return getItem(selectedIndex);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Set only through setPickListener. While it is null, picker taps do nothing.
     */
    private MakeupColorPaletteHelper pickListener;

    /**
     * Selects the first non-null item whose current value equals value. Returns false if items is null
     * or nothing matches, and then the selection stays as it was.
     */
    public boolean selectByValue(int value) {
        if (items == null) {
            return false;
        }

        boolean finded = false;
        for (int i = 0; i < items.size(); i++) {
            ValueSelector c = items.get(i);
            if (c != null) {
                if (value == c.currentValue()) {
                    finded = true;
                    selectIndex(i);
                    break;
                }
            }
        }

        return finded;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // A null entry is left unbound.
        ValueSelector item = getItem(position);
        if (item == null) {
            return;
        }

        if ((holder instanceof ColorHolder)) {
            ((ColorHolder) holder).bind(item, position);
        } else if (holder instanceof PickerHolder) {
            ((PickerHolder) holder).bind(item, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both row kinds share one layout and differ only in how they bind and react to taps.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.makeup_item_color_picker, parent, false);
        if (1 == viewType)
            return new PickerHolder(view);

        return new ColorHolder(view);
    }

    /**
     * When no item has targetValue, a new entry is appended and, with needSelect, found by a second
     * search. That search finds the new entry, because the first search matched nothing. Items must
     * already be set when this is called.
     */
    public boolean ensureItem(int targetValue, boolean needSelect) {
        // Without needSelect the list is scanned directly, and a missing value is appended and
        // redrawn with the selection unchanged. With needSelect the append needs no separate
        // notify, because selectByValue ends in selectIndex, which redraws everything.
        if (!needSelect) {
            for (ValueSelector c : items) {
                if (c != null && targetValue == c.currentValue())
                    return true;
            }
            items.add(new ValueSelector(targetValue));
            notifyDataSetChanged();
            return true;
        }

        if (!selectByValue(targetValue)) {
            items.add(new ValueSelector(targetValue));
            return selectByValue(targetValue);
        }

        return true;
    }

    /**
     * An entry matches if it is the same object or has the same value. With allowInt the value
     * compared is colorItem.parseIntText() instead of its currentValue. On a miss with ensured,
     * colorItem itself is appended and then selected by that same value. A null list returns false
     * even with ensured.
     */
    public boolean selectItem(ValueSelector colorItem, boolean ensured, boolean allowInt) {
        if (items == null) {
            return false;
        }

        boolean finded = false;
        for (int i = 0; i < items.size(); i++) {
            ValueSelector c = items.get(i);
            if (c != null) {
                if (c == colorItem || c.currentValue() == (allowInt ? colorItem.parseIntText() : colorItem.currentValue())) {
                    finded = true;
                    selectIndex(i);
                    break;
                }
            }
        }

        if (!finded && ensured) {
            items.add(colorItem);
            return selectByValue(allowInt ? colorItem.parseIntText() : colorItem.currentValue());
        }

        return finded;
    }

    /**
     * Selects the first non-null entry whose mode equals type, for example 1 for the picker cell.
     */
    public boolean selectByType(int type) {
        if (items == null) {
            return false;
        }

        boolean finded = false;
        for (int i = 0; i < items.size(); i++) {
            ValueSelector c = items.get(i);
            if (c != null) {
                if (type == c.mode) {
                    finded = true;
                    selectIndex(i);
                    break;
                }
            }
        }

        return finded;
    }

    /**
     * The list is kept by reference, so later appends by ensureItem or selectItem go into the
     * caller's list.
     */
    public void setItems(List<ValueSelector> values) {
        if (values == null)
            return;

        this.items = values;
        notifyDataSetChanged();
    }

    public void setAssetKey(String key) {
        assetKey = key;
    }

    public void setPickListener(MakeupColorPaletteHelper pickListener) {
        this.pickListener = pickListener;
    }

    public void setListener(ColorSelectListener listener) {
        this.listener = listener;
    }

    /**
     * There is no bounds check. The full redraw refreshes both the old and the new highlighted
     * rows.
     */
    public void selectIndex(int position) {
        this.selectedIndex = position;
        notifyDataSetChanged();
        recycler.scrollToPositionSmart(position, true);
    }

    /**
     * Called only from color cell taps, after the tapped row has been selected.
     */
    public interface ColorSelectListener {
        void onColorSelected(ValueSelector colorItem, int position);
    }

    private final class PickerHolder extends RecyclerView.ViewHolder {
        MaskImageView image;

        private PickerHolder(View view) {
            super(view);
            image = view.findViewById(R.id.makeup_picker_image);
            // Overrides the layout size only when setItemSize gave two positive values.
            if (itemWidth > 0 && itemHeight > 0) {
                RelativeLayout.LayoutParams imageViewLayoutParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
                imageViewLayoutParams.width = itemWidth;
                imageViewLayoutParams.height = itemHeight;
                image.setLayoutParams(imageViewLayoutParams);
            }

            view.setOnClickListener(this::onPickerClicked);

            BadgeHelper.createBadge(image.getContext(), image);
        }

        ValueSelector item;
        int position;

        /**
         * Ignored while the recycler is disabled. It neither changes selectedIndex nor calls the
         * ColorSelectListener.
         */
        private void onPickerClicked(View v) {
            if (!recycler.isEnabled()) {
                return;
            }

            if (pickListener != null)
                pickListener.applyCurrent();
        }

        void bind(ValueSelector colorItem, int position) {
            this.item = colorItem;
            this.position = position;
            // Every picker cell shows the same asset image; only the highlight depends on
            // position.
            image.setSelected(position == selectedIndex);
            image.setAssetPic("colormask/color_picker.png");
        }
    }

    private final class ColorHolder extends RecyclerView.ViewHolder {
        MaskImageView image;

        private ColorHolder(View view) {
            super(view);
            image = view.findViewById(R.id.makeup_picker_image);

            if (itemWidth > 0 && itemHeight > 0) {
                RelativeLayout.LayoutParams imageViewLayoutParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
                imageViewLayoutParams.width = itemWidth;
                imageViewLayoutParams.height = itemHeight;
                image.setLayoutParams(imageViewLayoutParams);
            }
            view.setOnClickListener(this::onColorClicked);
        }

        ValueSelector item;
        int position;

        /**
         * position is the value stored at the last bind, and it is the row both selected and
         * reported.
         */
        private void onColorClicked(View v) {
            if (!recycler.isEnabled()) {
                return;
            }

            selectIndex(position);
            if (listener != null) {
                listener.onColorSelected(item, position);
            }
        }

        void bind(ValueSelector colorItem, int position) {
            this.item = colorItem;
            this.position = position;

            // Mode 3 shows the fixed "none" icon instead of a color mask
            if (3 == colorItem.mode) {
                image.setColorAndMode(1, MaskImageView.MODE_EMPTY);
            } else {
                // Uses the asset key from loadAssets to choose which mask is drawn with the color.
                MaskLoader.loadMask(itemView.getContext(), image, assetKey, item.currentValue());
            }
            image.setSelected(position == selectedIndex);
        }
    }
}
