package model;

/**
 * Base of the app's stores; {@link DefaultStore} is the one with nothing of its own.
 */
public abstract class BaseStore {
}
