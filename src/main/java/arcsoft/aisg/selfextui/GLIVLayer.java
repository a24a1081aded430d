/*
 * Holds the Java side of one display layer whose rendering work is done by native methods. It
 * keeps the layer type, name, current raw image, an image-to-view transform matrix and an origin
 * point. It passes image changes, texture updates, GL resource release and object freeing to
 * native code. cleanLayer resets the layer so it can be reused, while deviceLost releases only GL
 * resources.
 */
package arcsoft.aisg.selfextui;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

import arcsoft.aisg.dataprovider.RawImage;

class GLIVLayer
{
    private int m_nLayerType;
    private RawImage m_rawImgObj;
    private String   m_layerName;

    private long m_nativeLayerObj;// native layer object handle

    public Matrix  m_imgTransMatrix; // the trans matrix from raw_img to view_image
    public Point   m_ptOrigin;       // the image-layer original screen point, when no transformation
    /**
     * Shadow and background layers use negative type values, and every other layer kind uses a
     * positive value.
     */
    public static final int SHADOW_LAYER_TYPE      = -1, // shadow layer type
                            BACKGROUND_LAYER_TYPE  = -2, // background layer type
                            BASEMAP_LAYER_TYPE     = 1,  // base map layer type
                            GENERAL_LAYER_TYPE     = 101,// general layer type value
                            KEYPOINTS_LAYER_TYPE   = 201,// marks layer type
                            MAGNIFIER_LAYER_TYPE   = 301;// magnifier layer type

    private Rect     mshownImgRect;

    public GLIVLayer(int nLayerType) {
        m_nLayerType   = nLayerType;
        m_nativeLayerObj = 0;
        m_rawImgObj = null;

        m_imgTransMatrix = new Matrix();
        m_ptOrigin       = new Point(0, 0);
    }

    /**
     * Returns null at this level, so renderPrepare stores a null shown rectangle unless a subclass
     * overrides this method.
     */
    protected Rect calcMatrixRectForRender(Matrix dispMatrix,
                                           Matrix imgMatrix,
                                           RawImage rawImg)
    {
        return null;
    }

    /**
     * Frees the native object before dropping the image reference, then sets the matrix back to
     * identity and the origin to (0,0). Type and name are kept.
     */
    public void cleanLayer() {
        objFree();
        m_rawImgObj = null;

        m_imgTransMatrix.reset();
        m_ptOrigin.set(0, 0);
    }   // end 'cleanLayer'

    /**
     * Unlike cleanLayer, keeps the raw image reference, transform and origin, and releases only
     * the native GL resources.
     */
    public void deviceLost() {
        delGLRes();
    }

    @Override
    protected void finalize() throws Throwable {
        m_rawImgObj = null;

        objFree();

        super.finalize();
    }   // end 'finalize'

    public String getLayerName() {
        return m_layerName;
    }

    public int getLayerType() {
        return m_nLayerType;
    }

    public RawImage rawImage() {
        return m_rawImgObj;
    }

    private final float mBuf3X3Matrix[] = new float[9];
    /**
     * Reuses the nine-element buffer on each call so that copying the 3x3 display matrix does not
     * allocate per frame.
     */
    public void renderPrepare(Matrix dispMatrix,
                              Matrix imgMatrix,
                              RawImage rawImg)
    {
        mshownImgRect = calcMatrixRectForRender(dispMatrix, imgMatrix, rawImg);
        dispMatrix.getValues(mBuf3X3Matrix);
    }

    public void setLayerName(String strName) {
        m_layerName = strName;
    }

    /**
     * Compares references, so passing the same object again does not notify native code. Passing
     * null while an image is set does notify native code, with null.
     */
    public void setRawImg(RawImage rawImg) {
        if (m_rawImgObj != rawImg) {
            m_rawImgObj = rawImg;
            rawImgChanged(m_nLayerType, rawImg);
        }
    }

    /**
     * A null rectangle becomes a null array. For example, Rect(10,20,110,220) becomes
     * {10,20,110,220} in left, top, right, bottom order. Exceptions are printed and swallowed.
     */
    public void updateRenderTexture(Rect rectImgBuf) {
        try {
            int[] arrImgRect = null;
            if (rectImgBuf != null)
                arrImgRect = new int[] {
                    rectImgBuf.left, rectImgBuf.top,
                    rectImgBuf.right, rectImgBuf.bottom
                };
            updateTexture(m_rawImgObj, arrImgRect);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private native void objFree();

    private native void delGLRes();

    private native void rawImgChanged(int nLayerType, RawImage rawImg) ;

    private native void updateTexture(RawImage rawImg, int[] arrImgRect);
}   // end 'GLIVLayer'
