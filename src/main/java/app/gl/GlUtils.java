package app.gl;

import filter.BaseFilter;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import gl.render.GlContextHolder;

/**
 * Texture helpers for the GL thread.
 */
public class GlUtils {

    /**
     * Uploads bitmap into texture textureId, or into a new texture when textureId is -1 (the
     * holder creates it when there is one). Returns the texture id, or -1 when the bitmap is
     * unusable. With recycle, the bitmap is recycled after the upload.
     */
    public static int loadBitmapTexture(Bitmap bitmap, int textureId, boolean recycle, GlContextHolder holder) {
        if (bitmap == null || bitmap.isRecycled()) {
            return -1;
        }
        int id = textureId;
        if (id == -1) {
            if (holder != null) {
                id = holder.createTexture(bitmap.getWidth(), bitmap.getHeight(), false);
            } else {
                int[] ids = new int[1];
                GLES20.glGenTextures(1, ids, 0);
                id = ids[0];
            }
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
        }
        if (recycle) {
            bitmap.recycle();
        }
        return id;
    }

    /**
     * Frees a filter (or filter group) and the GL objects it holds; null is ignored.
     */
    public static void releaseFrame(BaseFilter filter) {
        if (filter != null) {
            filter.release();
        }
    }
}
