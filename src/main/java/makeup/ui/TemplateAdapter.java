/*
 * Lists template cards on top of TabAdapter and marks the item whose key equals selectedKey. The
 * adapter-wide viewType picks the row form: full TemplateView rows, or inflated card rows in which
 * the none item gets its own layout. A tap reads the item from the row's tag and asks the
 * SelectionGate. The item is selected only when there is no gate or the gate returns true.
 */
package makeup.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsario.video.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.jalsario.video.feature.server.respnse.TemplateAdapterData;
import com.jalsario.video.widget.TemplateView;
import com.jalsario.video.widget.recyclerView.SmoothRecyclerView;

import app.makeup4.MakeupConfigLoader;
import app.result.ValueHolder;
import display.DisplayOptions;
import imageloader.ImageLoader;
import tabadapter.TabAdapter;

public class TemplateAdapter<T extends TemplateAdapterData> extends TabAdapter<T, TemplateAdapter.TemplateHolder> {
    /**
     * Row type codes; the unlocked type is used only for none items in card mode.
     */
    public static int VIEW_TYPE_TEMPLATE = 1;
    public static int VIEW_TYPE_ITEM = 2;
    private static int VIEW_TYPE_UNLOCKED = 3;

    Context context;
    /**
     * TemplateHolder's constructor and bind read this field, not the per-row type, so setViewType
     * must come before rows are created. In card mode the none row therefore also gets a
     * TemplateCard and is bound by it.
     */
    private int viewType = VIEW_TYPE_TEMPLATE;
    public String category;
    public boolean showProTag;
    public SelectionGate<T> clickListener;

    public final class TemplateHolder extends RecyclerView.ViewHolder {
        TemplateView templateView;
        TemplateCard itemHolder;

        /**
         * TemplateCard.bind sets the tag, and the cast to T is unchecked.
         */
        private void onItemClicked(View owner, View clicked) {
            TemplateAdapterData template = ((TemplateAdapterData) owner.getTag());
            if (clickListener != null && !clickListener.shouldSelect(new ValueHolder<T>((T) template))) {
                return;
            }

            selectItem((T) template, template.key, true);
        }

        private TemplateHolder(View view) {
            super(view);
            if (VIEW_TYPE_TEMPLATE == viewType) {
                templateView = (TemplateView) view;
                // needsAnimation is read when the holder is built, so requestAnimation affects
                // only rows created after it.
                if (needsAnimation) {
                    templateView.enableAnimation();
                }
            } else {
                itemHolder = new TemplateCard(view);
            }

            view.setOnClickListener( v -> onItemClicked(view, v));
        }

        public void bind(T item, int position) {
            if (VIEW_TYPE_TEMPLATE == viewType) {
                templateView.bindTemplate(item, category, showProTag);
                templateView.setSelected(item.key.equals(selectedKey));
            } else if (VIEW_TYPE_ITEM == viewType) {
                itemHolder.bind(item, position);
            }
        }
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder viewHolder, int pos) {
        T item = getItemAt(pos);
        if (item == null) {
            return;
        }

        ((TemplateAdapter.TemplateHolder) viewHolder).bind(item, pos);
    }

    public class TemplateCard {
        /**
         * The placeholder also serves as the error image, and each card builds its own options.
         */
        private final DisplayOptions displayOptions = new DisplayOptions.DisplayOptionsBuilder().placeholder(R.drawable.makeup_placeholder).error(R.drawable.makeup_placeholder).cache().build();

        View root;
        RoundedImageView image;
        AppCompatImageView proBadge;
        AppCompatImageView lockIcon;
        TextView nameLabel;
        View selectionMark;

        public TemplateCard(View view) {
            root = view;
            this.image = view.findViewById(R.id.makeup_card_image);
            // category is read when the card is built, so it must be set before rows are created.
            if("MakeupMyLook".equals(category)){
                this.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            this.proBadge = view.findViewById(R.id.makeup_card_pro);
            this.lockIcon = view.findViewById(R.id.makeup_card_lock);
            this.nameLabel = view.findViewById(R.id.makeup_card_name);
            this.selectionMark = view.findViewById(R.id.makeup_card_selected);
        }

        public void bind(T item, int position) {
            root.setTag(item);
            if (item.key.equals(selectedKey)) {
                root.setSelected(true);
                this.selectionMark.setVisibility(View.VISIBLE);
            } else {
                root.setSelected(false);
                this.selectionMark.setVisibility(View.GONE);
            }
            // A none item skips the badge and the image load. resType chooses the loader call: 0
            // loadFile, 3 loadAsset, 2 loadUrl, and any other value loadResource, which uses resId
            // instead of resPath.
            if (!MakeupConfigLoader.isNoneValue(item.key)) {
                if (this.proBadge != null) {
                    this.proBadge.setVisibility(item.pro ? View.VISIBLE : View.GONE);
                }
                if (item.resType == 0) {
                    ImageLoader.getInstance().loadFile(root.getContext(), item.resPath, this.image, this.displayOptions);
                } else if (3 == item.resType) {
                    ImageLoader.getInstance().loadAsset(root.getContext(), item.resPath, this.image, this.displayOptions);
                } else if (2 == item.resType) {
                    ImageLoader.getInstance().loadUrl(root.getContext(), item.resPath, this.image, this.displayOptions);
                } else {
                    ImageLoader.getInstance().loadResource(root.getContext(), item.resId, this.image, this.displayOptions);
                }
            }
            // A card with no name hides its label.
            if (TextUtils.isEmpty(item.name)) {
                this.nameLabel.setVisibility(View.GONE);
            } else {
                this.nameLabel.setVisibility(View.VISIBLE);
                this.nameLabel.setText(item.name);
            }
        }
    }

    /**
     * Returning false vetoes the click, and the adapter's selection stays unchanged.
     */
    public interface SelectionGate<T> {
        boolean shouldSelect(ValueHolder<T> holder);
    }

    boolean needsAnimation = false;

    public void requestAnimation() {
        needsAnimation = true;
    }

    @NonNull
    @Override
    public TemplateHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        if (VIEW_TYPE_TEMPLATE == type) {
            return new TemplateHolder(new TemplateView(viewGroup.getContext()));
        }

        if (VIEW_TYPE_UNLOCKED == type) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.makeup_item_template_unlocked, viewGroup, false);
            return new TemplateHolder(view);
        }

        if (VIEW_TYPE_ITEM == type) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.makeup_item_template, viewGroup, false);
            return new TemplateHolder(view);
        }

        return null;
    }

    public TemplateAdapter(SmoothRecyclerView recyclerView) {
        super(recyclerView);
        context = recyclerView.getContext();
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public int getItemViewType(int position) {
        if (viewType == VIEW_TYPE_TEMPLATE) {
            return VIEW_TYPE_TEMPLATE;
        } else {
            T item = getItemAt(position);
            if (item != null && MakeupConfigLoader.isNoneValue(item.key)) {
                return VIEW_TYPE_UNLOCKED;
            }
            return VIEW_TYPE_ITEM;
        }
    }
}
