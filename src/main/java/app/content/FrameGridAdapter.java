/*
 * Grid adapter that binds feature items as cells with thumbnail, selection indicator, red dot and
 * PRO badge, and reports taps through the activity-shared FeatureViewModel. Selection runs both
 * ways. A tap selects locally and posts an ItemFeature to itemData. An ItemFeature arriving on
 * itemSecondData selects its key when its feature key equals this adapter's assetDir. Items keyed
 * "0" use a separate layout showing only an optional name label. The set* flags are read during
 * binding, so they apply to cells bound after the change.
 */
package app.content;

import com.jalsario.video.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.common2.SubscriptionPrefs;
import app.config.PrefHelper;
import app.frame.data.FeatureViewModel;
import com.SelneTix.tools.FileUtil;
import com.makeramen.roundedimageview.RoundedImageView;
import com.jalsario.video.feature.common.bean.ItemData;
import com.jalsario.video.feature.common.bean.ItemFeature;
import com.jalsario.video.widget.RoundLayerMaskLayout;
import com.jalsario.video.widget.recyclerView.SmoothRecyclerView;

import display.DisplayOptions;
import download2.DownloadPaths;
import imageloader.ImageLoader;
import tabadapter.TabAdapter;
import android.text.TextUtils;

public class FrameGridAdapter extends TabAdapter<ItemData, FrameGridAdapter.FrameGridItemHolder> {

    /**
     * Serves as the feature key for incoming selections, the fallback thumbnail directory and the
     * namespace for red-dot flags.
     */
    String assetDir;
    String categoryCode;
    FeatureViewModel viewModel;

    /**
     * When set, cells that have a mask layer draw into secondaryThumb inside it and hide the main
     * thumbnail.
     */
    boolean altLayout;
    /**
     * When set, every cell is drawn unselected even though the base class still tracks
     * selectedKey.
     */
    boolean selectionBlocked;
    /**
     * When set, taps report each item's own categoryCode instead of the adapter's categoryCode.
     */
    boolean useItemCategory;

    /**
     * The same drawable serves as placeholder and error image, so a failed load looks like a
     * loading cell.
     */
    private final DisplayOptions thumbOptions = new DisplayOptions.DisplayOptionsBuilder()
            .placeholder(R.drawable.bg_frame_item_thumb_250)
            .error(R.drawable.bg_frame_item_thumb_250)
            .cache()
            .centerCrop()
            .crossFade(false)
            .build();

    public FrameGridAdapter(ComponentActivity activity, SmoothRecyclerView recyclerView, String assetDir) {
        super(recyclerView);
        this.assetDir = assetDir;
        this.viewModel = new ViewModelProvider(activity, new ViewModelProvider.NewInstanceFactory()).get(FeatureViewModel.class);
        // The observer is bound to the activity's lifecycle, and the lambda captures the assetDir
        // passed in here.
        this.viewModel.itemSecondData.observe(activity, itemData -> onFeatureChanged(assetDir, itemData));
    }

    /**
     * Features for other asset directories are ignored, so several adapters can share one view
     * model without selecting in each other's lists.
     */
    private void onFeatureChanged(String currentAssetDir, ItemFeature itemFeature) {
        if (itemFeature.getFeatureKey().equals(currentAssetDir)) {
            selectItem(itemFeature, itemFeature.getKey(), true);
        }
    }

