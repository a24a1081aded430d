package arcsoft.pssg.aplmakeupprocess.cache;

import android.content.Context;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;

/**
 * Where the SDK keeps data on disk: the app's cache directory (derived files such as 3D sticker
 * resources) and its files directory (unpacked sticker templates).
 */
public final class APLDiskDataCache {

    private APLDiskDataCache() {
    }

    private static Context context() {
        APLMakeupAppProvide.APLResContentProvider provider = APLMakeupConfig.sharedInstance().resContentProvider;
        Context context = provider != null ? provider.getActivityContext() : null;
        return context != null ? context.getApplicationContext() : null;
    }

    /** The cache directory, or null without a context. */
    public static StringBuilder getCacheDirPath() {
        Context context = context();
        return (context != null && context.getCacheDir() != null)
                ? new StringBuilder(context.getCacheDir().getAbsolutePath()) : null;
    }

    /** The files directory with a trailing separator, or "" without a context. */
    public static String getFileDirPath() {
        Context context = context();
        return (context != null && context.getFilesDir() != null) ? context.getFilesDir().getAbsolutePath() + "/" : "";
    }
}
