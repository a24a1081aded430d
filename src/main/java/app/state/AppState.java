package app.state;

/**
 * State of the running app, kept by {@link StateHolder}.
 */
public abstract class AppState {
}
