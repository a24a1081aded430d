/*
 * Lists the color palettes saved for a template in a horizontal strip. The user can pick one,
 * delete entries in edit mode, or add a color chosen from the video's current frame. The arguments
 * set by newInstance supply the keys and default color, which onViewCreated reads. Database reads
 * and writes and frame extraction run on BackgroundExecutor, and their view updates come back
 * through handler. Each pick, from the list or from the picker, is published by setting
 * viewModel.styleData to a ColorSelection.
 */
package palette.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SelneTix.tools.FileUtil;
import com.arcsoft.perfect365.common.CommonHandler;
import com.jalsario.video.R;
import com.jalsario.video.app.database.DatabaseManager;
import com.jalsario.video.feature.colorboard.ColorPalette;
import com.jalsario.video.feature.colorboard.ImageColorPickerActivity;
import com.jalsario.video.widget.MaskImageView;

import java.io.File;
import java.util.List;

import app.frame.data.FeatureViewModel;
import app.render.MaskLoader;
import app.color.ColorSelection;
import app.video.playback.PlaybackController;
import executor.BackgroundExecutor;

public class PaletteFragment extends Fragment implements View.OnClickListener {

    /**
     * Background tasks post their view updates through this handler, so it must exist before any
     * of them is queued; its message callback ignores every message.
     */
    public CommonHandler handler;
    /**
     * The keys and default color go into the arguments bundle, which onViewCreated and openPicker
     * read back; a fragment built without this factory has no arguments.
     */
    public static PaletteFragment newInstance(String templateKey, String subKey, int defaultColor){
        PaletteFragment paletteFragment = new PaletteFragment();
        Bundle bundle = new Bundle();
        bundle.putString("templateKey",templateKey);
        bundle.putString("subKey",subKey);
        bundle.putInt("defaultColor",defaultColor);
        paletteFragment.setArguments(bundle);
        return paletteFragment;
    }

    private FeatureViewModel viewModel;

    RecyclerView recyclerView;
    private TextView toggleView;
    private TextView emptyView;
    private LinearLayoutManager layoutManager;
    private PaletteAdapter paletteAdapter;
    private String templateKey;
    private String subKey;

    /**
     * The fragment-level edit flag flipped by the toggle; the adapter keeps its own copy, set
     * through setSelectMode, and that copy is what binding and clicks check.
     */
    private boolean selectMode;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_palette, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        // Relies on the arguments set by newInstance, because getArguments returns null when none
        // were set.
        templateKey = bundle.getString("templateKey");
        subKey = bundle.getString("subKey");
        int defaultColor = bundle.getInt("defaultColor");
        toggleView = view.findViewById(R.id.toggle);
        emptyView = view.findViewById(R.id.message);
        toggleView.setOnClickListener(this);
        view.findViewById(R.id.close).setOnClickListener(this);
        view.findViewById(R.id.palette_add).setOnClickListener(this);
        view.findViewById(R.id.palette_frame).setOnTouchListener((v, event) -> consumeTouch(v, event));
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // 使用线性布局管理器
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        paletteAdapter = new PaletteAdapter();
        recyclerView.setAdapter(paletteAdapter);

