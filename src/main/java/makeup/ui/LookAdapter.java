/*
 * Lists makeup looks for one tab, identified by source, and routes taps through the
 * activity-scoped FeatureViewModel instead of acting on them here. Taps and long presses post a
 * LookSelection on lookSelectionData; the result on lookSelectionSecondData is filtered by source
 * and fed back into selectItem, which drives the selectedKey that binding compares against each
 * look number. The look numbered "0" gets its own none layout and no thumbnail.
 */
package makeup.ui;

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

import com.makeramen.roundedimageview.RoundedImageView;
import com.jalsario.video.R;
import com.jalsario.video.feature.server.respnse.LookCategory.LookInfo;
import com.jalsario.video.widget.recyclerView.SmoothRecyclerView;

import app.frame.data.FeatureViewModel;
import app.frame.data.LookSelection;
import tabadapter.TabAdapter;
import display.DisplayOptions;
import imageloader.ImageLoader;

public class LookAdapter extends TabAdapter<LookInfo, LookAdapter.LookViewHolder> {


    FeatureViewModel viewModel;
    private final DisplayOptions requestOptions = new DisplayOptions.DisplayOptionsBuilder()
            .placeholder(R.drawable.bg_item_border)
            .error(R.drawable.bg_item_border)
            .cache()
            .build();
    String source;


    public LookAdapter(ComponentActivity activity, SmoothRecyclerView recyclerView,String source) {
        super(recyclerView);
        this.source = source;
        viewModel = new ViewModelProvider(activity, new ViewModelProvider.NewInstanceFactory()).get(FeatureViewModel.class);
        // Observed with the activity as owner, so the observer is tied to the activity's
        // lifecycle, not to the list.
        viewModel.lookSelectionSecondData.observe(activity, info -> {
            onLookUpdated(source,info);
        });

    }

    private void onLookUpdated(String source,LookSelection values) {
        // Several adapters may share the ViewModel; only the one whose source equals the
        // selection's title reacts.
        if(values.title.equals(source)) {
            selectItem(values.lookInfo, values.lookInfo.getLookNo(), true);
        }
    }

    @Override
    public int getItemViewType(int position) {
        LookInfo lookInfo = getItemAt(position);
        // View type 0 inflates item_look_none and 1 inflates item_look_other; onCreateViewHolder
        // relies on these two values.
        if (lookInfo != null && "0".equals(lookInfo.getLookNo())) {
            return 0;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull LookViewHolder holder, int position) {
        LookInfo info = getItemAt(position);
        // The tag is set before the null check, so a null item clears any stale tag and the
        // long-press handler then reads null.
        holder.itemView.setTag(info);
        if (info == null) {
            return;
        }

        if (info.getLookNo().equals(selectedKey)) {
            holder.itemView.setSelected(true);
            holder.selectedMark.setVisibility(View.VISIBLE);
        } else {
            holder.itemView.setSelected(false);
            holder.selectedMark.setVisibility(View.GONE);
        }

        if (!"0".equals(info.getLookNo())) {

            // findViewById may return null when a layout lacks the badge view, so it is checked
            // first.
            if (holder.proBadge != null) {
                holder.proBadge.setVisibility(info.isPro? View.VISIBLE : View.GONE);

            }

            // The loader is chosen by type: lookType 2 uses loadLookImage, otherwise resType 1 or
            // 5 uses loadResImage, and any other resType uses loadImage.
            if (info.lookType == 2) {
                ImageLoader.getInstance().loadLookImage(holder.itemView.getContext(), info.getThumbPath(), holder.thumb, requestOptions);
            } else if (info.resType != 1 && info.resType != 5) {
                ImageLoader.getInstance().loadImage(holder.itemView.getContext(), info.getThumbPath(), holder.thumb, requestOptions);
            } else {
                ImageLoader.getInstance().loadResImage(holder.itemView.getContext(), info.getThumbPath(), holder.thumb, requestOptions);
            }
        }
        holder.title.setText(info.styleName);

    }

    @NonNull
    @Override
    public LookViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new LookViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_look_none, parent, false), viewType);
        } else {
            return new LookViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_look_other, parent, false), viewType);
        }
    }

    /**
     * 初始化HolderView类有关联关系
     */
    public class LookViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView thumb;
        AppCompatImageView proBadge;
        AppCompatImageView overlay;

        TextView title;
        View selectedMark;

        public LookViewHolder(@NonNull View itemView, int viewType) {
            super(itemView);

            thumb = itemView.findViewById(R.id.look_thumb);

            // This reads the outer adapter's source, which requires LookViewHolder to be an inner
            // class rather than a static one.
            if("MakeupMyLook".equals(source)){
                thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            proBadge = itemView.findViewById(R.id.look_badge);
            overlay = itemView.findViewById(R.id.look_overlay);
            title = itemView.findViewById(R.id.tab_view);
            selectedMark = itemView.findViewById(R.id.look_selected_mark);

            itemView.setOnClickListener(v -> onItemClick(itemView, v));
            itemView.setOnLongClickListener(v -> onItemLongClick(itemView, v));


        }

        private void onItemClick(View root, View view){
            // A tap always posts code 3 for the pressed item, whether it is selected or not.
            viewModel.lookSelectionData.setValue(new LookSelection(root,source,3));
        }

        private boolean onItemLongClick(View root, View view){
            LookInfo info = (LookInfo) view.getTag();
            // A long press posts code 2 only on the look that is already selected, and returns
            // true either way, so the press is consumed and no click follows.
            if (info != null && info.getLookNo().equals(selectedKey)) {
                viewModel.lookSelectionData.setValue(new LookSelection(root,source, 2));
            }
            return true;
        }
    }


}
