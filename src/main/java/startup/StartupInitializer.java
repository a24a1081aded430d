/*
 * Runs app-wide setup once per instance: initialize rejects a null context, returns early if the
 * flag is already set, then sets it and calls each module initializer in a fixed order, from
 * logging and tracking through resources, images, config and crash handling to ads and networking.
 * Because the flag is set before the calls, a module that throws leaves the instance marked
 * initialized and a later call does not retry. The ad step casts the context to Application.
 */
package startup;

import modules.LogInitializer;
import modules.NetworkInitializer;
import modules.TrackerInitializer;

import support.ConfigInitializer;
import support.ImageInitializer;
import support.ResourceInitializer;

import android.app.Application;
import android.content.Context;

import androidx.core.util.Preconditions;

import app.common.AdInitializer;
import app.core.CrashHandler;

public class StartupInitializer
{
    private boolean initialized;
    
    private void checkContext(final Context context) {
        Preconditions.checkNotNull(context, "Application Context cannot be null");
    }
    
    void initialize(final Context context) {
        this.checkContext(context);
        if (this.isInitialized()) {
            return;
        }
        this.setInitialized(true);
        LogInitializer.getInstance().initialize(context);
        TrackerInitializer.getInstance().initialize(context);
        ResourceInitializer.initialize(context);
        ImageInitializer.initialize(context);
        ConfigInitializer.initialize(context);
        CrashHandler.getInstance().init(context);
        AdInitializer.init((Application) context);
        NetworkInitializer.getInstance().initialize(context);
    }
    
    boolean isInitialized() {
        return this.initialized;
    }
    
    void setInitialized(final boolean initialized) {
        this.initialized = initialized;
    }
}
