package info;

/**
 * What one download fetches: the url, the target folder (path) and file name, and the length the
 * server reported.
 */
public class TaskInfo {
    private final String url;
    private final String path;
    private final String fileName;
    private long length;

    public TaskInfo(String url, String path, String fileName) {
        this.url = url;
        this.path = path;
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public String getFileName() {
        return fileName;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }
}
