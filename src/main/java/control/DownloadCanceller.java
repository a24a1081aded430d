/*
 * Process-wide map from mission tag to the urls it downloads; cancel removes a tag's whole set and
 * cancels each url through DownloadDispatcher.
 */
package control;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import dispatch.DownloadDispatcher;

/**
 * Knows which urls each mission tag downloads, so a mission can stop all of them.
 */
public class DownloadCanceller {
    private static final DownloadCanceller INSTANCE = new DownloadCanceller();
    private final ConcurrentHashMap<String, Set<String>> urlsByTag = new ConcurrentHashMap<>();

    public static DownloadCanceller getInstance() {
        return INSTANCE;
    }

    public void register(String tag, String url) {
        // A concurrent key set lets threads register under one tag safely; a repeated url is kept
        // once.
        urlsByTag.computeIfAbsent(tag, key -> ConcurrentHashMap.newKeySet()).add(url);
    }

    public void cancel(String tag) {
        // Skips a null tag, which ConcurrentHashMap.remove would reject.
        Set<String> urls = tag == null ? null : urlsByTag.remove(tag);
        if (urls != null) {
            for (String url : urls) {
                DownloadDispatcher.getInstance().cancel(url);
            }
        }
    }
}
