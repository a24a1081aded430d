/*
 * Holds storage-permission handling, settings shortcuts and a hashing helper. On Android 12 and
 * later the storage request is skipped. Below that, a granted permission runs the callback at
 * once; otherwise a PermissionFragment asks for it. A refusal the system will not explain again
 * leads to a dialog whose positive button opens the app's settings page.
 */
package app.ai.network

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.arcsoft.perfect365.common.PermissionFragment
import com.jalsario.video.R
import okio.ByteString.Companion.encodeUtf8
import app.core.ActivityTracker
import ui.buildDialog

fun requestStoragePermission(context: Context, fragmentManager: FragmentManager, onGranted: () -> Unit) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        onGranted()
        return
    }

    val permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
    if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
        onGranted()
    } else {
        PermissionFragment().apply { permissions = arrayOf(permission) }
            .setOnDenied { deniedPermissions ->
                handleStorageDenial(deniedPermissions)
            }
            .setOnGranted { onGranted() }
            .request(fragmentManager)
    }
}

private fun handleStorageDenial(deniedPermissions: List<String>) {
    // Without a foreground activity there is nothing to host the dialog, so the denial is ignored.
    val fgActivity = ActivityTracker.getInstance().currentActivity ?: return

    // Only the first denied permission is checked. When no rationale would be shown, as after a
    // permanent refusal, the user can grant it only from settings, so the dialog is offered
    // without closing the activity.
    if (!ActivityCompat.shouldShowRequestPermissionRationale(fgActivity, deniedPermissions[0])) {
        fgActivity.createPermissionDialog(false)
    }
}

fun encodeHash(input: String): String {
    // Takes the MD5 of the UTF-8 input as a lowercase hex string, then Base64-encodes that hex
    // text rather than the raw digest bytes.
    return input.encodeUtf8().md5().hex().encodeUtf8().base64()
}

fun Context.openAppSettings() {
    val intent = Intent(
        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
        Uri.parse("package:$packageName")
    )
    startActivity(intent)
}

fun Activity.openNotificationSettings() {
    val intent = Intent()
    val appPkgName = packageName

    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
    intent.putExtra("android.provider.extra.APP_PACKAGE", appPkgName)
    intent.putExtra("android.provider.extra.CHANNEL_ID", applicationInfo.uid)
    intent.putExtra("app_uid", applicationInfo.uid)

    // If no screen handles the notification settings action, it falls back to the app details
    // page.
    try {
        startActivity(intent)
    } catch (e: Exception) {
        val fallbackIntent = Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", appPkgName, null)
        )
        startActivity(fallbackIntent)
    }
}

fun Activity.createPermissionDialog(
    isExitAfterDismiss: Boolean,
    messageRes: Int = R.string.Need_permission_feature
): AlertDialog {
    return buildDialog {
        setMessageResId(messageRes)
        setCancelable(false)
        setPositiveButtonResId(R.string.Setting)
        setNegativeButtonResId(R.string.Cancel)
        setOnClickListener { dialog, which ->
            if (which == DialogInterface.BUTTON_POSITIVE) {
                openAppSettings()
            }
            // Runs after either button, so with isExitAfterDismiss the activity closes even when
            // settings are opened.
            if (isExitAfterDismiss) {
                finish()
            }
        }
    }
}
