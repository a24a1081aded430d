/*
 * Binds a lookup-table bitmap as a second texture for the shader's "lutTexture" sampler. onInit
 * uploads it once, and before each draw onDrawArraysPre binds it to texture unit 3.
 */
package app.gpu.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import app.gl.GlUtils;
import filter.BaseFilter;

public class LutFilter extends BaseFilter {
  private Bitmap lutBitmap;
  private int lutTextureId = -1;

  /**
   * -1 marks "not uploaded", so repeated onInit calls upload only once.
   */
  private void uploadLut() {
    if (lutTextureId == -1) {
      lutTextureId = GlUtils.loadBitmapTexture(lutBitmap, -1, false, null);
    }
  }

  @Override
  protected void onDrawArraysPre() {
    int sampler = GLES20.glGetUniformLocation(getProgram(), "lutTexture");
    GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lutTextureId);
    GLES20.glUniform1i(sampler, 3);
  }


  @Override
  public void onInit() {
    super.onInit();
    uploadLut();
  }

  public void releaseBitmap() {
    if (null != lutBitmap && !lutBitmap.isRecycled()) {
      lutBitmap.recycle();
      lutBitmap = null;
    }
  }
}
