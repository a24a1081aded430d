/*
 * Holds one process-wide priority thread pool and runs submitted tasks on it at high priority.
 */
package executor;

import threadpool.PriorityThreadPool;
import threadpool.TaskPriority;

/**
 * 以高优先级执行后台任务的单例
 */
public class BackgroundExecutor {
    private static volatile BackgroundExecutor instance;
    private PriorityThreadPool executor;

    private BackgroundExecutor() {
        // 使用 2 倍 CPU 核心数的线程池
        executor = new PriorityThreadPool(Runtime.getRuntime().availableProcessors() << 1);
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the locked second check stops two threads from each creating one.
     */
    public static BackgroundExecutor getInstance() {
        if (instance == null) {
            synchronized (BackgroundExecutor.class) {
                if (instance == null) {
                    instance = new BackgroundExecutor();
                }
            }
        }
        return instance;
    }

    /** The pool itself, for libraries that take an ExecutorService. */
    public java.util.concurrent.ExecutorService getExecutor() {
        // Tasks given straight to this pool skip the HIGH priority that execute applies.
        return executor;
    }

    public void execute(Runnable task) {
        executor.execute(TaskPriority.HIGH, task);
    }
}
