/*
 * Screen for choosing a time range of one video, previewing it in ExoPlayer with a crop ratio and
 * rotation, and trimming it to a file. onCreate runs initData, which reads mediaInfo from the
 * extras and builds the single ClipInfo, the default effect and the view model, and then
 * initViews. Trimming uses MediaMuxerWrapper with TrimProgressListener and falls back to
 * VideoTrimmer with ExportListener; both listeners write fields here such as progressHelper,
 * trimCancelled and resultBundle. For high-quality output with a range over 20 s, locked users
 * first pass an upgrade dialog.
 */
package com.jalsario.video.trim;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.TrackingManager;
import app.insets.BaseActivity;
import app.feature.MediaUtils;
import app.feature.UiHelper;
import app.config.PrefHelper;
import app.config.StorageConfig;
import app.dialogs.DialogFactory;
import app.dialogs.DialogOption;
import filter.FilterFactory;
import ui.geometry.Pair2;
import ui.geometry.Ratio;
import loading.LoadingDialog;
import model.ClipInfo;
import model.FilterItem;
import playerconfig.PlayerOptionBuilder;
import ui.dialog.LoadingPopup;
import util.StorageUtils;
import app.common2.SubscribeRouter;
import app.common2.SubscriptionPrefs;
import app.tabs.TabAdapter;
import video.transcode.MediaMuxerWrapper;
import trimkit.ResolutionUtil;
import trimkit.ThreadUtils;
import trimkit.ThumbnailAdapter;
import app.video.VideoTrimmer;
import app.result.ValueHolder;
import com.google.android.exoplayer2.video.VideoSize;
import viewmodel.TrimViewModel;
import viewmodel.ViewEvent;

