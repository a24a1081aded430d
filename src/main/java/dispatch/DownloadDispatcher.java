/*
 * A single shared dispatcher keeps one DownloadTask per url in a concurrent map, runs each task on
 * a cached pool, and takes the chunk work those tasks hand to submit. The map entry is what blocks
 * a second enqueue of the same url. That entry is dropped when the task completes, when it fails,
 * or when the caller cancels the url, and after that the url can be enqueued again.
 */
package dispatch;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import callback.DownloadListener;
import download.ChunkTask;
import download.DownloadTask;
import download.TaskUrl;
import download.UrlError;
import download.UrlProgress;
import info.TaskInfo;
import model.DownloadConfig;
import model.DownloadError;
import model.DownloadProgress;

/**
 * Runs the download engine: each enqueued url gets a DownloadTask, whose chunk threads run on a
 * pool ordered by task priority. Results go out on the EventBus as TaskUrl (complete), UrlError
 * and UrlProgress, which download missions subscribe to.
 */
public class DownloadDispatcher {
    private static final DownloadDispatcher INSTANCE = new DownloadDispatcher();

    private final ExecutorService taskExecutor = Executors.newCachedThreadPool();
    /**
     * There are three core threads and the queue is unbounded, so at most three chunks run at once
     * and the rest wait. A PriorityBlockingQueue orders the waiting chunks by their natural
     * ordering, so every ChunkTask handed to execute must be Comparable.
     */
    private final ThreadPoolExecutor chunkExecutor = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS,
            new PriorityBlockingQueue<>());
    private final ConcurrentHashMap<String, DownloadTask> tasks = new ConcurrentHashMap<>();

    public static DownloadDispatcher getInstance() {
        return INSTANCE;
    }

    /**
     * Starts downloading url to savePath/fileName unless that url is already running.
     */
    public void enqueue(String url, String fileName, String savePath, int threadCount, int bufferSize) {
        // The task is built before the map is checked; if the url is already running, it is simply
        // discarded.
        DownloadTask task = new DownloadTask(new TaskInfo(url, savePath, fileName), new DownloadConfig(threadCount, bufferSize));
        // putIfAbsent is atomic, so two concurrent enqueues of one url start only one task.
        if (tasks.putIfAbsent(url, task) != null) {
            return;
        }
        task.getState();
        // The listener is set before execute, so the task's first callbacks already reach the
        // bridge.
        task.setListener(new EventBusBridge());
        taskExecutor.execute(task);
    }

    public void submit(ChunkTask task) {
        chunkExecutor.execute(task);
    }

    public void cancel(ChunkTask task) {
        task.cancel();
        // remove only takes a chunk that is still queued; a running chunk stops through its own
        // cancel flag.
        chunkExecutor.remove(task);
    }

    /** Stops the chunks of the url's download. */
    public void cancel(String url) {
        // Removing the entry first lets the url be enqueued again while the old chunks wind down.
        DownloadTask task = tasks.remove(url);
        if (task != null) {
            task.stopChunks();
        }
    }

    /**
     * Only progress, completion and errors are posted; the other callbacks are ignored.
     */
    private class EventBusBridge implements DownloadListener {
        @Override
        public void onPrepare(String url) {
        }

        @Override
        public void onInit(String url) {
        }

        @Override
        public void onStart(String url) {
        }

        @Override
        public void onProgress(String url, DownloadProgress progress) {
            EventBus.getDefault().post(new UrlProgress(url, progress));
        }

        @Override
        public void onBlocked(String url) {
        }

        @Override
        public void onComplete(String url) {
            // Dropping the entry before posting lets a subscriber re-enqueue the same url at once.
            tasks.remove(url);
            EventBus.getDefault().post(new TaskUrl(url));
        }

        @Override
        public void onError(String url, DownloadError error) {
            tasks.remove(url);
            EventBus.getDefault().post(new UrlError(url, error));
        }
    }
}
