package callback;

import model.DownloadError;
import model.DownloadProgress;

/**
 * Stages of one URL's download, in order: prepare, init, start, progress..., complete; or error
 * / blocked at any point.
 */
public interface DownloadListener {
    void onPrepare(String url);

    void onInit(String url);

    void onStart(String url);

    void onProgress(String url, DownloadProgress progress);

    void onBlocked(String url);

    void onComplete(String url);

    void onError(String url, DownloadError error);
}