import com.SelneTix.tools.DensityUtils;
import com.SelneTix.tools.UuidFormatUtils;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.hjq.toast.ToastUtils;
import com.jalsario.video.R;
import com.jalsario.video.feature.route.RouteNavigator;
import com.jalsario.video.feature.route.RouteResult;
import com.jalsario.video.trim.crop.core.CropFrameView;
import com.jalsario.video.trim.render.EPlayerViewNew;
import com.jalsario.video.widget.HintTextView;
import com.jalsario.video.widget.recyclerView.SmoothRecyclerView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@Route(path = "/feature/makeup/trimnew")
public class TrimVideoNewActivity extends BaseActivity
    implements Player.Listener {
  /**
   * Computed once at class load as the screen width less 90 dp. An eighth of it is the width of
   * each of the eight thumbnails that initTimeline requests.
   */
  private final static int timelineWidth = MediaUtils.getScreenWidth() - MediaUtils.dpToPx(90);
  private static final int thumbnailWidth = timelineWidth / 8;
  private static final int thumbnailHeight = MediaUtils.dpToPx(50);
  /**
   * Values for pendingAction. actionTrim means a trim waits on the upgrade dialog; actionUpgrade
   * means the dialog came from the trim button. Only actionTrim makes doTrimFlow trim.
   */
  static int actionTrim = 1;
  static int actionUpgrade = 2;

  TrimViewModel viewModel;
  ExoPlayer player;
  media.MediaItem mediaInfo;

  EPlayerViewNew playerView;
  CropFrameView cropFrame;

  Dialog optionDialog;
  Bundle resultBundle;
  HintTextView hintView;

  private RecyclerView thumbnailList;
  private RangeSliderBar rangeSlider;
  private ThumbnailAdapter thumbnailAdapter;
  private ImageView playIcon;

  List<ClipInfo> clipList = new ArrayList<>();
  /**
   * Set when playback leaves the selected range; it makes the next play start again from
   * rangeStart.
   */
  boolean userSeeking = false;
  private boolean playing;
  boolean wasPlayingBeforeSeek;
  /**
   * Set by the unlock page result or the unlock event. Together with a subscription, it lifts the
   * 20 s limit for high-quality output.
   */
  boolean unlocked;
  int pendingAction;
  private TrimHandler handler;
  /**
   * Selected range in ms. initTimeline and the range slider write it; trimming, playback and the
   * size check read it.
   */
  private int rangeStart;
  private int rangeEnd;
  ClipInfo clip;
  int selectedIndex;
  FilterItem selectedEffect;
  boolean clipping;

  AppCompatTextView trimButton;
  LoadingPopup progressHelper;
  LoadingDialog waitingDialog;

  int containerWidth;
  int containerHeight;

  MediaMuxerWrapper trimTask;
  /**
   * True while the VideoTrimmer retry, started after a MediaMuxerWrapper error, is running.
   * ExportListener clears it on completion or cancellation.
   */
  boolean trimCancelled;
  SmoothRecyclerView filterList;
  TabAdapter filterAdapter;
  Uri videoUri;

  /**
   * Playback state saved in onPause and restored in onResume; pendingResume marks that a save
   * happened.
   */
  boolean pendingResume;
  int savedWindowIndex;
  long savedPosition;
  boolean savedPlayWhenReady;

  private void dismissWaitingDialog() {
    if (waitingDialog != null && waitingDialog.isShowing()) {
      waitingDialog.dismiss();
    }
  }

  /**
   * Estimates the output size in MB as the file's bytes per ms of the whole clip times the range
   * length, then compares it with free external space. E.g. a 100 MB file of 60000 ms trimmed to
   * 15000 ms gives 25. A missing file or a non-positive duration skips the check and returns true.
   */
  private boolean isSizeWithinLimit() {
    int clipDuration = rangeEnd - rangeStart;
    File file = new File(clip.getPath());
    if (!file.exists() || clip.getDuration() <= 0) {
      return true;
    }
    long size = (long) (file.length() * 1f / clip.getDuration() * clipDuration / 1024f / 1024f);
    return size < StorageUtils.externalAvailableMb();
  }

  private void onWaitingCancel(DialogInterface dialog) {
    dismissWaitingDialog();
  }

  /**
   * Buckets the range length for tracking. Integer division truncates, so 5999 ms counts as 5 s
   * and lands in 1sec_5sec, while 1999 ms counts as 1 s and lands in 0sec-1sec.
   */
  final String getDurationBucket() {
    int duration = (rangeEnd - rangeStart) / 1000;
    if (duration <= 1) {
      return "0sec-1sec";
    } else if (duration <= 5) {
      return "1sec_5sec";
    } else if (duration <= 10) {
      return "6sec-10sec";
    } else if (duration <= 20) {
      return "11-20sec";
    } else if (duration <= 30) {
      return "21sec-30sec";
    } else if (duration <= 60) {
      return "31sec-1minute";
    } else if (duration <= 120) {
      return "1min1sec-2min";
    } else if (duration <= 180) {
      return "2min1sec-3min";
    } else if (duration <= 240) {
      return "3min1sec-4min";
    } else if (duration <= 300) {
      return "4min1sec-5min";
    } else if (duration <= 600) {
      return "5min1sec-10min";
    } else if (duration <= 1200) {
      return "10min1sec-20min";
    } else if (duration <= 1800) {
      return "20min1sec-30min";
    } else if (duration <= 2700) {
      return "30min1sec-45minutes";
    } else if (duration <= 3600) {
      return "45minute1sec-1hour";
    } else if (duration <= 7200) {
      return "1hour1sec-2hours";
    } else {
      return ">2hours";
    }
  }

  /**
   * Actions from the view model: 1 shows the waiting dialog, 2 starts a subscription and 3 opens
   * the unlock page. Any other action is ignored.
   */
  private void handleDialogEvent(ViewEvent event) {
    if (1 == event.action) {
      getWaitingDialog().show();
    } else if (2 == event.action) {
      dismissWaitingDialog();
      viewModel.startSubscription(TrimVideoNewActivity.this);
    } else if (3 == event.action) {
      dismissWaitingDialog();
      openUnlockPage();
    }
  }

  /**
   * Action 2 marks the screen unlocked and resumes any pending trim before completeUnlock; action
   * 3 only calls completeUnlock.
   */
  private void handleUnlockEvent(ViewEvent event) {
    if (2 == event.action) {
      unlocked = true;
      doTrimFlow();
      viewModel.completeUnlock(TrimVideoNewActivity.this);
    } else if (3 == event.action) {
      viewModel.completeUnlock(TrimVideoNewActivity.this);
    }
  }

  private LoadingDialog getWaitingDialog() {
    if (waitingDialog == null) {
      waitingDialog = new LoadingDialog(TrimVideoNewActivity.this);
      waitingDialog.setOnCancelListener(dialog -> onWaitingCancel(dialog));
    }
    return waitingDialog;
  }

  /**
   * An exception while building the player is printed and swallowed, which leaves player null;
   * releaseResources checks for that.
   */
  private void initPlayer() {
    cropFrame = findViewById(R.id.crop_frame);
    setupLayoutListener();

    playerView = findViewById(R.id.player_view);
    try {
      player =
          new ExoPlayer.Builder(this)
              .setRenderersFactory(
                  new PlayerOptionBuilder(this)
                      .setEnabled(true)
                      .build())
              .build();
      playerView.setSimpleExoPlayer(player);
      setupPlayer();
      // Reports each rendered frame's presentation time in microseconds, posted to the UI thread
      // before any view is touched.
      player.setVideoFrameMetadataListener((presentationTimeUs, releaseTimeNs, format, mediaFormat) -> {
        runOnUiThread(() -> onPlaybackPosition(presentationTimeUs));
      });
      player.addListener(this);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Keeps playback inside the range. The position is microseconds divided by 1000, giving ms. A
   * frame outside rangeStart..rangeEnd pauses playback and sets userSeeking, so the next play
   * restarts at rangeStart; a frame inside the range moves the seek thumb.
   */
  private void onPlaybackPosition(long positionUs) {
    if (!player.isPlaying()) {
      return;
    }
    int seekPos = (int) (positionUs / 1000);
    if (seekPos < rangeStart || seekPos > rangeEnd) {
      userSeeking = true;
      pausePlayback();
    } else {
      rangeSlider.setSeekThumbPos(seekPos);
      userSeeking = false;
    }
  }

  private void pausePlayback() {
    player.pause();
    showPlayIcon();
  }

  private void setThumbnail(Bitmap bitmap) {
    thumbnailAdapter.addThumbnail(bitmap);
  }

  /**
   * Null bitmaps are dropped; the others are queued through ThreadUtils under the videoThumbnail
   * tag and then added to the adapter.
   */
  private void onThumbnailReady(Bitmap bitmap, Integer index) {
    if (bitmap != null) {
      ThreadUtils.postDelayed("videoThumbnail", () -> setThumbnail(bitmap), 0L);
    }
  }

  private void setThumbnailLater(Bitmap bitmap) {
    thumbnailAdapter.addThumbnail(bitmap);
  }

  private void onFrameReady(Bitmap bitmap, Integer index) {
    if (bitmap != null) {
      ThreadUtils.postDelayed("videoThumbnail", () -> setThumbnailLater(bitmap), 0L);
    }
  }

  /**
   * Waits for the first pre-draw with a non-zero container width, then removes itself so it runs
   * once. It records the container size and sizes the player and crop frame for the current
   * effect. Returning false cancels that draw pass, so the resized layout is drawn next. While the
   * width is 0 or the activity is finishing, it lets drawing continue.
   */
  protected void setupLayoutListener() {
    RelativeLayout container = findViewById(R.id.player_container);
    container.getViewTreeObserver()
        .addOnPreDrawListener(
            new ViewTreeObserver.OnPreDrawListener() {
              @Override
              public boolean onPreDraw() {
                if (container.getWidth() <= 0 || isFinishing()) {
                  return true;
                }
                container.getViewTreeObserver().removeOnPreDrawListener(this);
                containerWidth = container.getWidth();
                containerHeight = container.getHeight();
                updatePlayerPosition(getSelectedIndex());
                applyVideoSize(selectedEffect.ratio, false);
                return false;
              }
            });
  }

  /**
   * Called when the subscribe page returns; the trim resumes only if a subscription is now active.
   */
  private void onUnlockResult(RouteResult result) {
    if (SubscriptionPrefs.INSTANCE.isSubscribing(TrimVideoNewActivity.this)) {
      doTrimFlow();
    }
  }

  /**
   * Choice 1 is the upgrade option and starts a purchase. Choice 2 is the not-now option, yet it
   * still opens the subscribe page, whose result goes to onUnlockResult.
   */
  private void onNoticeChoice(int which) {
    if (1 == which) {
      TrackingManager.getInstance()
          .logEventDetails(
              getString(R.string.ev_trim_dialog),
              getString(R.string.trim_pop_up),
              getString(R.string.S_Clk_Dialog_Upgrade_To_Premium));
      viewModel.startPurchase(this);
    } else if (2 == which) {
      TrackingManager.getInstance()
          .logEventDetails(
              getString(R.string.ev_trim_dialog),
              getString(R.string.trim_pop_up),
              getString(R.string.val_trim_not_now));
      SubscribeRouter.launchSubscribe(
          this, getString(R.string.upgradeToPremiumShareVideo), this::onUnlockResult);
    }
  }

  /**
   * The adapter has already changed its own selection, so applyEffect is told not to refresh the
   * list.
   */
  private boolean onFilterSelected(ValueHolder filterItemValueHolder) {
    hideHint();
    selectedEffect = (FilterItem) filterItemValueHolder.objectValue;
    applyEffect(selectedEffect, false);
    return true;
  }

  @Override
  public void onPlaybackStateChanged(int value) {
  }

  /**
   * Also drops the keep-screen-on flag that progress start turned on.
   */
  final void dismissProgress() {
    progressHelper.dismiss();
    UiHelper.setKeepScreenOn(TrimVideoNewActivity.this, false);
  }

  /**
   * The intent extras become resultBundle, which the compress listeners later extend with
   * videoPath and pass to the makeup page. clip must exist before createFilter uses its id.
   * videoUri is the MediaStore content Uri used for MP4 thumbnails.
   */
  protected void initData() {
    handler = new TrimHandler(this);
    resultBundle = getIntent().getExtras();
    mediaInfo = (media.MediaItem) resultBundle.getSerializable("mediaInfo");
    ResolutionUtil.prepareMediaInfo(mediaInfo);
    initClipInfo();
    selectedEffect = FilterFactory.createFilter(this, clip.getId(), 1);
    videoUri =
        Uri.withAppendedPath(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaInfo.getId());
    viewModel = new TrimViewModel(this);
    viewModel.getDialogEvents().observe(this, event -> handleDialogEvent(event));
    viewModel.getUnlockEvents().observe(this, event -> handleUnlockEvent(event));
  }

  protected void initViews() {
    initPlayer();
    thumbnailList = findViewById(R.id.thumbnail_list);
    thumbnailList.setLayoutManager(
        new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
    thumbnailAdapter = new ThumbnailAdapter(activity, thumbnailWidth);
    thumbnailList.setAdapter(thumbnailAdapter);

    rangeSlider = findViewById(R.id.seek_bar);
    playIcon = findViewById(R.id.play_switch);
    trimButton = findViewById(R.id.start_trim);
    trimButton.setOnClickListener(this);

    progressHelper = new LoadingPopup(activity);

    initTimeline();
    // The range length matters here only for high-quality output without a subscription or unlock.
    // Above 20000 ms the upgrade button slides in; otherwise it slides out.
    rangeSlider.setRangeChangeListener(
        new RangeSliderBar.RangeChangeListener() {
          @Override
          public void onRangeChanged(RangeSliderBar bar, int startPos, int endPos, int fromWhere) {
            rangeStart = startPos;
            rangeEnd = endPos;
            userSeeking = false;
            if (StorageConfig.isHighQuality() && !isUnlocked()) {
              if (isRangeTooLong()) {
                showTrimButtonAnimated();
              } else {
                hideTrimButton();
              }
            }
          }

          @Override
          public void onLimitReached() {
          }

          // The received value goes straight to seekTo as a position in ms, and playback is paused
          // on the chosen frame.
          @Override
          public void onSeekChanged(RangeSliderBar bar, int thumbIndex) {
            player.seekTo(thumbIndex);
            userSeeking = false;
            if (player.isPlaying()) {
              player.pause();
            }
          }

          // what 0 records whether playback was running when a thumb was grabbed. what 2 seeks to
          // rangeStart unless whichThumb is 2, and keeps the player paused if it was paused
          // before.
          @Override
          public void onThumbAction(int what, int whichThumb) {
            if (0 == what) {
              hideHint();
              wasPlayingBeforeSeek = player.isPlaying();
            } else if (2 == what) {
              if (2 != whichThumb) {
                player.seekTo(rangeStart);
              }
              if (!wasPlayingBeforeSeek) {
                player.setPlayWhenReady(false);
              }
            }
          }
        });
    initFilterList();
    hintView = findViewById(R.id.hint);
    showHintOnce();
    enableEdgeToEdgeWithColor(Color.parseColor("#9F666666"));
  }

  private void initFilterList() {
    findViewById(R.id.mirror).setOnClickListener(this);
    filterList = findViewById(R.id.filter_list);
    filterList.setUseNewSmooth(true);
    UiHelper.configureRecyclerView(filterList, false, true,
        (int) DensityUtils.dpToPx(14));
    filterAdapter = new TabAdapter(filterList);
    filterAdapter.setItemsWithKey(FilterFactory.createFilterList(this), selectedEffect.key, true);
    filterAdapter.setSelectionListener(this::onFilterSelected);
  }

  /**
   * The range cap is the smaller of the media duration and StorageConfig.maxDurationMs(), and the
   * minimum range is 1 s. Users who are not unlocked start with at most the first 20000 ms, e.g.
   * 0–20000 for a 45 s video.
   */
  private void initTimeline() {
    rangeSlider.setTickCount((int) mediaInfo.getDuration());
    int maxDuration =
        mediaInfo.getDuration() <= StorageConfig.maxDurationMs()
            ? (int) mediaInfo.getDuration()
            : StorageConfig.maxDurationMs();
    int maxThumbnails = 8;
    rangeSlider.setMaxDuration(maxDuration);
    rangeSlider.setMinDuration(1 * 1000);
    this.rangeStart = 0;
    if (isUnlocked()){
      this.rangeEnd = maxDuration;
    } else {
      this.rangeEnd = mediaInfo.getDuration() <= 20000 ? (int) mediaInfo.getDuration() : 20000;
    }
    rangeSlider.setRangeIndices(rangeStart, rangeEnd);
    if (TextUtils.isEmpty(mediaInfo.getDataPath())) {
      return;
    }
    // MP4 files are read through the MediaStore content Uri; any other extension uses the file
    // path. Both ask for eight thumbnails spanning 0 to the full duration.
    if (mediaInfo.getDataPath().toLowerCase().endsWith("mp4")) {
      VideoTrimmer.extractThumbnailsFromUri(
          activity,
          videoUri,
          maxThumbnails,
          0L,
          mediaInfo.getDuration(),
          thumbnailWidth,
          thumbnailHeight,
          this::onFrameReady);
    } else {
      VideoTrimmer.extractThumbnails(
          mediaInfo.getDataPath(),
          maxThumbnails,
          0L,
          mediaInfo.getDuration(),
          thumbnailWidth,
          thumbnailHeight,
          this::onThumbnailReady);
    }
  }

  /**
   * The same 20000 ms as the default range end for locked users, so that default range alone never
   * triggers the upgrade path.
   */
  private boolean isRangeTooLong() {
    return rangeEnd - rangeStart > 20000;
  }

  /**
   * The size check returns before the player is paused. The trim starts at once unless the output
   * is high quality, the range exceeds 20 s and the user is neither subscribed nor unlocked. In
   * that case the dialog opens with actionTrim, so doTrimFlow can resume the trim after an
   * upgrade.
   */
  public void onStartTrim(View switchView) {
    hideHint();
    TrackingManager.getInstance()
        .logEventDetails(
            getString(R.string.S_Clk),
            getString(R.string.main_trim_video),
            getString(R.string.done));
    TrackingManager.getInstance().logEvent(getString(R.string.S_Clk_Done));
    if (!isSizeWithinLimit()) {
      ToastUtils.show(getString(R.string.media_too_large));
      return;
    }
    player.pause();
    showPlayIcon();
    if (!StorageConfig.isHighQuality()
        || !isRangeTooLong()
        || isUnlocked()) {
      startTrimProcess();
      return;
    }
    showTrimOptionDialog(actionTrim);
  }

  /**
   * Fallback trim through VideoTrimmer, used by TrimProgressListener after a MediaMuxerWrapper
   * error. It cuts rangeStart to rangeEnd from the original file and reports to ExportListener.
   */
  final void exportClip() {
    VideoTrimmer.trim(
        mediaInfo.getDataPath(),
        (int) mediaInfo.getDuration(),
        rangeStart,
        rangeEnd,
        new ExportListener(this));
  }

  @Override
  public void onPlayerError(@NonNull PlaybackException error) {
  }

  @Override
  public void onVideoSizeChanged(@NonNull VideoSize videoSize) {
    clipping = false;
  }

  /**
   * withFilter is true once the player has a video format. In that case the clip is marked
   * selected and not re-encoded; otherwise re-encoding is requested. clip is the only element of
   * clipList, so its range is set before configure receives the list, the effect's ratio as a
   * float and the temp output path.
   */
  public void startTrimProcess() {
    boolean withFilter = player.getVideoFormat() != null;
    clip.setReencode(!withFilter);
    clip.setSelected(withFilter);
    clip.setStart(rangeStart);
    clip.setEnd(rangeEnd);
    progressHelper.show();
    progressHelper.setProgress(0);
    UiHelper.setKeepScreenOn(TrimVideoNewActivity.this, true);
    trimTask = new MediaMuxerWrapper();
    trimTask.configure(
        clipList,
        (selectedEffect.ratio.first * 1f) / selectedEffect.ratio.second,
        StorageConfig.trimmedTempPath,
        !withFilter);
    trimTask.setProgressListener(new TrimProgressListener(this));
    trimTask.start();
  }

  @Override
  public void onMediaItemTransition(@Nullable MediaItem mediaItem, int reason) {
    selectedIndex = player.getCurrentMediaItemIndex();
  }

  /**
   * The screen stays on only while playing, and the play/pause icon follows the player state.
   */
  @Override
  public void onIsPlayingChanged(boolean isPlaying) {
    playing = isPlaying;
    if (isPlaying) {
      UiHelper.setKeepScreenOn(TrimVideoNewActivity.this, true);
      showPauseIcon();
    } else {
      UiHelper.setKeepScreenOn(TrimVideoNewActivity.this, false);
      showPlayIcon();
    }
  }

  @Override
  public void onEvents(@NonNull Player player, @NonNull Player.Events events) {
  }

  /**
   * Builds the single ClipInfo. Width and height are swapped when the orientation is not a
   * multiple of 180; e.g. 1920x1080 with orientation 90 gives a 1080x1920 clip.
   */
  private void initClipInfo() {
    clipList.clear();
    int orientation = mediaInfo.getOrientation();
    boolean landscape = orientation % 180 == 0;
    int width = landscape ? mediaInfo.getWidth() : mediaInfo.getHeight();
    int height = landscape ? mediaInfo.getHeight() : mediaInfo.getWidth();
    clip = new ClipInfo(
        mediaInfo.getId(),
        mediaInfo.getDataPath(),
        (int) mediaInfo.getDuration(),
        width, height, mediaInfo.getOrientation()
    );
    clip.setSelected(mediaInfo.isSelected());
    clipList.add(clip);
  }

  /**
   * Acts only while the button is visible, so repeated calls do not restart the animation. The
   * view becomes GONE when the animation ends.
   */
  private void hideTrimButton() {
    if (trimButton.getVisibility() == View.VISIBLE) {
      Animation disappearAnim =
          AnimationUtils.loadAnimation(
              TrimVideoNewActivity.this, R.anim.photo_toolbar_bottombutton_disappear);
      disappearAnim.setAnimationListener(
          new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
              trimButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
          });
      trimButton.clearAnimation();
      trimButton.startAnimation(disappearAnim);
    }
  }

  /**
   * Visibility is set before the animation starts so the button is drawn while it animates; a
   * button that is already visible is left untouched.
   */
  private void showTrimButtonAnimated() {
    if (trimButton.getVisibility() != View.VISIBLE) {
      Animation anim =
          AnimationUtils.loadAnimation(
              TrimVideoNewActivity.this, R.anim.photo_toolbar_bottombutton_appear);
      trimButton.setVisibility(View.VISIBLE);
      anim.setAnimationListener(
          new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
              trimButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
          });
      trimButton.clearAnimation();
      trimButton.startAnimation(anim);
    }
  }

  /**
   * The preference is written before the hint shows, so the hint appears only on the first run.
   * TrimHandler hides it after 60000 ms unless hideHint removes that message first.
   */
  private void showHintOnce() {
    if (!PrefHelper.isActionDone(this,
        "trim_hint_show", false)) {
      PrefHelper.setActionDone(this,
          "trim_hint_show", true);
      hintView.setVisibility(View.VISIBLE);
      handler.sendEmptyMessageDelayed(
          TrimHandler.TRIM_HIDE_HINT, 1000 * 60);
    }
  }

  private void hideHint() {
    handler.removeMessages(TrimHandler.TRIM_HIDE_HINT);
    hintView.setVisibility(View.GONE);
  }

  /**
   * Before playing, playback restarts from rangeStart when the position is at or past rangeEnd, at
   * or before rangeStart, or userSeeking is set; the seek thumb moves with it.
   */
  public void onSwitchPlayPause(View switchView) {
    hideHint();
    if (playing) {
      player.pause();
    } else {
      if (player.getCurrentPosition() >= rangeEnd
          || userSeeking
          || player.getCurrentPosition() <= rangeStart) {
        player.seekTo(rangeStart);
        rangeSlider.setSeekThumbPos(rangeStart);
      }
      player.setPlayWhenReady(true);
      player.play();
      showPauseIcon();
    }
  }

  /**
   * The dialog is built once and reused. pendingAction is updated on every call, so onNoticeChoice
   * and doTrimFlow see the latest caller. Option ids 1 and 2 are the values onNoticeChoice tests.
   */
  private void showTrimOptionDialog(int action) {
    pendingAction = action;
    if (optionDialog == null) {
      optionDialog = DialogFactory.createOptionsDialog(this,
          new DialogOption(UuidFormatUtils.formatSafely(getString(R.string.get_the_shortest_video_with_high_quality),
              StorageConfig.getMaxDurationMinutes()),
              getString(R.string.upgrade_to_premium),
              1),
          new DialogOption(getString(R.string.not_now), getString(R.string.cancel),
              2), this::onNoticeChoice);
    }
    optionDialog.show();
  }

  /**
   * Also cancels pending handler messages of what 1, which showPauseIcon queues after 30 ms.
   */
  private void showPlayIcon() {
    playIcon.setImageResource(R.drawable.ic_play_white_24dp);
    handler.removeMessages(1);
  }

  private void showPauseIcon() {
    playIcon.setImageResource(R.drawable.ic_pause_white_24dp);
    handler.sendEmptyMessageDelayed(1, 30);
  }

  /**
   * Stops any media already loaded before building the new source. The clip's start and end are in
   * ms while ClippingMediaSource takes microseconds, hence the multiply by 1000. clipping stays
   * true until onVideoSizeChanged next fires.
   */
  public void setupPlayer() {
    player.setRepeatMode(Player.REPEAT_MODE_OFF);
    player.setPlayWhenReady(true);
    if (player.getMediaItemCount() > 0) {
      player.stop();
    }
    clipping = true;
    DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(activity);
    ConcatenatingMediaSource concatenatingMediaSource =
        new ConcatenatingMediaSource();
    MediaItem mediaItem = MediaItem.fromUri(clip.getPath());
    ProgressiveMediaSource progressiveMediaSource =
        new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
    ClippingMediaSource clippingMediaSource =
        new ClippingMediaSource(progressiveMediaSource,
            clip.getStart() * 1000L, clip.getEnd() * 1000L);
    concatenatingMediaSource.addMediaSource(clippingMediaSource);
    player.setMediaSource(concatenatingMediaSource);
    player.prepare();
    playerView.setClipInfoList(clipList);
  }

  public void updatePlayerPosition(int selectedIndex) {
    playerView.selectClip(selectedIndex);
  }

  private boolean isUnlocked() {
    return SubscriptionPrefs.INSTANCE.isSubscribing(this) || unlocked;
  }

  private void openUnlockPage() {
    new RouteNavigator.PostcardBuilder("/feature/makeup/unlock")
        .withRequestCode(9)
        .build()
        .launch(this);
  }

  /**
   * The trim button is hidden in every case. A trim runs only when pendingAction is actionTrim and
   * the size check passes; an unlock from actionUpgrade just removes the button.
   */
  private void doTrimFlow() {
    hideTrimButton();
    if (actionTrim == pendingAction) {
      if (!isSizeWithinLimit()) {
        ToastUtils.show(getString(R.string.media_too_large));
        return;
      }
      startTrimProcess();
      return;
    }
  }

  /**
   * Request code 9 is the unlock page that openUnlockPage launches. RESULT_OK unlocks the screen
   * and resumes the pending action.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (9 == requestCode && Activity.RESULT_OK == resultCode) {
      unlocked = true;
      doTrimFlow();
    }
  }

  /**
   * Back is ignored while the progress popup shows, so the back key cannot leave a running trim.
   */
  @Override
  public void onBackPressed() {
    if (progressHelper.isShowing()) {
      return;
    }
    super.onBackPressed();
  }

  @Override
  public void onClick(View view) {
    super.onClick(view);
    hideHint();
    if (R.id.start_trim == view.getId()) {
      TrackingManager.getInstance().logEvent(getString(R.string.ev_trim_upgrade_click));
      showTrimOptionDialog(actionUpgrade);
    } else if (R.id.mirror == view.getId()) {
      rotateClip();
    }
  }

  /**
   * Adds 270 modulo 360, turning the selected clip a quarter turn per click: 0, 270, 180, 90, then
   * 0 again. The effect is rebuilt for the same kind and the list selection is refreshed.
   */
  private void rotateClip() {
    playerView.resetView();
    ClipInfo clip = clipList.get(selectedIndex);
    int rotation = (clip.getRotation() + 270) % 360;
    clip.setRotation(rotation);
    updatePlayerPosition(getSelectedIndex());
    applyEffect(selectedEffect =
            FilterFactory.createFilter(this, clip.getId(), selectedEffect.kind),
        true);
  }


  private void applyEffect(FilterItem effectItem, boolean refreshList) {
    applyVideoSize(effectItem.ratio, true);
    if (refreshList) {
      filterAdapter.setSelectedKeyAndRefresh(effectItem.key, true);
    }
  }

  /**
   * The player view and the crop frame get the same computed size. Before the container is
   * measured, containerWidth and containerHeight are 0.
   */
  public void applyVideoSize(Ratio ratio, boolean animated) {
    Pair2<Integer> sizes =
        ResolutionUtil.computeSize(containerWidth, containerHeight, ratio);

    RelativeLayout.LayoutParams params =
        (RelativeLayout.LayoutParams) playerView.getLayoutParams();
    params.width = sizes.first;
    params.height = sizes.second;
    playerView.setLayout(params, animated);

    RelativeLayout.LayoutParams cropParams =
        (RelativeLayout.LayoutParams) cropFrame.getLayoutParams();
    cropParams.width = sizes.first;
    cropParams.height = sizes.second;
    cropFrame.setLayoutParams(cropParams);
  }

  private int getSelectedIndex() {
    return selectedIndex;
  }

  public void onClosePopup(View view) {
    finish();
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_trim_video_new);
    initData();
    initViews();
  }

  @Override
  protected void onDestroy() {
    thumbnailAdapter.release();
    releaseResources();
    super.onDestroy();
  }

  /**
   * Each resource is null-checked, because player may be missing after a failed initPlayer and
   * trimTask exists only after a trim has started.
   */
  private void releaseResources() {
    if (playerView != null) {
      playerView.release();
    }
    if (player != null) {
      player.stop();
      player.release();
    }
    if (trimTask != null) {
      trimTask.release();
    }
    clip = null;
    selectedIndex = 0;
    clipList.clear();
  }

  /**
   * With pendingRequest set, pause and resume both skip their save and restore. Otherwise the play
   * state is stored and pendingResume is set. The position is saved only when the activity is not
   * finishing.
   */
  @Override
  protected void onPause() {
    super.onPause();
    if (pendingRequest) {
      return;
    }
    savedPlayWhenReady = playing;
    player.pause();
    if (!isFinishing()) {
      savedPosition = player.getCurrentPosition();
      savedWindowIndex = player.getCurrentMediaItemIndex();
      if (player.getDuration() - savedPosition < 100) {
        // Step back from the very end so resuming stays inside the clip.
        savedPosition -= 100;
        player.seekTo(savedWindowIndex, savedPosition);
      }
    }
    pendingResume = true;
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (pendingRequest) {
      return;
    }
    // Restores the position saved in onPause and asks the view to redraw that frame. Playback
    // resumes only if it was playing before.
    if (pendingResume) {
      player.seekTo(savedWindowIndex, savedPosition);
      playerView.requestRender();
      if (savedPlayWhenReady) {
        player.play();
      }
    }
    pendingResume = false;
  }

  /**
   * Holds the activity weakly, so queued messages do not keep a destroyed activity alive; a
   * message that arrives after the activity is collected is dropped.
   */
  static class TrimHandler extends Handler {
    private final static int PLAY_ANIMATE = 2;
    private final static int TRIM_HIDE_HINT = 3;

    private final WeakReference<TrimVideoNewActivity> activityRef;

    public TrimHandler(TrimVideoNewActivity activity) {
      activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
      TrimVideoNewActivity activity = activityRef.get();
      if (activity == null) {
        return;
      }
      switch (msg.what) {
        case PLAY_ANIMATE:
          activity.player.seekTo(30);
          activity.player.seekTo(0, 0);
          break;
        case TRIM_HIDE_HINT:
          activity.hintView.setVisibility(View.GONE);
          break;
        default:
          break;
      }
    }
  }
}
