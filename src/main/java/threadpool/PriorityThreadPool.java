/*
 * Runs tasks on a fixed number of threads and takes waiting tasks from a priority queue. Every
 * runnable is wrapped in PriorityTask, whose compareTo orders by TaskPriority and then by a
 * process-wide sequence number, so tasks of equal priority keep submission order. Plain execute
 * calls get NORMAL.
 */
package threadpool;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A fixed-size pool whose waiting tasks run by priority, and in submission order within one
 * priority.
 */
public class PriorityThreadPool extends ThreadPoolExecutor {
    private static final AtomicLong SEQUENCE = new AtomicLong();

    public PriorityThreadPool(int threads) {
        // Core and maximum sizes are equal, so the pool never grows past threads. A task that
        // finds a free core thread starts at once and skips the queue, so priority only decides
        // order once every thread is busy.
        super(threads, threads, 30, TimeUnit.SECONDS, new PriorityBlockingQueue<>());
    }

    public void execute(TaskPriority priority, Runnable task) {
        execute(new PriorityTask(priority, task));
    }

    @Override
    public void execute(Runnable command) {
        super.execute(command instanceof PriorityTask ? command : new PriorityTask(TaskPriority.NORMAL, command));
    }

    private static final class PriorityTask implements Runnable, Comparable<PriorityTask> {
        private final TaskPriority priority;
        private final Runnable task;
        private final long order = SEQUENCE.getAndIncrement();

        PriorityTask(TaskPriority priority, Runnable task) {
            this.priority = priority;
            this.task = task;
        }

        @Override
        public void run() {
            task.run();
        }

        @Override
        public int compareTo(PriorityTask other) {
            int c = priority.compareTo(other.priority);
            // Enum order decides first, so HIGH beats NORMAL. Two NORMAL tasks numbered 5 and 7
            // run 5 first.
            return c != 0 ? c : Long.compare(order, other.order);
        }
    }
}