    /**
     * Returns 0 for key "0" and 1 for everything else, including a null item. onCreateViewHolder
     * and bindViews pick the layout and the views to look up from this value.
     */
    @Override
    public int getItemViewType(int position) {
        ItemData itemData = getItemAt(position);
        if (itemData != null && "0".equals(itemData.getKey())) return 0; // 无效果
        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull FrameGridItemHolder holder, int position) {
        ItemData itemData = getItemAt(position);
        // The tag is set before the null check, so tapping an empty position reads null and does
        // nothing.
        holder.itemView.setTag(itemData);
        if (itemData == null) return;

        ImageView targetImageView;

        // A per-item scale type overrides the layout's default on both image views.
        if (itemData.scaleType != null) {
            holder.thumbnail.setScaleType(itemData.scaleType);
            if (holder.secondaryThumb != null) {
                holder.secondaryThumb.setScaleType(itemData.scaleType);
            }
        }

        if (!selectionBlocked && itemData.getKey().equals(selectedKey)) {
            // 选中状态
            holder.itemView.setSelected(true);
            holder.selectedIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.itemView.setSelected(false);
            holder.selectedIndicator.setVisibility(View.GONE);
        }

        // 使用第二种布局模式
        if (altLayout) {
            // maskLayer is looked up only for type 1 cells, so "0" cells fall back to the plain
            // thumbnail even with altLayout on.
            if (holder.maskLayer != null) {
                targetImageView = holder.secondaryThumb;
                holder.maskLayer.setVisibility(View.VISIBLE);
                holder.thumbnail.setVisibility(View.GONE);
            } else {
                targetImageView = holder.thumbnail;
                targetImageView.setVisibility(View.VISIBLE);
            }
        } else {
            targetImageView = holder.thumbnail;
            if (holder.maskLayer != null) holder.maskLayer.setVisibility(View.GONE);
            holder.thumbnail.setVisibility(View.VISIBLE);
        }

        // No image is loaded for "0" cells; only the name label is shown or hidden according to
        // showName.
        if ("0".equals(itemData.getKey())) { // 无效果
            if (itemData.showName) {
                holder.nameText.setVisibility(View.VISIBLE);
                holder.nameText.setText(itemData.name);
            } else {
                holder.nameText.setVisibility(View.GONE);
            }
        } else {
            // 红点显示
            if (itemData.checkRedPoint && PrefHelper.hasTemplate(holder.itemView.getContext(), assetDir, itemData.getKey())) {
                // Reaching here means the item opts into checkRedPoint and PrefHelper still holds
                // its flag. Binding it while selected clears the flag, so the dot stays hidden on
                // later binds too.
                if (itemData.getKey().equals(selectedKey)) {
                    PrefHelper.setTemplateFlag(holder.itemView.getContext(), assetDir, itemData.getKey(), false);
                    holder.redDot.setVisibility(View.GONE);
                } else {
                    holder.redDot.setVisibility(View.VISIBLE);
                }
            } else {
                holder.redDot.setVisibility(View.GONE);
            }

            // 显示 PRO logo
            holder.proBadge.setVisibility(itemData.showPro && itemData.pro ? View.VISIBLE : View.GONE);

            // The item's own directory takes precedence over the adapter's.
            String targetDir = itemData.assetDir;
            if (TextUtils.isEmpty(targetDir)) {
                targetDir = assetDir;
            }
            // Lookup order is thumbName plus ".png", then ".webp", then a local file named
            // thumbUrl, then thumbUrl from the network. For thumbName "a1" in "frame", a1.png is
            // tried before a1.webp.
            boolean existsPng = FileUtil.isFileAvailable(holder.itemView.getContext(), itemData.thumbName() + ".png", targetDir);
            if (existsPng) { // 显示png
                String filePath = DownloadPaths.buildPath(targetDir, ".png", itemData.thumbName());
                ImageLoader.getInstance().loadAsset(holder.itemView.getContext(), filePath, targetImageView, thumbOptions);
            } else if (FileUtil.isFileAvailable(holder.itemView.getContext(), itemData.thumbName() + ".webp", targetDir)) { // 显示webp
                String filePath = DownloadPaths.buildPath(targetDir, ".webp", itemData.thumbName());
                ImageLoader.getInstance().loadAsset(holder.itemView.getContext(), filePath, targetImageView, thumbOptions);
            } else if (FileUtil.isFileAvailable(holder.itemView.getContext(), itemData.thumbUrl, targetDir)) { // 显示离线url
                ImageLoader.getInstance().loadAsset(holder.itemView.getContext(), targetDir + "/" + itemData.thumbUrl, targetImageView, thumbOptions);
            } else { // 显示在线url
                ImageLoader.getInstance().loadUrl(holder.itemView.getContext(), itemData.thumbUrl, targetImageView, thumbOptions);
            }
        }
    }

