/*
 * Drives the last stretch of the progress bar for the VideoTrimmer export path, then ends the
 * flow. ExportListener creates it once the exported file exists and passes the points left on the
 * bar. onFrameCached maps each frame that SeekFrameCache caches onto that remainder, and
 * onCacheFinished decides the outcome. Every callback is moved to the UI thread. On success the
 * temp file is copied to trimmedVideoPath on BackgroundExecutor before the makeup page opens; on
 * failure the temp file is deleted and the activity closes with a toast.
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

final class ExportCompressListener implements SeekFrameCache.ProgressListener {
  final ExportListener owner;
  final SeekFrameCache seekCache;
  final int progressDelta;

  ExportCompressListener(ExportListener owner, SeekFrameCache seekCache, int progressDelta) {
    this.owner = owner;
    this.seekCache = seekCache;
    this.progressDelta = progressDelta;
  }

  @Override
  public void onFrameCached(int currentFrame, long timeMs, int totalCount) {
    owner.activity.runOnUiThread(() -> updateCompressProgress(currentFrame, totalCount, progressDelta));
  }

  @Override
  public void onCacheFinished(boolean success) {
    owner.activity.runOnUiThread(() -> onCompressDone(seekCache, success));
  }

  /**
   * Maps frame cur of max onto the last left points. E.g. left 5 and frame 30 of 60 give updated 2
   * (2.5 truncated) and progress 97. The last frame gives 100, which is clamped to 99 until
   * openMakeupPage sets 100.
   */
  private void updateCompressProgress(int cur, int max, int left) {
    int updated = (int) (cur * 1.0 / max * left);
    int progress = 100 - left + (updated >= left ? left : updated);
    if (progress >= 100) {
      progress = 99;
    }
    owner.activity.progressHelper.setProgress(progress);
  }

  private void onCompressDone(SeekFrameCache seekCache, boolean success) {
    seekCache.stop();
    if (success) {
      BackgroundExecutor.getInstance().execute(ExportCompressListener.this::saveAndNotify);
    } else {
      BackgroundExecutor.getInstance()
          .execute(ExportCompressListener::deleteTempVideo);
      owner.activity.dismissProgress();
      ToastUtils.show(R.string.error_correct_video);
      owner.activity.finish();
    }
  }

  /**
   * Runs on BackgroundExecutor, so the copy and delete stay off the UI thread. openMakeupPage is
   * posted only after both return.
   */
  private void saveAndNotify() {
    String outputPath = StorageConfig.trimmedTempPath;
    MediaUtils.copyFile(outputPath, StorageConfig.trimmedVideoPath);
    FileUtil.deleteFile(outputPath);
    owner.activity.runOnUiThread(this::openMakeupPage);
  }

  private void openMakeupPage() {
    owner.activity.progressHelper.setProgress(100);
    owner.activity.dismissProgress();
    TrackingManager.getInstance()
        .logEventDetails(
            owner.activity.getString(R.string.S_Clk),
            owner.activity.getString(R.string.preview_trimed_video),
            owner.activity.getDurationBucket());
    ActivityTracker.getInstance().finishActivityOfClass(
        VideoMakeupActivity.class.getName());
    // resultBundle starts as the intent extras and may be null; the makeup page receives it with
    // videoPath added.
    if (owner.activity.resultBundle == null) {
      owner.activity.resultBundle = new Bundle();
    }
    owner.activity.resultBundle.putString("videoPath", StorageConfig.trimmedVideoPath);
    DeepLinkRouter.openVideoMakeup(owner.activity,
        owner.activity.resultBundle, false, true);
    owner.activity.finish();
  }

  private static void deleteTempVideo() {
    FileUtil.deleteFile(StorageConfig.trimmedTempPath);
  }
}
