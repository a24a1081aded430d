package ui;

import android.view.View;

/**
 * Told when a view's visibility changes.
 */
public interface OnVisibilityChangedListener {
    void onVisibilityChanged(View view, int visibility);
}
