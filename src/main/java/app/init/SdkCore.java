/*
 * Runs one-time SDK setup: initialize checks the context, then calls init on each registry,
 * monitor and info helper in a fixed order, passing the same Context to each. The initialized flag
 * is set before those calls, so a repeat call returns early even if one of them threw.
 */
package app.init;

import app.core.ActivityMonitor;
import app.core.ContextRegistry;
import app.core.SessionRegistry;
import app.core.StateTracker;
import app.core.ViewMonitor;

import app.util.DeviceInfo;
import app.util.SystemInfo;

import android.content.Context;

import androidx.core.util.Preconditions;

import com.SelneTix.tools.ScreenUtil;

public class SdkCore {

    private boolean initialized;

    /**
     * Preconditions.checkNotNull throws NullPointerException with this message when context is
     * null.
     */
    private void checkContext(Context context) {
        Preconditions.checkNotNull(context, "Application Context cannot be null");
    }

    void initialize(Context context) {
        checkContext(context);
        if (isInitialized()) {
            return;
        }
        setInitialized(true);
        ContextRegistry.getInstance().init(context);
        SessionRegistry.getInstance().init(context);
        DeviceInfo.init(context);
        ScreenUtil.init(context);
        SystemInfo.init(context);
        StateTracker.getInstance().init(context);
        ActivityMonitor.getInstance().init(context);
        ViewMonitor.getInstance().init(context);
    }

    void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    boolean isInitialized() {
        return this.initialized;
    }
}
