/*
 * Finishes a trim once the trimmer has written its output: it receives per-frame and completion
 * callbacks from the SeekFrameCache that TrimProgressListener runs over the trimmed file, and
 * moves each one onto the UI thread. Frame callbacks fill the top slice of the progress bar, above
 * the 100 - progressSpan mark reached by the trimming pass. On success, a background thread copies
 * the temp file to StorageConfig.trimmedVideoPath and deletes the temp file. The UI thread then
 * logs analytics, closes any open VideoMakeupActivity and routes to a new one with the trimmed
 * path. On failure, the temp file is deleted, a toast is shown and the trim screen closes.
 */
package com.jalsario.video.activity;

import android.os.Bundle;

import app.analytics.TrackingManager;
import app.config.StorageConfig;
import app.core.ActivityTracker;
import app.feature.MediaUtils;
import app.home.DeepLinkRouter;
import app.callavel.SeekFrameCache;
import executor.BackgroundExecutor;

import com.SelneTix.tools.FileUtil;
import com.hjq.toast.ToastUtils;
import com.jalsario.video.R;
import com.jalsario.video.feature.makeup.visual.VideoMakeupActivity;

class TrimExportCallback implements SeekFrameCache.ProgressListener {

    final TrimProgressListener listener;
    final SeekFrameCache cache;
    /**
     * Share of the 0-100 bar this pass may fill, at most 11; the bar starts from 100 minus this
     * value.
     */
    final int progressSpan;

    TrimExportCallback(TrimProgressListener listener, SeekFrameCache cache, int progressSpan) {
        this.listener = listener;
        this.cache = cache;
        this.progressSpan = progressSpan;
    }

    @Override
    public void onFrameCached(int index, long pos, int frameCount) {
        listener.activity.runOnUiThread(() -> updateExportProgress(index, frameCount, progressSpan));
    }

    @Override
    public void onCacheFinished(boolean success) {
        listener.activity.runOnUiThread(() -> onExportDone(cache, success));
    }

    private void onExportDone(SeekFrameCache cache, boolean success) {
        // The cache is stopped in both outcomes, before any file work or navigation starts.
        cache.stop();
        if (success) {
            BackgroundExecutor.getInstance().execute(this::saveAndFinish);
        } else {
            BackgroundExecutor.getInstance().execute(TrimExportCallback::deleteTempFile);
            listener.activity.dismissProgress();
            ToastUtils.show(R.string.video_trim_list_failed);
            listener.activity.finish();
        }
    }

    private void saveAndFinish() {
        String tempPath = StorageConfig.trimmedTempPath;
        // Runs on the executor thread: the copy runs first, then the delete, and the UI hop comes
        // last, so the makeup screen is opened after these file steps.
        MediaUtils.copyFile(tempPath, StorageConfig.trimmedVideoPath);
        FileUtil.deleteFile(tempPath);

        listener.activity.runOnUiThread(this::finishToMakeup);
    }

    private static void deleteTempFile() {
        FileUtil.deleteFile(StorageConfig.trimmedTempPath);
    }

    private void updateExportProgress(int index, int frameCount, int progressSpan) {
        // With a span of 11 and index 30 of 60: 5.5 truncates to 5, giving 89 + 5 = 94. A
        // frameCount of 0 gives Infinity, which is capped to the span, or NaN, which becomes
        // 0.
        double progressTemp = index * 1.0d / frameCount * progressSpan;
        int progress = (int) progressTemp;
        if (progress >= progressSpan) progress = progressSpan;
        progress = (100 - progressSpan) + progress;
        if (progress >= 100) progress = 99;
        listener.activity.progressHelper.setProgress(progress);
    }

    private void finishToMakeup() {
        listener.activity.progressHelper.setProgress(100);
        listener.activity.dismissProgress();
        TrackingManager.getInstance().logEventWithParams(listener.activity.getString(R.string.ev_trim_video), listener.activity.getString(R.string.val_trim_done), listener.activity.durationLabel());
        // An already open VideoMakeupActivity is finished before the new one is routed to.
        ActivityTracker.getInstance().finishActivityOfClass(VideoMakeupActivity.class.getName());
        // extras is null when the trim screen was started without intent extras; a fresh Bundle
        // then carries only videoPath.
        if (listener.activity.extras == null) {
            listener.activity.extras = new Bundle();
        }
        listener.activity.extras.putString("videoPath", StorageConfig.trimmedVideoPath);
        DeepLinkRouter.openVideoMakeup(listener.activity, listener.activity.extras, false, true);
        listener.activity.finish();
    }
}
