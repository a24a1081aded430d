/*
 * Process-wide holder that creates its config provider and its StorageUtils helper on first use
 * and then reuses them, so every MakeupResources path is built from one AppConfigProvider reached
 * through getInstance().getConfig().
 */
package app.template;

import app.api.StorageUtils;

import com.jalsario.video.app.VideoApplication;

public class MakeupConfig {
    private MakeupConfigProvider config;
    private static MakeupConfig instance = null;
    private StorageUtils localizer;

    private MakeupConfig() {

    }

    public static MakeupConfig getInstance() {
        if (instance == null) {
            synchronized (MakeupConfig.class) {
                if (instance == null) {
                    instance = new MakeupConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Creates the StorageUtils helper with the application context on the first call and reuses
     * it, returning whatever buildFilePath gives for origin.
     */
    public String translate(String origin) {
        if (localizer == null) {
            localizer = new StorageUtils(VideoApplication.getInstance());
        }
        return localizer.buildFilePath(origin);
    }

    public MakeupConfigProvider getConfig() {
        if (config == null) {
            config = new AppConfigProvider();
        }
        return config;
    }
}
