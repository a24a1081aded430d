/*
 * Relays the trimmer's UploadListener callbacks for TrimVideoActivity onto the UI thread. onStart
 * shows the progress popup at 0 and keeps the screen on, and trim progress is capped at 89 so the
 * top of the bar is left for the second pass. When the code is 0 and the output file exists,
 * handleResult starts a SeekFrameCache over the output with a TrimExportCallback, which drives the
 * rest of the bar and the move to the makeup screen. Any other result deletes the temp file, shows
 * a failure toast and closes the activity.
 */
package com.jalsario.video.activity;

import java.io.File;

import app.config.StorageConfig;
import app.callavel.SeekFrameCache;
import app.video.playback.MediaSource;
import app.video.UploadListener;
import app.feature.UiHelper;
import executor.BackgroundExecutor;

import com.SelneTix.tools.FileUtil;
import com.hjq.toast.ToastUtils;
import com.jalsario.video.R;

/**
 * Trim callbacks may arrive off the UI thread, so each one hops to it. onStart begins,
 * onProgress reports progress, onComplete delivers the result and onUploadCancelled dismisses.
 */
class TrimProgressListener implements UploadListener {

    final TrimVideoActivity activity;
    /**
     * Wall-clock time when the trim began, set on the UI thread by beginExport.
     */
    long startTime;

    TrimProgressListener(TrimVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        activity.runOnUiThread(this::beginExport);
    }

    @Override
    public void onProgress(int progress) {
        activity.runOnUiThread(() -> updateProgress(progress));
    }

    @Override
    public void onComplete(int code, String outputPath) {
        activity.runOnUiThread(() -> handleResult(code, outputPath));
    }

    @Override
    public void onUploadCancelled() {
        activity.runOnUiThread(this::returnToEditor);
    }

    private void returnToEditor() {
        activity.dismissProgress();
    }

    private static void cleanupTempFiles() {
        FileUtil.deleteFile(StorageConfig.trimmedTempPath);
    }

    private void handleResult(int code, String outputPath) {
        if (code == 0 && new File(outputPath).exists()) {
            // The remaining progress (at most 11%) is driven by the
            // second pass over the trimmed file.
            int remaining = 100 - activity.progressHelper.progress;
            int progressSpan = remaining > 11 ? 11 : remaining;
            // When more than 11 points remain, the bar jumps to 89 so the span of 11 ends exactly
            // at 100; for example, at progress 60 the remainder is 40, the span becomes 11 and the
            // bar moves to 89.
            if (progressSpan != remaining) activity.progressHelper.setProgress(89);

            SeekFrameCache cache = new SeekFrameCache(activity);
            cache.progressListener = new TrimExportCallback(this, cache, progressSpan);
            MediaSource outFile = new MediaSource(outputPath, 2);
            cache.start(outFile);
            return;
        }
        BackgroundExecutor.getInstance().execute(TrimProgressListener::cleanupTempFiles);
        activity.dismissProgress();
        ToastUtils.show(R.string.video_trim_list_failed);
        activity.finish();
    }

    private void updateProgress(int progress) {
        if (progress >= 89) {
            activity.progressHelper.setProgress(89);
        } else {
            activity.progressHelper.setProgress(progress);
        }
    }

    private void beginExport() {
        startTime = System.currentTimeMillis();
        activity.progressHelper.show();
        activity.progressHelper.setProgress(0);
        UiHelper.setKeepScreenOn(activity, true);
    }
}
