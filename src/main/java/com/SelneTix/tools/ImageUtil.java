package com.SelneTix.tools;

import android.graphics.Bitmap;

public class ImageUtil {

    /**
     * Writes the bitmap to path (PNG for ".png", else JPEG); false on failure.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        return FileUtil.saveBitmap(path, bitmap);
    }
}
