/*
 * Common base for activities. On creation it fixes the font scale at 1 and forces day mode. It
 * reads launch extras from the starting intent, and again from every new intent. It also offers
 * permission helpers whose required set depends on the Android API level.
 */
package app.insets;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public abstract class BaseActivity extends EdgeToEdgeActivity implements View.OnClickListener{
    /**
     * Set to this in onCreate, so it is null before that.
     */
    protected Context activity;
    /**
     * Passed to requestPermissions, so the code handling permission results must expect the same
     * value.
     */
    protected int requestCode = 100;
    public boolean pendingRequest;
    public int fromWhere;
    protected boolean parseLink;
    public String eventName;

    protected boolean permissionChecked;

    String[] permissions;

    /**
     * Changes the current Resources configuration and display metrics in place. Setting
     * scaledDensity to density times 1 makes sp sizes equal dp, so the system font size has no
     * effect. setDefaultNightMode is process-wide, not limited to this activity.
     */
    private void resetFontScale() {
        Resources resource = this.getResources();
        Configuration config = resource.getConfiguration();

        //设置字体缩放而达到设置固定字体大小
        if (1.f != config.fontScale) {
            DisplayMetrics displayMetrics = resource.getDisplayMetrics();
            config.fontScale = 1.f;
            displayMetrics.scaledDensity = displayMetrics.density * config.fontScale;
        }
        //设置白天模式达到固定颜色模式
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    /**
     * 检查权限
     */
    protected void requestPermissionsIfNeeded() {
        // If any permission is missing, the whole set is requested, not just the missing ones.
        if (!hasRequiredPermissions()) {
            ActivityCompat.requestPermissions(this, getPermissions(), requestCode);
        }
    }

    protected boolean hasRequiredPermissions() {
        return hasPermissions(getPermissions());
    }

    protected boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * An empty array counts as all granted.
     */
    protected boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (!hasPermission(permission)){
                return false;
            }
        }
        return true;
    }

    public void setPermissionChecked(boolean permissionChecked) {
        this.permissionChecked = permissionChecked;
    }

    public boolean isPermissionChecked() {
        return permissionChecked;
    }

    /**
     * Cached after the first call. API 33 and up needs only notification permission; older
     * versions need external storage read and write.
     */
    protected String[] getPermissions() {
        if (permissions == null) {

            if (Build.VERSION.SDK_INT >= 33) {
                permissions = new String[]{Manifest.permission.POST_NOTIFICATIONS};
            } else {
                permissions = new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE};
            }
        }
        return permissions;
    }

    /**
     * Missing extras leave -1, false and null.
     */
    protected void readIntentExtras(Intent intent) {
        fromWhere = intent.getIntExtra("from_where", -1);
        parseLink = intent.getBooleanExtra("parse_link", false);
        eventName = intent.getStringExtra("eventName");
    }

    /**
     * Empty by default, so subclasses override it to handle clicks.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        resetFontScale();
        readIntentExtras(getIntent());
    }

    @Override
    protected void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);

        // super.onNewIntent does not replace getIntent(), so the extras are read from the new
        // intent passed in.
        readIntentExtras(intent);
    }
}
