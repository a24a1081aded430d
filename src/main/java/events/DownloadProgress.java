package events;

import java.util.UUID;

/**
 * Posted on the EventBus while a download mission runs: the mission's uuid and tag (key) and its
 * weighted progress 0..99.
 */
public class DownloadProgress {
    public final UUID uuid;
    public final String key;
    public final int progress;

    public DownloadProgress(UUID uuid, String key, int progress) {
        this.uuid = uuid;
        this.key = key;
        this.progress = progress;
    }
}