        // The handler is created before the initial load is queued, since updatePalettes posts to
        // it.
        handler = new CommonHandler(getLifecycle(), PaletteFragment::ignoreMessage);
        BackgroundExecutor.getInstance().execute(() -> postUpdate(defaultColor));
        // The view model is scoped to the activity, where the palette helpers observe it.
        viewModel = new ViewModelProvider(requireActivity()).get(FeatureViewModel.class);
    }


    private static void ignoreMessage(Message message) {
    }

    // Swallows touches so they do not reach views beneath the palette
    private static boolean consumeTouch(View v, MotionEvent event){
        return true;
    }


    /**
     * Holds the list returned by the DAO and removes deleted entries from it in place. The
     * selection is tracked by object identity, so a palette counts as selected only if it is the
     * same instance as one in the list.
     */
    private class PaletteAdapter extends RecyclerView.Adapter<PaletteAdapter.PaletteViewHolder> {

        List<ColorPalette> palettes;
        private boolean selectMode;
        private ColorPalette selectedPalette;

        PaletteAdapter() {
        }

        @NonNull
        @Override
        public PaletteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.palette_item, parent, false);
            return new PaletteViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull PaletteViewHolder holder, int position) {
            ColorPalette palette = palettes.get(position);
            holder.itemView.setTag(palette);
            holder.deleteButton.setTag(palette);
            // The mask is keyed by subKey when it is non-empty and by templateKey otherwise, the
            // same choice openPicker passes to the picker.
            MaskLoader.loadMask(getContext(), holder.colorView, TextUtils.isEmpty(subKey)?templateKey:subKey, palette.color);
            // The selected mark shows only outside edit mode and delete buttons show only in edit
            // mode, so a row never shows both.
            holder.selectedMark.setVisibility(!selectMode && palette == selectedPalette ? View.VISIBLE : View.INVISIBLE);
            holder.deleteButton.setVisibility(selectMode? View.VISIBLE: View.INVISIBLE);
        }

        @Override
        public int getItemCount() {
            return palettes == null? 0 : palettes.size();
        }

        void setSelectMode(boolean selectMode){
            this.selectMode = selectMode;
            paletteAdapter.notifyDataSetChanged();
        }

        /**
         * Scrolls to the selected palette, or to position 0 when there is no selection or no
         * match.
         */
        void setData(List<ColorPalette> list, ColorPalette selectedItem){
            this.selectedPalette = selectedItem;
            this.palettes = list;
            recyclerView.scrollToPosition(indexOfPalette(selectedItem));
            notifyDataSetChanged();
        }

        /**
         * Compares references and searches from the end. It returns 0 for null, an empty list or
         * no match, so a result of 0 does not tell the first item apart from a miss; for [A, B,
         * C], B gives 1 and null gives 0.
         */
        private int indexOfPalette(ColorPalette palette){
            if(palette != null && palettes != null && palettes.size() > 0){
                for(int i = palettes.size() - 1; i >= 0 ; i--){
                    if(palette == palettes.get(i)){
                        return i;
                    }
                }
            }
            return 0;
        }

        private class PaletteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            PaletteViewHolder(@NonNull View itemView) {
                super(itemView);
                colorView = itemView.findViewById(R.id.colorView);
                deleteButton = itemView.findViewById(R.id.deleteButton);
                deleteButton.setOnClickListener(this);
                selectedMark = itemView.findViewById(R.id.selectedImage);
                itemView.setOnClickListener(this);
            }

            private final MaskImageView colorView;
            private final ImageView selectedMark;
            private final ImageView deleteButton;

            @Override
            public void onClick(View v) {
                // Deletion applies only in edit mode. It removes the tagged palette from the
                // shared list, clears the selection if that palette was selected, and animates the
                // removal. It shows the empty message once the list is empty and deletes the row
                // from the database off the main thread.
                if(v.getId() == R.id.deleteButton){
                    if(!selectMode || !(v.getTag() instanceof ColorPalette)){
                        return;
                    }
                    // Tags are set in onBindViewHolder, so the tag is the palette this row
                    // currently shows.
                    int index = indexOfPalette((ColorPalette) v.getTag());
                    ColorPalette palette = palettes.remove(index);
                    if(palette == selectedPalette) {
                        selectedPalette = null;
                    }
                    PaletteAdapter.this.notifyItemRemoved(index);
                    if(palettes.size() == 0){
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    BackgroundExecutor.getInstance().execute(() -> deletePalette(palette));
                } else {
                    // Row taps are ignored while editing.
                    if(selectMode || !(v.getTag() instanceof ColorPalette)){
                        return;
                    }
                    // The previously selected row is rebound first so that its mark is hidden,
                    // then the new one; the mark is also set on this holder right away.
                    PaletteAdapter.this.notifyItemChanged(indexOfPalette(selectedPalette));
                    selectedPalette = (ColorPalette) v.getTag();
                    PaletteAdapter.this.notifyItemChanged(indexOfPalette(selectedPalette));
                    selectedMark.setVisibility(View.VISIBLE);
                    // Uses the same ColorSelection arguments as onActivityResult, so a list pick
                    // and a picker result look alike to observers.
                    ColorSelection colorSelection = new ColorSelection((byte) -128, selectedPalette.color, templateKey);
                    viewModel.styleData.setValue(colorSelection);
                }
            }

            /**
             * Runs on BackgroundExecutor because it calls the database directly.
             */
            private static void deletePalette(ColorPalette palette){
                DatabaseManager.getInstance().database.colorPaletteDao().delete(palette);
            }
        }
    }

    /**
     * Queries off the main thread; the views are updated on the main thread. The loop runs from
     * the end, so the last saved palette matching defaultColor is preselected; with no match
     * nothing is marked.
     */
    private void updatePalettes(int defaultColor){
        List<ColorPalette> list = DatabaseManager.getInstance().database.colorPaletteDao().queryByKey(templateKey);
        handler.post(() -> {
        if(list != null && list.size() > 0){
            ColorPalette palette = null;
            if(list.size() > 0){
                // For saved colors [5, 7, 5] and defaultColor 5, index 2 is selected; for
                // defaultColor 9, palette stays null, so nothing is marked and setData scrolls to
                // 0.
                for (int i = list.size() - 1; i >= 0 ; i--) {
                    ColorPalette temp = list.get(i);
                    if(defaultColor == temp.color){
                        palette = temp;
                        break;
                    }
                }
            }
            paletteAdapter.setData(list, palette);
            // A non-empty list shows the strip and the edit toggle; an empty one shows only the
            // message, with INVISIBLE keeping the toggle's layout space.
            emptyView.setVisibility(View.GONE);
            toggleView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            toggleView.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        }
        });
    }

    /**
     * Queries the database on the calling thread, so every caller runs it on BackgroundExecutor.
     */
    private void postUpdate(int defaultColor){
        updatePalettes(defaultColor);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.toggle){
            selectMode = !selectMode;
            // While editing, the toggle reads as cancel; otherwise it reads as edit.
            toggleView.setText(selectMode? R.string.cancel : R.string.edit);
            paletteAdapter.setSelectMode(selectMode);
        } else if(id == R.id.close){
            // Closes the palette by removing this fragment through its parent fragment manager.
            getParentFragmentManager().beginTransaction().remove(this).commit();
        } else if(id == R.id.palette_add){
            // One fixed cache file is reused, so each add overwrites the previous frame.
            String imagePath = new File(requireContext().getCacheDir(), "palette_frame.png").getPath();
            // Frame extraction runs off the main thread, and the picker opens from the handler
            // even when framePath is null.
            BackgroundExecutor.getInstance().execute(() -> { String framePath = saveFrame(imagePath); handler.post(() -> openPicker(framePath)); });
        }
    }

    /** Saves the video's current frame for the picker; null when it can't be read. */
    private static String saveFrame(String imagePath){
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(PlaybackController.getInstance().getPlayer().source.path);
            // getFrameAtTime reads the time in microseconds and, with OPTION_CLOSEST_SYNC, returns
            // the nearest sync frame, which may not be the exact frame shown.
            Bitmap frame = retriever.getFrameAtTime(PlaybackController.getInstance().getTimestamp(), MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            // The path is returned only if the bitmap was written; any exception yields null, and
            // the finally block releases the retriever on every path.
            return FileUtil.saveBitmap(imagePath, frame) ? imagePath : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** Opens the picker over the frame with the palette's key and current color. */
    private void openPicker(String imagePath){
        Intent intent = new Intent(requireContext(), ImageColorPickerActivity.class)
                .putExtra("imagePath", imagePath)
                .putExtra("modelName", TextUtils.isEmpty(subKey)?templateKey:subKey)
                .putExtra("defaultColor", requireArguments().getInt("defaultColor"));
        // Request code 1 is the value onActivityResult checks.
        startActivityForResult(intent, 1);
    }

    /** The picked color is saved for templateKey, listed selected, and published as a palette pick. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1 && resultCode == Activity.RESULT_OK && data != null){
            ColorPalette palette = new ColorPalette();
            // If the result carries no selectColor extra, -1 is stored as the color.
            palette.color = data.getIntExtra("selectColor", -1);
            palette.templateKey = templateKey;
            BackgroundExecutor.getInstance().execute(() -> {
                // The insert and the reload run in one background task, so the reload sees the new
                // row, and postUpdate with the new color marks the last palette holding that
                // color.
                DatabaseManager.getInstance().database.colorPaletteDao().queryAndInsert(palette);
                postUpdate(palette.color);
            });
            // The selection is published right away on the calling thread, before the background
            // insert completes.
            viewModel.styleData.setValue(new ColorSelection((byte) -128, palette.color, templateKey));
        }
    }
}
