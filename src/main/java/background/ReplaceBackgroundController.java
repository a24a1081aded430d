/*
 * Connects the background view model to the render engine's segment effect. loadData subscribes to
 * colorLiveData and itemLiveData: colors go to applyColorSegment, and items go to applyItem with
 * history on. Both configure the SegmentProcessor registered in the engine under effect id 10,
 * report the segment to EffectManager, and redraw only when playback is stopped. Items whose files
 * are missing start a download, and onDLTransactionFinish applies the selected item once its key
 * completes. onSegmentChanged works the other way, pushing an existing segment into the view model
 * without triggering history.
 */
package background;

import app.content.FrameDataManager;
import config.ActivityConfig;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import android.text.TextUtils;

import com.hjq.toast.ToastUtils;
import com.jalsario.segment.data.SegmentData;
import com.jalsario.video.R;
import com.jalsario.video.feature.common.bean.ItemData;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.makeup4.MakeupConfigLoader;
import app.makeup4.EffectManager;

import app.frame.data.FeatureViewModel;
import app.frame.data.ValueSelector;

import app.result.ValueHolder;

import segment.SegmentProcessor;
import segment.SegmentEngine;

import app.video.playback.PlaybackController;

import events.DownloadResult;

/**
 * Controls the background replacement feature:
 * - Color selection (segment with color fill)
 * - Gallery photo selection (segment with image)
 * - Built-in template background download
 */
public class ReplaceBackgroundController extends FrameDataManager {

    /**
     * Both view models are assigned in loadData, which the constructor calls.
     */
    ReplaceBackgroundViewModel backgroundViewModel;
    FeatureViewModel dataViewModel;

    public ReplaceBackgroundController(AppCompatActivity activity, ActivityConfig config) {
        super(activity, config);
        // Must be set before loadData, because download and local-path lookups use it.
        typeKey = "ReplaceBackground";
        loadData();
    }

    /** Redraws the current frame unless playback is running */
    private void requestRender() {
        // Skips the explicit refresh while the player is playing.
        if (!PlaybackController.getInstance().getPlayer().isPlaying()) {
            source.getEditSession().engine.refresh();
        }
    }

    /** Resolve local file path. Gallery items use direct file URL. */
    protected static String getResourcePath(ItemData item, String typeKey) {
        // categoryCode must be non-null; album items point straight at the gallery file.
        if (item.categoryCode.equals("key_album")) {
            return item.fileUrl;
        }
        return FrameDataManager.getLocalPath(item, typeKey);
    }

    /** Get or create the segment processor (id 10) */
    private SegmentProcessor getSegmentProcessor(boolean createIfMissing) {
        // The cast assumes that whatever the engine holds under id 10 is a SegmentProcessor.
        SegmentProcessor processor = (SegmentProcessor) source.getEditSession().engine.findEffect(10);
        if (createIfMissing && processor == null) {
            source.getEditSession().engine.addEffect(new SegmentProcessor(activity));
            // Looks the effect up again after adding it, so the returned processor is the one the
            // engine holds.
            processor = (SegmentProcessor) source.getEditSession().engine.findEffect(10);
        }
        return processor;
    }

    /** Check if resource file is downloaded. Gallery items are always ready. */
    public static boolean isResourceReady(ItemData item, String typeKey) {
        // Album items count as ready without a file check; other items need a file at their local
        // download path.
        if (item != null && item.categoryCode.equals("key_album")) {
            return true;
        }
        File f = new File(FrameDataManager.getLocalPath(item, typeKey));
        return f.exists();
    }

    /** Whether segmentation is available */
    public static boolean hasSegment() {
        return SegmentEngine.getInstance().isVulkanSupported();
    }

    // ── color handling ──────────────────────────────────────────────────

    private void applyColorSegment(ValueSelector color) {
        if (color == null) return;

        boolean needsRender = false;
        // The special value clears the segment; it redraws only if a processor already existed,
        // but always clears EffectManager's segment.
        if (color.isSpecialValue()) {
            SegmentProcessor seg = getSegmentProcessor(false);
            if (seg != null) {
                seg.setSegmentData(null);
                needsRender = true;
            }
            EffectManager.getInstance().setSegment(null);
        } else {
            // A color choice deselects any background item.
            setSelectedItem(null);
            SegmentProcessor seg = getSegmentProcessor(true);
            SegmentData segData = new SegmentData();
            seg.setSegmentData(segData);
            // Fills a fresh SegmentData with the chosen color at full alpha (255).
            seg.applyColorAndAlpha(color.currentValue(), 255);
            // Read after applyColorAndAlpha, so the recorded segment carries the color.
            EffectManager.getInstance().setSegment(seg.getData());
            needsRender = true;
        }
        if (needsRender) {
            requestRender();
        }
    }

    // ── item selection ──────────────────────────────────────────────────

    private void onItemSelected(ItemData item) {
        applyItemWithSave(item);
    }

    // ── live data subscription ──────────────────────────────────────────

