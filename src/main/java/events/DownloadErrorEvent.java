package events;

import java.util.UUID;

import model.DownloadError;

/**
 * Posted on the EventBus when a download mission fails.
 */
public class DownloadErrorEvent {
    public final DownloadError error;
    public final UUID uuid;
    public final boolean handled;

    public DownloadErrorEvent(DownloadError error, UUID uuid, boolean handled) {
        this.error = error;
        this.uuid = uuid;
        this.handled = handled;
    }
}
