package filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import app.gl.GlUtils;

/**
 * A pass that reads a second texture, the lookup table, beside the input image. The lookup
 * bitmap is uploaded on the GL thread at the next draw and bound to unit 3 as lookupTexture.
 */
public class BaseLookupFilter extends BaseFilter {
    protected Bitmap lookupBitmap;
    protected int lookupTexture = -1;
    private int lookupTextureLocation;

    public BaseLookupFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    @Override
    public void onInitLocations() {
        super.onInitLocations();
        lookupTextureLocation = GLES20.glGetUniformLocation(glProgramId, "lookupTexture");
    }

    /**
     * The previous table's texture is deleted when the new one is uploaded.
     */
    public void setLookupBitmap(final Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        lookupBitmap = bitmap;
        runOnDraw(() -> {
            deleteTexture(lookupTexture);
            lookupTexture = GlUtils.loadBitmapTexture(bitmap, -1, false, glContextHolder);
        });
    }

    public boolean hasLookup() {
        return lookupBitmap != null && !lookupBitmap.isRecycled();
    }

    /**
     * Drops the table: the bitmap is recycled and the texture deleted on the GL thread.
     */
    public void clearLookup() {
        final Bitmap bitmap = lookupBitmap;
        lookupBitmap = null;
        runOnDraw(() -> {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            deleteTexture(lookupTexture);
            lookupTexture = -1;
        });
    }

    @Override
    protected void onDrawArraysPre() {
        final Bitmap bitmap = lookupBitmap;
        if (lookupTexture == -1 && bitmap != null && !bitmap.isRecycled()) {
            lookupTexture = GlUtils.loadBitmapTexture(bitmap, -1, false, glContextHolder);
        }
        if (lookupTexture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lookupTexture);
            GLES20.glUniform1i(lookupTextureLocation, 3);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        }
    }

    @Override
    public void release() {
        deleteTexture(lookupTexture);
        lookupTexture = -1;
        super.release();
    }
}
