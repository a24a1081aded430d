/*
 * Static bridge to the native libraries "c++_shared" and "Flawless", which load when the class is
 * first initialised. initLib gives native code the AssetManager and the AppPaths root directory,
 * then initialises it and sets bIntial, while freeLib shuts it down and clears the flag. Each
 * guest wrapper picks the A or B native string by a boolean, and guestME returns the
 * printFormativeLog string.
 */
package com.jalsario.video.app;

import app.feature.UiHelper;
import app.config.AppPaths;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

public class Flawless {
    public static String TAG = Flawless.class.getSimpleName();

    /**
     * Set only by initLib and cleared only by freeLib; VideoApplication checks it to avoid
     * initialising twice.
     */
    public static boolean bIntial = false;

    static {
        UiHelper.loadNativeLibrary("c++_shared");
        UiHelper.loadNativeLibrary("Flawless");
    }

    public native static void nativeSetMaskBitmapColor(Bitmap bitmap, int which);
    private native static void nativeSetAssetManager(AssetManager assetManager, String rootPath);
    private native static void nativeInit();
    private native static void nativeDone();
    public native static String nativeSecretString();
    private native static void nativeDecryptData(byte[] input, int index);
    public native static String nativeBaseString(byte[] input);

    public native static String guestMMA();
    public native static String guestAMMA();
    public native static String guestCMMA();

    public native static String guestMMB();
    public native static String guestAMMB();
    public native static String guestCMMB();

    public native static String guestYSA();
    public native static String guestAYSA();
    public native static String guestCYSA();

    public native static String guestYSB();
    public native static String guestAYSB();
    public native static String guestCYSB();

    public native static String printFormativeLog();

    public static void initLib(AssetManager assetManager) {
        // The asset manager and root path are handed over before nativeInit, so native
        // initialisation can already use them.
        nativeSetAssetManager(assetManager, AppPaths.instance.getRootDir());

        nativeInit();
        bIntial = true;
    }

    public static void freeLib() {
        nativeDone();
        bIntial = false;
    }

    // Return the A variant when the flag is set, otherwise the B variant
    public static String guestMM(boolean bMain) {
        return bMain ? guestMMA() : guestMMB();
    }
    public static String guestAMM(boolean bMain) { return bMain ? guestAMMA() : guestAMMB(); }
    public static String guestCMM(boolean bMain) {
        return bMain ? guestCMMA() : guestCMMB();
    }

    public static String guestYS(boolean bMain) {
        return bMain ? guestYSA() : guestYSB();
    }
    public static String guestAYS(boolean bMain) { return bMain ? guestAYSA() : guestAYSB(); }
    public static String guestCYS(boolean bMain) {
        return bMain ? guestCYSA() : guestCYSB();
    }

    public static String guestME() {
        return printFormativeLog();
    }
}
