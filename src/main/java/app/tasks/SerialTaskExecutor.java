/*
 * Runs submitted work one item at a time, in submission order, on the delegate executor. Each
 * submit chains onto lastTask with continueWithTask, so a step starts only after the previous one
 * finishes, whether that one succeeded or failed. execute skips this chain entirely.
 */
package app.tasks;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * Helper class for running a sequence of tasks then that will complete in the same order as they were submitted.
 */
public class SerialTaskExecutor implements Executor {

  private final Object lock = new Object();
  private final ExecutorService delegate;
  /**
   * Starts as an already completed task, so the first submission can run at once.
   */
  private Task<?> lastTask = Tasks.forResult(null);

  SerialTaskExecutor(ExecutorService executorService) {
    this.delegate = executorService;
  }

  private static Task runAndReturn(Runnable runnable, Task task) throws Exception {
    runnable.run();
    return Tasks.forResult(null);
  }

  private static Task callAndReturn(Callable callable, Task task) throws Exception {
    return (Task) callable.call();
  }
  public ExecutorService getDelegate() {
    return delegate;
  }

  @Override
   public void execute(Runnable runnable) {
      delegate.execute(runnable);
   }

  public Task<Void> submit(Runnable runnable) {
    // Holding the lock while lastTask is read and replaced stops two concurrent submissions from
    // chaining onto the same predecessor.
    synchronized (lock) {
      lastTask = lastTask.continueWithTask(delegate, task -> runAndReturn(runnable, task));
      return (Task<Void>)lastTask;
    }
  }

  public <T> Task<T> submitCallable(Callable<Task<T>> callable) {
    synchronized (lock) {
      // continueWithTask waits for the task the callable returns, so later submissions wait for
      // that inner task to complete, not only for call to return.
      lastTask = lastTask.continueWithTask(delegate, task -> callAndReturn(callable, task));
      return (Task<T>)lastTask;
    }
  }
}
