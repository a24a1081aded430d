/*
 * Caches display metrics in static fields, filled once by init. getShortSide and getLongSide
 * return the cached values, while getScreenWidth and getScreenHeight query the display fresh on
 * every call. Before a successful init, the sides read -1 and the density fields keep their
 * defaults.
 */
package com.SelneTix.tools;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class ScreenUtil {

    /**
     * -1 marks "not initialised"; init tests screenShort to decide whether it has already run.
     */
    private static int screenShort = -1, screenLong = -1;
    private static float scaledDensity = 1.0f;
    private static float densityDpi = 240f;
    private static int realHeight = -1;
    private static float density = -1.0f;

    public static void init(Context context) {
        // Only the first call with a non-null context measures, and later calls keep those values.
        // Short and long sides do not depend on orientation, so rotation does not make them wrong.
        if (screenShort != -1) {
            return;
        }
        // A null context leaves everything unset, so a later call can still initialise.
        if (context == null) {
            return;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // A 1080x2340 display gives short 1080 and long 2340 whether it is held upright or
        // sideways.
        screenShort = Math.min(dm.widthPixels, dm.heightPixels);
        screenLong = Math.max(dm.widthPixels, dm.heightPixels);
        scaledDensity = dm.scaledDensity;
        densityDpi = dm.densityDpi;
        realHeight = getRealHeight(context);
        // ps:density：1 代表 160dpi，那么 1dp 就等于 1px
        density = dm.density;
    }

    public static int getShortSide() {
        return screenShort;
    }

    public static int getLongSide() {
        return screenLong;
    }

    /**
     * Width of the display in pixels; real includes the system decorations (navigation bar).
     */
    public static int getScreenWidth(Context context, boolean real) {
        return getMetrics(context, real).widthPixels;
    }

    public static int getScreenHeight(Context context, boolean real) {
        return getMetrics(context, real).heightPixels;
    }

    /**
     * getRealMetrics counts the full display, including system bars, while getMetrics gives only
     * the area available to the app.
     */
    private static DisplayMetrics getMetrics(Context context, boolean real) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        if (real) {
            display.getRealMetrics(dm);
        } else {
            display.getMetrics(dm);
        }
        return dm;
    }

    /**
     * Any failure in the reflective call is caught and gives 0 rather than an exception.
     */
    private static int getRealHeight(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        int realHeight;
        try {
            // 反射调用 getRealMetrics 获取包含导航栏的真实高度
            Class c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            realHeight = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
            realHeight = 0;
        }
        return realHeight;
    }

}
