package effect;

import android.graphics.Bitmap;

import java.util.List;

import arcsoft.aisg.dataprovider.RawImage;
import boundary.BoundaryPath;

/**
 * What the engine hands each texture processor for one frame: the frame image, its time, the
 * input texture and the segmentation mask texture, plus body boundaries and the face outline.
 */
public class EffectRequest {
    public final RawImage image;
    public final long timestampMs;
    public final int texture;
    public final int maskTexture;
    public final List<BoundaryPath> boundaryPaths;
    public final float[] faceOutline;
    public Bitmap maskBitmap;

    public EffectRequest(RawImage image, long timestampMs, int texture, int maskTexture, List<BoundaryPath> boundaryPaths, float[] faceOutline) {
        this.image = image;
        this.timestampMs = timestampMs;
        this.texture = texture;
        this.maskTexture = maskTexture;
        this.boundaryPaths = boundaryPaths;
        this.faceOutline = faceOutline;
    }

    /**
     * The body boundary found for this frame (the first one), or null when there is none.
     */
    public BoundaryPath getSegmentation() {
        return boundaryPaths == null || boundaryPaths.isEmpty() ? null : boundaryPaths.get(0);
    }
}
