/*
 * Receives VideoTrimmer.trim callbacks for the fallback export that exportClip starts, and mirrors
 * them on the activity's progress popup. Trimmer progress fills 0 to 89. On success the output
 * file goes to SeekFrameCache with an ExportCompressListener for the remaining points. On failure
 * trimmedTempPath is removed and the activity closes. onComplete and onUploadCancelled clear
 * trimCancelled, which TrimProgressListener set when it started this retry.
 */
package com.jalsario.video.trim;

import app.feature.UiHelper;
import app.config.StorageConfig;
import app.callavel.SeekFrameCache;
import app.video.playback.MediaSource;
import app.video.UploadListener;

import com.SelneTix.tools.FileUtil;
import com.hjq.toast.ToastUtils;
import com.jalsario.video.R;

import executor.BackgroundExecutor;

import java.io.File;

final class ExportListener implements UploadListener {
    final TrimVideoNewActivity activity;

    ExportListener(TrimVideoNewActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onStart() {
      activity.runOnUiThread(this::showProgressStart);
    }

    @Override
    public void onProgress(int progress) {
      activity.runOnUiThread(() -> updateProgress(progress));
    }

    @Override
    public void onComplete(int code, String destMp4Path) {
      activity.trimCancelled = false;
      activity.runOnUiThread(() -> onCompressFinished(code, destMp4Path));
    }

    @Override
    public void onUploadCancelled() {
      activity.trimCancelled = false;
      activity.runOnUiThread(this::dismissProgressAfterExport);
    }

    private void showProgressStart() {
      activity.progressHelper.show();
      activity.progressHelper.setProgress(0);
      UiHelper.setKeepScreenOn(activity, true);
    }

    private void updateProgress(int progress) {
      if (progress >= 89) {
        activity.progressHelper.setProgress(89);
      } else {
        activity.progressHelper.setProgress(progress);
      }
    }

    private void onCompressFinished(int errorCode, String destMp4Path) {
      // Success needs both a zero code and an existing output file; if either fails, the error
      // branch runs.
      if (errorCode == 0 && new File(destMp4Path).exists()) {
        // left is the room still free on the bar. Below 89 the bar jumps to 89 and the caching
        // phase gets the last 11 points. E.g. progress 60 gives left 40, which is cut to 11.
        int left = 100 - activity.progressHelper.progress;
        if (left > 11) {
          activity.progressHelper.setProgress(89);
          left = 11;
        }
        SeekFrameCache seekCache = new SeekFrameCache(activity);
        seekCache.progressListener = new ExportCompressListener(this, seekCache, left);
        seekCache.start(new MediaSource(destMp4Path, 2));
      } else {
        BackgroundExecutor.getInstance()
            .execute(ExportListener::deleteTempVideo);
        activity.dismissProgress();
        ToastUtils.show(R.string.error_correct_video);
        activity.finish();
      }
    }

    private void dismissProgressAfterExport() {
      activity.dismissProgress();
    }

    private static void deleteTempVideo() {
      FileUtil.deleteFile(StorageConfig.trimmedTempPath);
    }
  }
