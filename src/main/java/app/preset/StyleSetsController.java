package app.preset;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.SelneTix.tools.FileUtil;
import com.SelneTix.tools.GsonUtil;
import com.hjq.toast.ToastUtils;
import com.jalsario.video.R;
import com.jalsario.video.feature.common.bean.ItemData;
import com.jalsario.video.feature.route.FeatureCodes;
import com.jalsario.video.feature.stylesets.bean.StyleSetsBean;
import com.jalsario.video.widget.recyclerView.SmoothRecyclerView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.common2.SubscribeRouter;
import app.common2.SubscriptionPrefs;
import app.content.FrameDataManager;
import app.feature.UiHelper;
import app.result.ValueHolder;
import app.template.MakeupResources;
import config.ActivityConfig;
import download2.DownloadPaths;
import events.DownloadResult;
import makeup.ui.TemplateAdapter;

/**
 * Applies style sets (presets) in the editor: lists the presets (PresetDataStore) in the presets
 * tab; a tapped one downloads (a zip, unpacked into its folder, holding its style.json and
 * style.mba) and its style set is handed to the callback; the original item hands on none, which
 * takes every effect off.
 */
public class StyleSetsController extends FrameDataManager implements TemplateAdapter.SelectionGate<ItemData> {
    private StyleSetsCallback callback;
    private View view;
    private TemplateAdapter<ItemData> adapter;

    public StyleSetsController(AppCompatActivity activity, ActivityConfig config, StyleSetsCallback callback) {
        super(activity, config);
        this.callback = callback;
        typeKey = "preset";
    }

    /** The overlay id a style set names by its file: the file name without extension. */
    public static String getOverlayId(String key) {
        return MakeupResources.stripExtension(key);
    }

    /** The presets' list, the presets tab's content; made on first use. */
    public View getView() {
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.layout_recycler_view_wrapper, null, false);
            SmoothRecyclerView list = view.findViewById(R.id.recycler_view);
            UiHelper.setupRecyclerView(list);
            adapter = new TemplateAdapter<>(list);
            adapter.clickListener = this;
            loadData();
            adapter.setItems(getSelectedItems(), false);
            // Another panel's change to the edit ("clearState") leaves no preset chosen.
            new ViewModelProvider(activity, activity.getDefaultViewModelProviderFactory()).get(StyleViewModel.class)
                    .messageData.observe(activity, message -> adapter.setSelectedKeyAndRefresh(message, false));
        }
        return view;
    }

    @Override
    public boolean shouldSelect(ValueHolder<ItemData> holder) {
        ItemData item = holder.objectValue;
        if (item.pro && !SubscriptionPrefs.INSTANCE.isSubscribing(activity)) {
            SubscribeRouter.launchSubscribe(activity, FeatureCodes.nameForKey(typeKey), null);
            return false;
        }
        setSelectedItem(item);
        if (item.isOriginal) {
            callback.onStyleSetReady("", null);
        } else if (DownloadPaths.isItemDownloaded(item, typeKey)) {
            applyStyleSet(item);
        } else {
            downloadItem(item, typeKey, true);
        }
        return true;
    }

    private void applyStyleSet(ItemData item) {
        String json = FileUtil.readFileText(DownloadPaths.getItemFolderPath(item, typeKey) + "/style.json");
        callback.onStyleSetReady(String.valueOf(item.id), GsonUtil.getGson().fromJson(json, StyleSetsBean.class));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDLTransactionFinish(DownloadResult result) {
        if (result == null || TextUtils.isEmpty(result.key) || !pendingKeys.remove(result.key)) {
            return;
        }
        if (!result.success) {
            ToastUtils.show(R.string.download_failed);
        } else if (DownloadPaths.isItemDownloaded(selectedItem, typeKey)) {
            applyStyleSet(selectedItem);
        }
    }

    @Override
    protected void loadData() {
        categories = PresetDataStore.getInstance().getCategories();
        itemsByCategory = PresetDataStore.getInstance().getItemsByCategory();
        if (selectedCategory == null && !categories.isEmpty()) {
            selectedCategory = categories.get(0);
        }
    }

    @Override
    public void release() {
        super.release();
        callback = null;
    }
}
