/*
 * Abstract base whose run method does nothing unless a subclass overrides it.
 */
package app.base;

public abstract class BaseListFragment {

    public void run() {}
}
