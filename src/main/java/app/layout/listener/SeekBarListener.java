package app.layout.listener;

/**
 * Told by a seek bar of its value: the hint text for a value, each value change (the bar's id, the
 * value and the thumb's x and y) and its tracking status (0 at the start, 2 while moving, 1 at the
 * end).
 */
public interface SeekBarListener {

    String valueAt(int index);

    void onProgressChanged(int id, int value, int x, int y);

    void onTrackingChanged(int id, int status);
}
