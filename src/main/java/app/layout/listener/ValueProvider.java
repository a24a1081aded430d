package app.layout.listener;

/**
 * Supplies strings by index; takes margins in pixels and a size.
 */
public interface ValueProvider {

    String valueAt(int index);

    void setMargins(int leftPx, int topPx, int rightPx, int bottomPx);

    void setSize(int width, int height);
}
