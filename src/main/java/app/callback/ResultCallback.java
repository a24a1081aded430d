package app.callback;

/**
 * Receives the result of an asynchronous step: callback.ResultCallback under the name some
 * callers import.
 */
@FunctionalInterface
public interface ResultCallback<T> extends callback.ResultCallback<T> {
}
