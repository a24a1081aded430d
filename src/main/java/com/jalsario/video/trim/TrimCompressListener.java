/*
 * Finishes the primary MediaMuxerWrapper trim. After TrimProgressListener confirms that
 * trimmedTempPath exists, this listener follows SeekFrameCache over that file and advances the bar
 * through the remaining points, then publishes the result. Callbacks are moved to the UI thread.
 * On success the temp file is copied to trimmedVideoPath on BackgroundExecutor and deleted, and
 * the makeup page opens with the video path and crop ratio. On failure the temp file is deleted,
 * an error toast shows and the activity finishes.
 */
package com.jalsario.video.trim;

import android.os.Bundle;

import app.analytics.TrackingManager;
import app.feature.MediaUtils;
import app.config.StorageConfig;
import app.callavel.SeekFrameCache;
import app.home.DeepLinkRouter;
import app.core.ActivityTracker;

import com.SelneTix.tools.FileUtil;
import com.hjq.toast.ToastUtils;
import com.jalsario.video.R;
import com.jalsario.video.feature.makeup.visual.VideoMakeupActivity;

import executor.BackgroundExecutor;

final class TrimCompressListener implements SeekFrameCache.ProgressListener {
  final TrimProgressListener owner;
  final SeekFrameCache seekCache;
  final int progressDelta;

  TrimCompressListener(TrimProgressListener owner, SeekFrameCache seekCache, int progressDelta) {
    this.owner = owner;
    this.seekCache = seekCache;
    this.progressDelta = progressDelta;
  }

  private void updateCompressProgress(int frameNo, int frameCount, int progressDelta) {
    // E.g. delta 11 at frame 50 of 100 gives updated 5 and progress 94. A frameCount of 0 yields NaN
    // (cast to 0) or Infinity (cast to Integer.MAX_VALUE and clamped to the delta). The cap of 99
    // keeps 100 for openMakeupPage.
    int updated = (int) (frameNo * 1.0 / frameCount * progressDelta);
    int progress = 100 - progressDelta + (updated >= progressDelta ? progressDelta : updated);
    if (progress >= 100) {
      progress = 99;
    }
    owner.activity.progressHelper.setProgress(progress);
  }

  @Override
  public void onFrameCached(int frameNo, long timeMs, int frameCount) {
    owner.activity.runOnUiThread(() -> updateCompressProgress(frameNo, frameCount, progressDelta));
  }

  @Override
  public void onCacheFinished(boolean success) {
    owner.activity.runOnUiThread(() -> onCompressDone(seekCache, success));
  }

  private void onCompressDone(SeekFrameCache seekCache, boolean success) {
    seekCache.stop();
    if (success) {
      BackgroundExecutor.getInstance().execute(TrimCompressListener.this::saveAndNotify);
    } else {
      BackgroundExecutor.getInstance()
          .execute(TrimCompressListener::deleteTempVideo);
      owner.activity.dismissProgress();
      ToastUtils.show(R.string.error_correct_video);
      owner.activity.finish();
    }
  }

  /**
   * Runs on BackgroundExecutor; openMakeupPage is posted only after the copy and delete have
   * returned.
   */
  private void saveAndNotify() {
    String outputPath = StorageConfig.trimmedTempPath;
    MediaUtils.copyFile(outputPath, StorageConfig.trimmedVideoPath);
    FileUtil.deleteFile(outputPath);
    owner.activity.runOnUiThread(this::openMakeupPage);
  }

  private void openMakeupPage() {
    // The bar reaches 100 only here, past the 99 cap in updateCompressProgress.
    owner.activity.progressHelper.setProgress(100);
    owner.activity.dismissProgress();
    TrackingManager.getInstance()
        .logEventDetails(
            owner.activity.getString(R.string.S_Clk),
            owner.activity.getString(R.string.preview_trimed_video),
            owner.activity.getDurationBucket());
    // Any open VideoMakeupActivity is finished before a new one is launched through
    // DeepLinkRouter.
    ActivityTracker.getInstance().finishActivityOfClass(
        VideoMakeupActivity.class.getName());
    if (owner.activity.resultBundle == null) {
      owner.activity.resultBundle = new Bundle();
    }
    owner.activity.resultBundle.putString("videoPath", StorageConfig.trimmedVideoPath);
    // trim_ratio is ratio.first / ratio.second as a float, the same value given to
    // MediaMuxerWrapper.configure. E.g. 9 and 16 give 0.5625.
    float overallRatio = (owner.activity.selectedEffect.ratio.first * 1f)
        / owner.activity.selectedEffect.ratio.second;
    owner.activity.resultBundle.putFloat("trim_ratio", overallRatio);
    DeepLinkRouter.openVideoMakeup(owner.activity,
        owner.activity.resultBundle, false, true);
    owner.activity.finish();
  }

  private static void deleteTempVideo() {
    FileUtil.deleteFile(StorageConfig.trimmedTempPath);
  }
}
