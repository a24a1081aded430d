package task;

/**
 * A unit of work run when one of its downloads completes.
 */
public abstract class BaseTask implements Runnable {
    @Override
    public void run() {
    }
}
