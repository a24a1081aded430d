package listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores clicks coming within {@link #MIN_INTERVAL_MS} of the last accepted one,
 * so a double tap does not run an action twice.
 */
public abstract class DebouncedClickListener implements View.OnClickListener {
    public static final long MIN_INTERVAL_MS = 500;

    private long lastClickTime;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        onDebouncedClick(v);
    }

    public abstract void onDebouncedClick(View v);
}
