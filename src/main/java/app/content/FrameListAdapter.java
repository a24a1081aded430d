/*
 * List adapter that binds each feature item as a row with thumbnail, title, selection indicator,
 * red dot and PRO badge, and reports taps through the activity-shared FeatureViewModel. An
 * ItemFeature on itemSecondData whose feature key equals this adapter's assetDir selects its key.
 * Each tap posts a new ItemFeature to itemData. Items keyed "0" use the empty layout and skip
 * image, red-dot and badge work. Unlike the grid adapter, it has no layout or selection flags and
 * tries only a png before falling back to thumbUrl.
 */
package app.content;

import com.jalsario.video.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.jalsario.video.widget.recyclerView.SmoothRecyclerView;

import display.DisplayOptions;
import download2.DownloadPaths;
import imageloader.ImageLoader;
import tabadapter.TabAdapter;
import android.text.TextUtils;

public class FrameListAdapter extends TabAdapter<ItemData, FrameListAdapter.FrameItemHolder> {

    /**
     * Serves as the feature key for incoming selections, the fallback thumbnail directory and the
     * namespace for red-dot flags.
     */
    String assetDir;
    /**
     * The category code reported with every tap.
     */
    String categoryCode;
    FeatureViewModel viewModel;

    private final DisplayOptions thumbOptions = new DisplayOptions.DisplayOptionsBuilder()
            .placeholder(R.drawable.bg_frame_item_thumb_250)
            .error(R.drawable.bg_frame_item_thumb_250)
            .cache()
            .centerCrop()
            .crossFade(false)
            .build();

    public FrameListAdapter(ComponentActivity activity, SmoothRecyclerView recyclerView, String assetDir) {
        super(recyclerView);
        this.assetDir = assetDir;
        this.viewModel = new ViewModelProvider(activity, new ViewModelProvider.NewInstanceFactory()).get(FeatureViewModel.class);
        // The observer follows the activity's lifecycle and captures the constructor's assetDir.
        this.viewModel.itemSecondData.observe(activity, itemData -> onFeatureChanged(assetDir, itemData));
    }

    /**
     * Features for other asset directories are ignored, so adapters sharing the view model do not
     * select in each other's lists.
     */
    private void onFeatureChanged(String currentAssetDir, ItemFeature itemFeature) {
        if (itemFeature.getFeatureKey().equals(currentAssetDir)) {
            selectItem(itemFeature, itemFeature.getKey(), true);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // 0 for key "0", 1 otherwise, including a null item; it only chooses the inflated layout.
        ItemData itemData = getItemAt(position);
        if (itemData != null && "0".equals(itemData.getKey())) return 0; // 无效果
        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull FrameItemHolder holder, int position) {
        ItemData itemData = getItemAt(position);
        // The tag is set before the null check, so a tap on an empty position does nothing.
        holder.itemView.setTag(itemData);
        if (itemData == null) return;

        // Selected rows show the indicator; all others hide it, so recycled rows never keep a
        // stale highlight.
        if (itemData.getKey().equals(selectedKey)) {
            holder.itemView.setSelected(true);
            holder.selectedIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.itemView.setSelected(false);
            holder.selectedIndicator.setVisibility(View.GONE);
        }

        if (!"0".equals(itemData.getKey())) {
            // 红点显示
            if (itemData.checkRedPoint && PrefHelper.hasTemplate(holder.itemView.getContext(), assetDir, itemData.getKey())) {
                // Reaching here means the item opts into checkRedPoint and PrefHelper still holds
                // its flag. Binding it while selected clears the flag, so the dot stays hidden
                // afterwards.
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
            // Lookup order is thumbName plus ".png", then a local file named thumbUrl, then
            // thumbUrl from the network. For thumbName "a1", a1.png is tried first.
            boolean existsPng = FileUtil.isFileAvailable(holder.itemView.getContext(), itemData.thumbName() + ".png", targetDir);
            if (existsPng) { // 显示png
                String filePath = DownloadPaths.getPngPath(targetDir, itemData.thumbName());
                ImageLoader.getInstance().loadAsset(holder.itemView.getContext(), filePath, holder.thumbnail, thumbOptions);
            } else if (FileUtil.isFileAvailable(holder.itemView.getContext(), itemData.thumbUrl, targetDir)) { // 显示离线url
                ImageLoader.getInstance().loadAsset(holder.itemView.getContext(), targetDir + "/" + itemData.thumbUrl, holder.thumbnail, thumbOptions);
            } else { // 显示在线url
                ImageLoader.getInstance().loadUrl(holder.itemView.getContext(), itemData.thumbUrl, holder.thumbnail, thumbOptions);
            }
        }

        // Runs for both view types, so each inflated layout needs a titleTextView.
        holder.titleText.setText(itemData.title);
    }

    @NonNull
    @Override
    public FrameItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        FrameItemHolder holder;
        // The type argument goes to the holder, but the holder ignores it when looking up views.
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout._item_frame_empty_43c, parent, false);
            holder = new FrameItemHolder(view, viewType);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout._item_frame_135_43c, parent, false);
            holder = new FrameItemHolder(view, viewType);
        }
        return holder;
    }

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }

    public class FrameItemHolder extends RecyclerView.ViewHolder {

        RoundedImageView thumbnail;
        AppCompatImageView proBadge;
        AppCompatImageView redDot;
        TextView titleText;

        View selectedIndicator;

        /**
         * Every view is looked up regardless of layout. Views absent from a layout stay null and
         * are touched only for items that use them.
         */
        public FrameItemHolder(@NonNull View itemView, int type) {
            super(itemView); // 必须有这个指向父类构造函数
            thumbnail = (RoundedImageView) itemView.findViewById(R.id.thumbnailImageView);
            proBadge = (AppCompatImageView) itemView.findViewById(R.id.proBadgeImageView);
            redDot = (AppCompatImageView) itemView.findViewById(R.id.redDotImageView);
            titleText = (TextView) itemView.findViewById(R.id.titleTextView);
            selectedIndicator = itemView.findViewById(R.id.isSelectedIndicatorView);
            itemView.setOnClickListener(v -> onItemClick(itemView, v));
        }

        /**
         * Selects when the item is not pro, skips the purchase check, or the user is subscribed.
         * The ItemFeature is posted on every non-null tap. container is the holder's own itemView.
         */
        private void onItemClick(View container, View view) {
            ItemData item = (ItemData) view.getTag();
            if (item == null) return;
            if ((!item.pro) || (!item.checkPurchase) || SubscriptionPrefs.INSTANCE.isSubscribing(container.getContext())) {
                // Selecting clears the red-dot flag, just as binding the selected row does.
                PrefHelper.setTemplateFlag(container.getContext(), assetDir, item.getKey(), false);
                selectItem(item, item.getKey(), true);
            }

            FrameListAdapter.this.viewModel.itemData.setValue(new ItemFeature(container, assetDir, categoryCode));
        }
    }
}
