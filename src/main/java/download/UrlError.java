package download;

import model.DownloadError;

/**
 * Pairs a URL with its error. The constructor sets both fields as passed.
 */
public class UrlError {

    public String url = "";
    public DownloadError error;

    /** No url yet ("") and no error. */
    public UrlError() {
    }

    public UrlError(String url, DownloadError error) {
        this.url = url;
        this.error = error;
    }

}
