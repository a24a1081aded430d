package uiconfig;

/**
 * Told by a content assistant when the files of one item have been downloaded.
 */
public interface ItemReadyListener<T> {
    void onItemReady(T item);
}
