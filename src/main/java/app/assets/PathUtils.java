package app.assets;

import android.opengl.GLES20;

/**
 * Checks on GL texture ids: 0 and -1 stand for "no texture".
 */
public class PathUtils {

    public static boolean isValidId(int textureId) {
        return textureId != 0 && textureId != -1;
    }

    /**
     * True when the id names a live texture in the current GL context.
     */
    public static boolean isTexture(int textureId) {
        return isValidId(textureId) && GLES20.glIsTexture(textureId);
    }

    public static boolean isValidTexture(int textureId) {
        return isTexture(textureId);
    }
}