    @Override
    protected void loadData() {
        dataViewModel = new ViewModelProvider(activity, new ViewModelProvider.NewInstanceFactory())
                .get(FeatureViewModel.class);
        backgroundViewModel = new ViewModelProvider(activity, new ViewModelProvider.NewInstanceFactory())
                .get(ReplaceBackgroundViewModel.class);

        backgroundViewModel.colorLiveData.observe(activity, color -> applyColorSegment(color));
        backgroundViewModel.itemLiveData.observe(activity, item -> onItemSelected(item));
    }

    // ── events and public entry points ───────────────────────────────────

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDLTransactionFinish(DownloadResult result) {
        if (result == null) return;
        // Handles only downloads whose keys this controller is waiting for; tint value 2 pairs
        // with the 1 set when applyItem starts a download.
        if (!TextUtils.isEmpty(result.key) && pendingKeys.contains(result.key)) {
            pendingKeys.remove(result.key);
            dataViewModel.tintData.setValue(new ValueHolder<>(2));
            if (!result.success) {
                ToastUtils.show(R.string.download_failed);
            } else {
                // Applies whatever item is selected now; setSelectedItem set it when the download
                // began.
                applyItemWithSave(selectedItem);
                // Both setters run without history, so no observer fires and applyItem is not
                // re-entered; only the current values change.
                backgroundViewModel.setColor(null, false);
                backgroundViewModel.setItem(selectedItem, false, true);
                // Tells the UI to re-read the current color and item.
                backgroundViewModel.refreshLiveData.setValue(true);
            }
        }
    }

    /** Applies a color given as a "0x"-prefixed hex string */
    public void applyHexColor(String hexColor) {
        if (TextUtils.isEmpty(hexColor)) return;
        // Lowercased only for the prefix test; the digits come from the original, so "0xFF00FF00"
        // becomes "#FF00FF00". Strings without the prefix are ignored.
        String lower = hexColor.toLowerCase();
        if (lower.startsWith("0x")) {
            String converted = "#" + hexColor.substring(2);
            // With history on, colorLiveData fires and the observer applies the color through
            // applyColorSegment.
            backgroundViewModel.setColor(new ValueSelector(converted), true);
            backgroundViewModel.setItem(null, false, true);
        }
    }

    /** Syncs the UI state with the given segment. */
    public void onSegmentChanged(SegmentData seg) {
        if (seg == null) {
            // Clears only when a processor exists, so getSegmentProcessor(true) below never creates
            // one here.
            if (getSegmentProcessor(false) != null) {
                getSegmentProcessor(true).setSegmentData(seg);
                requestRender();
                backgroundViewModel.setColor(null, false);
                backgroundViewModel.setItem(null, false, true);
                backgroundViewModel.refreshLiveData.setValue(true);
            }
        } else {
            if (0 == seg.type) {
                backgroundViewModel.setColor(
                        seg.color == 1L ? null : new ValueSelector((int) seg.color), false);
                backgroundViewModel.setItem(null, false, true);
            } else if (1 == seg.type) {
                backgroundViewModel.setColor(null, false);
                backgroundViewModel.setItem(BackgroundDataHolder.getInstance().findItem(seg.id), false, true);
            }
            // Runs for every non-null segment, including types other than 0 and 1, which leave the
            // view model unchanged.
            getSegmentProcessor(true).setSegmentData(seg);
            requestRender();
            backgroundViewModel.refreshLiveData.setValue(true);
        }
    }

    /** Applies the item with isSaveHistory enabled */
    public void applyItemWithSave(ItemData item) {
        applyItem(item, true);
    }

    /** Apply background item as segment. */
    public void applyItem(ItemData item, boolean isSaveHistory) {
        if (item == null) return;

        // Set before any download starts, so onDLTransactionFinish applies this item when its file
        // arrives.
        setSelectedItem(item);
        boolean needsRender = false;

        // The none value clears the segment; EffectManager is cleared only when history is saved.
        if (MakeupConfigLoader.isNoneValue(item.key)) {
            SegmentProcessor seg = getSegmentProcessor(false);
            if (seg != null) {
                seg.setSegmentData(null);
                needsRender = true;
            }
            if (isSaveHistory) {
                EffectManager.getInstance().setSegment(null);
            }
        } else if (isResourceReady(item, typeKey)) {
            SegmentProcessor seg = getSegmentProcessor(true);
            SegmentData segData = new SegmentData();
            // Type 1 with the item key as id is what onSegmentChanged later uses to look the item
            // up again.
            segData.id = item.key;
            segData.path = getResourcePath(item, typeKey);
            segData.sourceType = 2;
            segData.type = 1;
            seg.setSegmentData(segData);
            if (isSaveHistory) {
                EffectManager.getInstance().setSegment(segData);
            }
            needsRender = true;
        } else {
            // Nothing is applied now; the result comes back through onDLTransactionFinish.
            dataViewModel.tintData.setValue(new ValueHolder<>(1));
            downloadItem(item, typeKey, true);
        }

        if (needsRender) {
            requestRender();
        }
    }
}
