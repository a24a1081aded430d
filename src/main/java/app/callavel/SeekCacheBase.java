/*
 * Holds a Context and a static cache directory. The directory is resolved once to a seek folder
 * under the app's external files directory and then reused by every instance. clearCacheDir
 * deletes it recursively.
 */
package app.callavel;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

abstract class SeekCacheBase {
    static String cacheDir;

    Context context;

    public SeekCacheBase(Context context) {
        this.context = context;
        resolveCacheDir(context);
    }

    public static void clearCacheDir() {
        if(!TextUtils.isEmpty(cacheDir)) {
            FileUtils.deleteRecursively(new File(cacheDir));
        }
    }

    public static String resolveCacheDir(Context context) {
        if(TextUtils.isEmpty(cacheDir)) {
            cacheDir = context.getExternalFilesDir(null).getAbsolutePath() + "/seek/";
        }

        return cacheDir;
    }

}
