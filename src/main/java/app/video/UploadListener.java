package app.video;

/**
 * Progress of a {@link VideoTrimmer#trim} export: begin, percent, result (code 0 and the written
 * path on success) and cancellation.
 */
public interface UploadListener {
    void onStart();

    void onProgress(int progress);

    void onComplete(int code, String path);

    void onUploadCancelled();
}
