package arcsoft.aisg.selfextui;

import android.graphics.Matrix;
import android.graphics.Rect;

import arcsoft.aisg.dataprovider.RawImage;

import javax.microedition.khronos.egl.EGLContext;

/**
 * A GL view that shows a RawImage and takes frames from the engine as shared textures.
 */
public interface GLBaseView {

    /** The image shown. */
    RawImage RawImageObj();

    /**
     * Shows dstRawImg from the shared texture and returns the texture handed back to the caller
     * (the passed one when the view keeps it).
     */
    int updateShareTexture(RawImage dstRawImg, int sharedTexId, int protectId, boolean bDirectCopy);

    void updateForeTexture(RawImage dstRawImg, int displayMode);

    /** The view's GL context, to share textures with. */
    EGLContext getCurGLContext();

    Matrix makeImg2ViewMatrix(Matrix toViewMatrix);

    void setImageObj(RawImage rawImageObj, Rect curFitRect);

    void clearImageObj();

    void refreshByRect(Rect curImgRect);

    void forStillImgShow();

    void forVideoShow();

    void setMinShowType(GLImageView.GLIVMinShowType minShowType);

    void setOnDrawEndListener(GLImageView.OnDrawEndListener onDrawEndListener);

    void recycleData();
}
