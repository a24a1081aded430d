/*
 * Drives the editor's quavivik effect. A tapped item from the view model is dropped unless its
 * feature key matches typeKey; a pro item goes to the subscription screen when the user is not
 * subscribing; otherwise it is selected and either applied at once or downloaded. The download
 * result comes over EventBus on the main thread and, if its key was pending and the selected
 * item's files are there, applies the selected item. applyEffectItem finds or creates engine
 * effect 12, builds MelriVanData from the item (or null to clear) and refreshes the engine.
 */
package melrivan.ui;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.hjq.toast.ToastUtils;
import com.jalsario.video.R;
import com.jalsario.video.feature.common.bean.ItemData;
import com.jalsario.video.feature.common.bean.ItemFeature;
import com.jalsario.video.feature.route.FeatureCodes;
import com.jalsario.video.feature.stylesets.bean.StyleSetsBean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.common2.SubscribeRouter;
import app.common2.SubscriptionPrefs;
import app.content.FrameDataManager;
import config.ActivityConfig;
import com.jalsario.melrivan.data.MelriVanData;
import download2.DownloadPaths;
import events.DownloadResult;
import segment.SegmentRenderer;

/**
 * The quavivik (MelriVan) effect of the editor: an item tapped in its panel downloads (a zip,
 * unpacked into its folder) and goes on engine effect 12; the default item takes it off.
 */
public class QuaviVikController extends FrameDataManager {
    private ItemData currentItem;

    public QuaviVikController(AppCompatActivity activity, ActivityConfig config) {
        super(activity, config);
        // Set before the observer is added, since onItemClicked compares each item's feature key
        // with it.
        typeKey = "quavivik";
        viewModel.itemData.observe(activity, this::onItemClicked);
    }

    private void onItemClicked(ItemFeature item) {
        if (item == null || !typeKey.equals(item.getFeatureKey())) {
            return;
        }
        if (item.pro && !SubscriptionPrefs.INSTANCE.isSubscribing(activity)) {
            SubscribeRouter.launchSubscribe(activity, FeatureCodes.nameForKey(typeKey), null);
            return;
        }
        setSelectedItem(item);
        // Items with id 0 or less need no files, and downloaded ones apply at once; any other item
        // downloads first and is applied in onDLTransactionFinish.
        if (item.id <= 0 || DownloadPaths.isItemDownloaded(item, typeKey)) {
            applyEffectItem(item, null, true);
        } else {
            downloadItem(item, typeKey, true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDLTransactionFinish(DownloadResult result) {
        // Only a key still in pendingKeys passes; removing it here makes a second result with the
        // same key return early.
        if (result == null || TextUtils.isEmpty(result.key) || !pendingKeys.remove(result.key)) {
            return;
        }
        if (!result.success) {
            ToastUtils.show(R.string.download_failed);
        } else if (DownloadPaths.isItemDownloaded(selectedItem, typeKey)) {
            applyEffectItem(selectedItem, null, true);
        }
    }

    @Override
    protected void loadData() {
        categories = MelriVanRepository.getInstance().getCategories();
        itemsByCategory = MelriVanRepository.getInstance().getItemsByCategory();
    }

    /**
     * Applies the item through the quavivik effect (engine effect 12, created on first use); the
     * default item (id 0) clears the effect. {@code bean} may be null.
     */
    public void applyEffectItem(ItemData item, StyleSetsBean.Quavivik bean, boolean fromUser) {
        currentItem = item;
        boolean clear = item == null || item.id <= 0;
        SegmentRenderer effect = (SegmentRenderer) source.getEditSession().engine.findEffect(12);
        // With no effect yet, clearing needs nothing; the effect is created only when there is
        // something to show.
        if (effect == null) {
            if (clear) return;
            effect = new SegmentRenderer(activity);
            source.getEditSession().engine.addEffect(effect);
        }
        MelriVanData data = null;
        if (!clear) {
            // The effect's folder is <quavivik dir>/<id>/ (MelriVanData.getPath), read from files.
            data = new MelriVanData();
            data.key = item.getKey();
            data.id = String.valueOf(item.id);
            data.path = DownloadPaths.getDirForType("quavivik");
            data.sourceType = 2;
        }
        // A null data clears what the effect shows.
        effect.applyEffect(data);
        source.getEditSession().engine.refresh();
    }

    public ItemData getCurrentItem() {
        return currentItem;
    }

    @Override
    public void release() {
        super.release();
        currentItem = null;
    }
}
