package downloader;

import java.util.HashMap;
import java.util.Map;

import download.mission.Mission;

/**
 * Keeps one download {@link Mission} per tag, so callers asking for the same tag share its state
 * (running, progress) and its completion events.
 */
public class DownloadManager {
    private static final int DEFAULT_THREADS = 2;
    private static final int DEFAULT_BUFFER = 512;
    private static final DownloadManager INSTANCE = new DownloadManager();

    private final Map<String, Mission> missions = new HashMap<>();

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    /** A new mission under the tag, replacing any earlier one. */
    public synchronized Mission createMission(String tag, int threadCount, int bufferSize) {
        Mission mission = new Mission(tag, threadCount, bufferSize);
        missions.put(tag, mission);
        return mission;
    }

    public Mission createMission(String tag) {
        return createMission(tag, DEFAULT_THREADS, DEFAULT_BUFFER);
    }

    /** The mission under the tag, created with the default settings when there is none yet. */
    public synchronized Mission getMission(String tag) {
        Mission mission = missions.get(tag);
        return mission != null ? mission : createMission(tag);
    }
}
