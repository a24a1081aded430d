package uiconfig;

/**
 * Told by a content assistant when the files of one item have been downloaded.
 */
public interface BaseListFragment<T> {
    void onItemReady(T item);
}
