package callback;

/**
 * Receives the result of an asynchronous step.
 */
@FunctionalInterface
public interface ResultCallback<T> {
    void accept(T result);
}
