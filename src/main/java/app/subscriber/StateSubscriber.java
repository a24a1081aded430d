package app.subscriber;

/**
 * A holder of shared state that other parts of the app subscribe to.
 */
public interface StateSubscriber {
}
