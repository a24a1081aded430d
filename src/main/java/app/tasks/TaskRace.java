package app.tasks;

import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Helper class for running two tasks and returning the first one to complete successfully. If the
 * first task to complete is a failure, the failure is reported and the second task is ignored.
 */
public final class TaskRace {

  /**
   * Runs continuations on the thread that completed the input task, with no thread hop.
   */
  private static final Executor directExecutor = runnable -> { runnable.run(); };

  private static Task completeRace(TaskCompletionSource completion, AtomicBoolean done,
                                   CancellationTokenSource cancellationTokenSource,
                                   Task finished) throws Exception {
    if (finished.isSuccessful()) {
      // trySetResult and trySetException do nothing once the task is complete, so only the first
      // task to finish decides the outcome.
      completion.trySetResult(finished.getResult());
    } else if (finished.getException() != null) {
      completion.trySetException(finished.getException());
    } else if (done.getAndSet(true)) {
      // both tasks were canceled, so cancel the returned task as well
      cancellationTokenSource.cancel();
    }
    // The continuation's own result is never used.
    return Tasks.forResult(null);
  }

  /**
   * Run the given tasks in parallel and return a task which is complete with the first successful
   * task to complete. If the first task to complete is a failure, that failure is reported and all
   * other tasks are ignored.
   *
   * @param task1 input for the race
   * @param task2 input for the race
   * @param <T>   the result type of both tasks
   * @return the result from the first task to complete
   */
  public static <T> Task<T> race(Task<T> task1, Task<T> task2) {
    CancellationTokenSource cancellationTokenSource = new CancellationTokenSource();
    // cancelling this token source cancels the returned task
    TaskCompletionSource<T> completion = new TaskCompletionSource<>(cancellationTokenSource.getToken());
    AtomicBoolean done = new AtomicBoolean(false);
    Continuation commonContinuation =
            finished ->
                    completeRace(completion, done, cancellationTokenSource, finished);

    task1.continueWithTask(directExecutor, commonContinuation);
    task2.continueWithTask(directExecutor, commonContinuation);

    return completion.getTask();
  }

}
