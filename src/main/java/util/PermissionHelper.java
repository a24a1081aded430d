package util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The app's required permissions (the set app.insets.BaseActivity asks for) checked and requested
 * from places that hold only a Context.
 */
public class PermissionHelper {

    private static final int REQUEST_CODE = 100;

    private static String[] getPermissions() {
        if (Build.VERSION.SDK_INT >= 33) {
            return new String[]{Manifest.permission.POST_NOTIFICATIONS};
        }
        return new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    public static boolean isGranted(Context context) {
        for (String permission : getPermissions()) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Asks for the missing permissions; only an Activity can show the system prompt. */
    public static void request(Context context) {
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, getPermissions(), REQUEST_CODE);
        }
    }
}
