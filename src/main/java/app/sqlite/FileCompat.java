/*
 * Returns the app's no-backup files directory by forwarding to Context.getNoBackupFilesDir.
 */
package app.sqlite;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.File;

public final class FileCompat {

    @NonNull
    public static File getNoBackupDir(@NonNull Context context) {
        return context.getNoBackupFilesDir();
    }
}
