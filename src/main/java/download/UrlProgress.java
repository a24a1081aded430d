/*
 * Pairs a URL with its DownloadProgress in public fields.
 */
package download;

import model.DownloadProgress;

public class UrlProgress {

    public String url = "";
    public DownloadProgress progress;

    public UrlProgress(String url, DownloadProgress progress) {
        this.url = url;
        this.progress = progress;
    }

}
