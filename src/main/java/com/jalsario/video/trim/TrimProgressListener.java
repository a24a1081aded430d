/*
 * Watches the MediaMuxerWrapper trim that startTrimProcess writes into trimmedTempPath. Progress
 * fills the bar up to 89. A clean finish with the file present hands the file to SeekFrameCache
 * with a TrimCompressListener for the final points. onError switches to the VideoTrimmer path: it
 * sets trimCancelled, releases trimTask and calls exportClip. While that flag is set, onFinished
 * skips its error cleanup.
 */
package com.jalsario.video.trim;

import app.config.StorageConfig;
import app.callavel.SeekFrameCache;
import app.video.playback.MediaSource;

import com.SelneTix.tools.FileUtil;
import com.hjq.toast.ToastUtils;
import com.jalsario.video.R;

import executor.BackgroundExecutor;

import java.io.File;

import video.transcode.MediaMuxerWrapper;

final class TrimProgressListener implements MediaMuxerWrapper.ProgressListener {
  final TrimVideoNewActivity activity;

  TrimProgressListener(TrimVideoNewActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onError(int what) {
    activity.trimCancelled = true;
    activity.runOnUiThread(this::retryExport);
  }

  private void retryExport() {
    activity.trimTask.release();
    activity.exportClip();
  }

  @Override
  public void onProgress(int progress) {
    activity.runOnUiThread(() -> updateProgress(progress));
  }

  @Override
  public void onFinished(boolean withError) {
    if (!withError) {
      activity.runOnUiThread(this::processClip);
    } else if (!activity.trimCancelled) {
      BackgroundExecutor.getInstance()
          .execute(TrimProgressListener::deleteTempClip);
      activity.runOnUiThread(this::dismissProgressAfterSave);
    }
  }

  private void updateProgress(int progress) {
    if (progress >= 89) {
      activity.progressHelper.setProgress(89);
    } else {
      activity.progressHelper.setProgress(progress);
    }
  }

  private static void deleteTempClip() {
    FileUtil.deleteFile(StorageConfig.trimmedTempPath);
  }

  private void dismissProgressAfterSave() {
    activity.dismissProgress();
  }


  private void processClip() {
    String outputPath = StorageConfig.trimmedTempPath;
    File videoPath = new File(outputPath);
    if (videoPath.exists()) {
      // This is the same hand-off as in ExportListener. Below 89 the bar jumps to 89 and left is
      // capped at 11; e.g. progress 70 gives left 30, which is cut to 11.
      int left = 100 - activity.progressHelper.progress;
      if (left > 11) {
        activity.progressHelper.setProgress(89);
        left = 11;
      }
      SeekFrameCache seekCache = new SeekFrameCache(activity);
      seekCache.progressListener = new TrimCompressListener(this, seekCache, left);
      seekCache.start(new MediaSource(outputPath, 2));
    } else {
      BackgroundExecutor.getInstance()
          .execute(TrimProgressListener::deleteTempVideo);
      activity.dismissProgress();
      ToastUtils.show(R.string.error_correct_video);
      activity.finish();
    }
  }

  private static void deleteTempVideo() {
    FileUtil.deleteFile(StorageConfig.trimmedTempPath);
  }
}
