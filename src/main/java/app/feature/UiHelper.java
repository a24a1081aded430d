/*
 * Stateless static helpers for recycler views, windows, permissions, native loading, map
 * comparison and dialogs. Each method acts only on what it is given, except showMessageDialog,
 * whose OK button routes through onDialogClick to the caller's listener.
 */
package app.feature;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.jalsario.video.R;
import com.jalsario.video.widget.recyclerView.SmoothRecyclerView;
import decoration.SpacingItemDecoration;

import java.util.Map;

public class UiHelper {

    public static void setupRecyclerView(SmoothRecyclerView recyclerView) {
        // Uses the filter_item_margin dimension as the spacing, with spacing at both the start and
        // the end turned on.
        int spacing = recyclerView.getContext().getResources().getDimensionPixelSize(R.dimen.filter_item_margin);
        configureRecyclerView(recyclerView, true, true, spacing);
    }

    public static void configureRecyclerView(SmoothRecyclerView recyclerView, boolean includeTopItems, boolean includeBottomItems, int spacing) {
        // Turns off the item animator, focus and clipping, so item content may draw into the
        // padding and beyond the list's bounds.
        recyclerView.setItemAnimator(null);
        recyclerView.setFocusable(false);
        recyclerView.setClipChildren(false);
        recyclerView.setClipToPadding(false);

        // One spacing value feeds the decoration's first argument and its start and end spacing,
        // which are each switched by their flag.
        SpacingItemDecoration spacingItemDecoration = new SpacingItemDecoration(spacing, 0, 0, 0);
        spacingItemDecoration.setStartSpacing(includeTopItems, spacing);
        spacingItemDecoration.setEndSpacing(includeBottomItems, spacing);

        recyclerView.addItemDecoration(spacingItemDecoration);
    }

    public static boolean hasNotificationPermission(Context context) {
        // Before Android 13 there is no runtime notification permission, so those versions always
        // report true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    public static void setKeepScreenOn(Activity activity, boolean keepOn) {
        if(keepOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private static void onDialogClick(View.OnClickListener clickListener, DialogInterface dialog, int which) {
        if(clickListener != null) {
            // The listener is called with a null view, and dialog and which are ignored, so
            // listeners must not rely on the view argument.
            clickListener.onClick(null);
        }
    }

    public static void loadNativeLibrary(String libraryName) {
        try {
            // Any load failure is printed and swallowed; the caller gets no signal that it failed.
            System.loadLibrary(libraryName);
        }
        catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static boolean mapsEqual(Map<String, Integer> map1, Map<String, Integer> map2) {
        // Two nulls are equal, and a single null is not. After the size check, finding every map1
        // key in map2 with the same int value means the key sets match too. For example, {a=1} vs
        // {a=1} is true and {a=1} vs {b=1} is false.
        if(map1 == null || map2 == null) {
            return map1 == map2;
        }

        if(map1.size() != map2.size()) {
            return false;
        }

        for(Map.Entry<String, Integer> entry : map1.entrySet()) {
            String key = entry.getKey();
            int value = entry.getValue();

            if(!map2.containsKey(key) || value != map2.get(key)) {
                return false;
            }
        }
        return true;
    }

    public static void showMessageDialog(Context context, int messageResId, View.OnClickListener clickListener) {
        // Cancel has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setMessage(messageResId)
                .setPositiveButton(R.string.ok, (dialog, which) -> onDialogClick(clickListener, dialog, which))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

}