    @NonNull
    @Override
    public FrameGridItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        FrameGridItemHolder holder;
        // Type 0 inflates the empty-effect layout and type 1 the grid cell layout. Both use the
        // same holder class.
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout._item_frame_empty_43c, parent, false);
            holder = new FrameGridItemHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout._item_frame_grid_135_43c, parent, false);
            holder = new FrameGridItemHolder(view);
        }
        // The views must be bound here before onBindViewHolder dereferences them.
        holder.bindViews(viewType);
        return holder;
    }

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }

    public void setSelectionBlocked(boolean disabled) {
        this.selectionBlocked = disabled;
    }

    public void setUseItemCategory(boolean isUse) {
        this.useItemCategory = isUse;
    }

    public void setAltLayout(boolean useAltLayout) {
        this.altLayout = useAltLayout;
    }

    public class FrameGridItemHolder extends RecyclerView.ViewHolder {

        RoundedImageView thumbnail; // 图片
        RoundLayerMaskLayout maskLayer; // 遮罩层
        AppCompatImageView secondaryThumb; // 上层图片
        AppCompatImageView proBadge; // 显示 PRO logo
        AppCompatImageView redDot; // 红点
        TextView nameText; // 显示文字
        View selectedIndicator;

        public FrameGridItemHolder(@NonNull View itemView) {
            super(itemView); // 必须有这个指向父类构造函数
        }

        /**
         * Selection happens only when the item skips the purchase check or the user is subscribed.
         * The ItemFeature is posted on every tap with a non-null item, whether or not the
         * selection changed.
         */
        private void onItemClick(View view) {
            ItemData item = (ItemData) view.getTag();
            if (item == null) return;
            if ((!item.checkPurchase) || SubscriptionPrefs.INSTANCE.isSubscribing(itemView.getContext())) {
                // Selecting clears the red-dot flag, matching what binding does for the selected
                // item.
                PrefHelper.setTemplateFlag(itemView.getContext(), assetDir, item.getKey(), false);
                selectItem(item, item.getKey(), true);
            }
            if (useItemCategory) {
                FrameGridAdapter.this.viewModel.itemData.setValue(new ItemFeature(itemView, assetDir, item.categoryCode));
            } else {
                FrameGridAdapter.this.viewModel.itemData.setValue(new ItemFeature(itemView, assetDir, categoryCode));
            }
        }

        /**
         * Type 0 cells get nameText; type 1 cells get maskLayer, secondaryThumb, proBadge and
         * redDot. onBindViewHolder touches each only in branches matching the item's type.
         */
        public void bindViews(int viewType) {
            thumbnail = (RoundedImageView) itemView.findViewById(R.id.thumbnailImageView);
            if (viewType != 0) {
                maskLayer = (RoundLayerMaskLayout) itemView.findViewById(R.id.maskLayer); // 遮罩层
                secondaryThumb = (AppCompatImageView) itemView.findViewById(R.id.thumbnailImageView2);
            }
            selectedIndicator = itemView.findViewById(R.id.isSelectedIndicatorView);
            if (1 == viewType) {
                proBadge = (AppCompatImageView) itemView.findViewById(R.id.proBadgeImageView);
                redDot = (AppCompatImageView) itemView.findViewById(R.id.redDotImageView);
            } else {
                nameText = (TextView) itemView.findViewById(R.id.titleTextView);
            }
            // The click reads the item from the view tag set in onBindViewHolder, so a recycled
            // holder always acts on its current item.
            itemView.setOnClickListener(v -> onItemClick(v));
        }
    }
}
