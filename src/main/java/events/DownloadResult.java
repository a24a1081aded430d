package events;

/**
 * Posted on the EventBus when a download mission ends: {@code key} is the mission's tag,
 * {@code success} tells whether every file arrived, {@code error} says why not.
 */
public class DownloadResult {

    public final String key;
    public final boolean success;
    public Object error;

    public DownloadResult(String key, boolean success) {
        this.key = key;
        this.success = success;
    }

    public DownloadResult withError(Object error) {
        this.error = error;
        return this;
    }
}
