package ref;

import android.view.View;

import java.lang.ref.WeakReference;

// Wrappers para referencias fracas (utilitários)
public class ViewRef extends WeakReference<android.view.View> {
    /**
     * Holds the view weakly, so get() returns null once the view has been collected.
     */
    public ViewRef(android.view.View view) {
        super(view);
    }
}
