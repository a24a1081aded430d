/*
 * Runs BaseJsonTask jobs one at a time in the order they were enqueued. enqueue makes the queue
 * the job's listener and starts the job if nothing is running, and each finish callback clears
 * currentTask and starts the next job. The fields are unsynchronized, so enqueue belongs on the
 * main thread, where AsyncTask delivers onTaskFinished.
 */
package net.calsato;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskQueue implements BaseJsonTask.TaskListener {
    private final ArrayDeque<BaseJsonTask> pendingTasks = new ArrayDeque<>();
    private BaseJsonTask currentTask = null;
    private final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
    /**
     * Has a single worker thread, but ordering comes from currentTask, which allows only one job
     * to be handed over at a time.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, queue);

    private void runNext() {
        currentTask = pendingTasks.poll();
        if (currentTask != null) {
            currentTask.runOn(executor);
        }
    }

    @Override
    public void onTaskFinished(BaseJsonTask task) {
        currentTask = null;
        runNext();
    }

    public void enqueue(BaseJsonTask task) {
        task.setListener(this);
        pendingTasks.add(task);
        // When a job is already running, this one waits in pendingTasks until onTaskFinished polls
        // it.
        if (currentTask == null) {
            runNext();
        }
    }
}
