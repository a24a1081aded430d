package app.callback;

/**
 * Receives the result of an asynchronous step.
 */
public interface ResultCallback<T> {
    void accept(T result);
}
