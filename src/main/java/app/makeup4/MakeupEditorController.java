package app.makeup4;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.jalsario.video.R;
import com.jalsario.video.feature.server.respnse.LookCategory;

import callback.ResultCallback;
import app.common2.LiveEventBus;
import app.common2.SubscriptionPrefs;
import app.frame.data.FeatureEntry;
import app.frame.data.FeatureViewModel;
import app.frame.data.LookSelection;
import app.frame.data.MakeupItem;
import app.video.playback.MediaSource;
import app.video.playback.PlaybackController;
import app.video.playback.VideoPlayer;
import makeup.ui.BaseFragment;

/**
 * The makeup editor screen's side of the feature panels: turns each panel's choice
 * ({@link FeatureViewModel#paramData}) into a makeup item on the edit session, and drives the
 * player (seek, play state) and the leave dialog for the activity.
 */
public class MakeupEditorController {

    public boolean applyBlush;

    private final AppCompatActivity activity;
    private final MakeupController controller;
    private final FeatureViewModel viewModel;
    private final Observer<FeatureEntry> paramObserver = this::onFeatureEntry;
    private final Observer<LookSelection> lookObserver = this::onLookSelected;
    private Intent intent;
    private long durationMs;

    public MakeupEditorController(AppCompatActivity activity, MakeupController controller) {
        this.activity = activity;
        this.controller = controller;
        this.viewModel = new ViewModelProvider(activity, activity.getDefaultViewModelProviderFactory()).get(FeatureViewModel.class);
        viewModel.paramData.observe(activity, paramObserver);
        viewModel.lookSelectionData.observe(activity, lookObserver);
    }

    public static BaseFragment findFragment(AppCompatActivity activity, String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment instanceof BaseFragment ? (BaseFragment) fragment : null;
    }

    /**
     * A panel's choice: the entry's key names the makeup item; the entry carries its template,
     * colour or value.
     */
    private void onFeatureEntry(FeatureEntry entry) {
        if (entry == null) {
            return;
        }
        controller.setCurrentKey(entry.key);
        MakeupItem item = toMakeupItem(entry);
        if (item != null) {
            controller.applyMakeupItem(item, entry.key, null);
        } else {
            controller.refreshPreview();
        }
    }

    private static MakeupItem toMakeupItem(FeatureEntry entry) {
        switch (entry.kind) {
            case 0:
                return MakeupItem.createWithKey(entry.key, "none");
            case 1:
                return entry.selector == null ? null : MakeupItem.fromSelector(entry.selector, entry.key);
            case 2:
                if (entry.lookInfo != null) {
                    return MakeupItem.fromKeyUpper(entry.lookInfo, entry.key);
                }
                if (entry.featureInfo != null) {
                    return MakeupItem.createWithKey(entry.key, entry.featureInfo.key);
                }
                return null;
            case 3:
                if (entry.param == null || entry.selector == null) {
                    return null;
                }
                return MakeupItem.fromSelector(entry.selector, entry.param.key);
            case 4:
                if (entry.tab != null) {
                    MakeupItem hair = MakeupItem.createWithKey(entry.key, entry.tab.key);
                    hair.tab = entry.tab;
                    return hair;
                }
                return entry.lookInfo == null ? null : MakeupItem.fromKeyLayer(entry.lookInfo, entry.key);
            default:
                return null;
        }
    }

    /**
     * A tapped look (position 3) or a look whose download finished (position 1): expressions go
     * on top of the makeup, other looks replace it once their file is on disk. The strips are
     * then told the selection. Position 2 (long tap) is not handled here.
     */
    private void onLookSelected(LookSelection selection) {
        if (selection == null || selection.lookInfo == null || selection.position == 2) {
            return;
        }
        LookCategory.LookInfo look = selection.lookInfo;
        if ("Expressions".equals(selection.title)) {
            controller.setCurrentKey("Expressions");
            controller.selectLook(look);
        } else {
            if (look.resType != 1 && look.lookType != 2) {
                controller.lookRepository.setPendingLook(look);
                if (controller.lookRepository.downloadLook(look, true)) {
                    // The repository posts the look again when its file has arrived.
                    return;
                }
            }
            controller.applyLookInfo(look, false, true);
        }
        viewModel.lookSelectionSecondData.setValue(selection);
    }

    public void handleIntent(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }

    /**
     * Asks before leaving an edited video; reports true to leave, false to stay.
     */
    public void requestSaveHint(ResultCallback<Boolean> callback) {
        if (!isProMode()) {
            callback.accept(Boolean.TRUE);
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.makeup_save_hint)
                .setPositiveButton(R.string.makeup_leave, (dialog, which) -> callback.accept(Boolean.TRUE))
                .setNegativeButton(R.string.makeup_stay, (dialog, which) -> callback.accept(Boolean.FALSE))
                .show();
    }

    /** True once the video carries edits that leaving would lose. */
    public boolean isProMode() {
        return controller.stateDirty;
    }

    public boolean isPlaying() {
        VideoPlayer player = PlaybackController.getInstance().getPlayer();
        return player != null && player.isPlaying();
    }

    /** Shows the first frame of the loaded video. */
    public void seekPlayer(MediaSource source, long durationMs) {
        this.durationMs = durationMs;
        seekTo(0);
    }

    public long getDurationMs() {
        return durationMs;
    }

    /** Shows the frame at {@code positionMs} and moves the player there. */
    public void seekTo(int positionMs) {
        VideoPlayer player = PlaybackController.getInstance().getPlayer();
        if (player == null || controller.getEditSession() == null) {
            return;
        }
        long positionUs = positionMs * 1000L;
        player.seekAndRender(controller.getEditSession().engine, positionUs);
        player.seek(positionUs, null);
    }

    /** A subscriber sees no pro locks: the panels are told the pro state. */
    public void hideRootIfVip() {
        if (SubscriptionPrefs.INSTANCE.isSubscribing(activity)) {
            LiveEventBus.getProState().setValue(Boolean.TRUE);
        }
    }

    public void release() {
        viewModel.paramData.removeObserver(paramObserver);
        viewModel.lookSelectionData.removeObserver(lookObserver);
    }
}
