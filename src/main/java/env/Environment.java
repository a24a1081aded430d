package env;

import android.content.Context;

import com.SelneTix.tools.AppInitializer;

/**
 * The application context for the download engine (stored by AppInitializer.init).
 */
public class Environment {
    public static Context getContext() {
        return AppInitializer.application;
    }
}
