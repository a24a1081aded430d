/*
 * Reports free space in megabytes, dividing bytes by 1,000,000, for the primary external storage
 * or for any path. Unmounted storage and StatFs failures yield 0 instead of an exception.
 */
package util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtils {
    public static long externalAvailableMb() {
        // Any state other than mounted, read-only included, reports 0.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0L;
        }
        final File externalDir = Environment.getExternalStorageDirectory();
        return availableMb(externalDir.toString());
    }

    // Free space of the given path in decimal megabytes, 0 on failure.
    public static long availableMb(final String path) {
        try {
            final StatFs statFs = new StatFs(path);
            return statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong() / 1000000L;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
