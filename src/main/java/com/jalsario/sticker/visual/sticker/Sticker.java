/*
 * Base for a movable sticker. Subclasses supply its size and drawing, and this class holds the
 * Matrix that places it on screen, along with flip flags, alpha, a lock flag and animation data.
 * Corners, centre and rotation are all derived from that matrix. Hit testing maps the four local
 * corners through the matrix, then un-rotates both the corners and the touch point so that a plain
 * bounds check works. Change listeners sit in a copy-on-write list, so notification iterates over
 * a snapshot.
 */
package com.jalsario.sticker.visual.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalsario.sticker.data.StickerAnimation;

import java.io.Serializable;
import java.util.concurrent.CopyOnWriteArrayList;

import image.BitmapUtils;

public abstract class Sticker implements Serializable {
    /**
     * These scratch arrays are reused by hit testing and matrix reads, so those calls allocate
     * only the un-rotate Matrix.
     */
    private final float[] matrixValues = new float[9];
    private final float[] rotatedCorners = new float[8];
    private final float[] rotatedPoint = new float[2];
    private final float[] localCorners = new float[8];
    private final float[] transformedCorners = new float[8];
    private final RectF bounds = new RectF();
    private final Matrix matrix = new Matrix();
    private final CopyOnWriteArrayList<Sticker.StickerChangeListener> listeners = new CopyOnWriteArrayList<>();
    protected StickerAnimation stickerData;
    private boolean flippedVertically;
    private boolean flippedHorizontally;
    public boolean locked;
    protected int index = -1;
    /**
     * Alpha uses the paint scale 0–255, where 255 is opaque.
     */
    protected int alpha = 255;

    public abstract void draw(@NonNull Canvas canvas);

    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * This does nothing here. It is a hook for subclasses that change over elapsed milliseconds.
     */
    public void tick(long ms) {
    }

    /**
     * Translates by dx times matrix entry 0 and dy times entry 4. The flip flags are left
     * unchanged.
     */
    public void shift(int dx, int dy) {
        float[] matrixValues = new float[9];
        getMatrix().getValues(matrixValues);
        getMatrix().postTranslate(dx * matrixValues[0], dy * matrixValues[4]);
    }

    public void release() {
    }

    public boolean containsPoint(@NonNull float[] v) {
        // Undo the rotation so the hit test can use an axis-aligned bounding box.
        Matrix unrotateMatrix = new Matrix();
        unrotateMatrix.setRotate(-getRotation());
        getLocalCorners(localCorners);
        mapPoints(transformedCorners, localCorners);
        unrotateMatrix.mapPoints(rotatedCorners, transformedCorners);
        // Example: a 100×50 sticker rotated 90° covers a 50-wide, 100-tall screen area. Rotating
        // the corners by -90° gives back a 100×50 box, and the touch point is turned the same way,
        // so containment is unchanged.
        unrotateMatrix.mapPoints(rotatedPoint, v);
        BitmapUtils.computeBounds(bounds, rotatedCorners);
        return bounds.contains(rotatedPoint[0], rotatedPoint[1]);
    }

    /**
     * Returns null in the base class.
     */
    public Sticker getOriginal() {
        return null;
    }

    @NonNull
    public Sticker setAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    public int getAlpha() {
        return this.alpha;
    }

    /**
     * Writes four x,y pairs. Unflipped, they are (0,0), (w,0), (0,h), (w,h). A horizontal flip
     * swaps the x values within each row, and a vertical flip swaps the top and bottom rows. dst
     * needs at least 8 slots, and callers treat slots 0–1 and 6–7 as opposite corners.
     */
    public void getLocalCorners(@NonNull float[] dst) {
        if (this.flippedHorizontally) {
            if (!this.flippedVertically) {
                dst[0] = (float) this.getWidth();
                dst[1] = 0.0F;
                dst[2] = 0.0F;
                dst[3] = 0.0F;
                dst[4] = (float) this.getWidth();
                dst[5] = (float) this.getHeight();
                dst[6] = 0.0F;
                dst[7] = (float) this.getHeight();
            } else {
                dst[0] = (float) this.getWidth();
                dst[1] = (float) this.getHeight();
                dst[2] = 0.0F;
                dst[3] = (float) this.getHeight();
                dst[4] = (float) this.getWidth();
                dst[5] = 0.0F;
                dst[6] = 0.0F;
                dst[7] = 0.0F;
            }
        } else if (this.flippedVertically) {
            dst[0] = 0.0F;
            dst[1] = (float) this.getHeight();
            dst[2] = (float) this.getWidth();
            dst[3] = (float) this.getHeight();
            dst[4] = 0.0F;
            dst[5] = 0.0F;
            dst[6] = (float) this.getWidth();
            dst[7] = 0.0F;
        } else {
            dst[0] = 0.0F;
            dst[1] = 0.0F;
            dst[2] = (float) this.getWidth();
            dst[3] = 0.0F;
            dst[4] = 0.0F;
            dst[5] = (float) this.getHeight();
            dst[6] = (float) this.getWidth();
            dst[7] = (float) this.getHeight();
        }

    }

    @NonNull
    public PointF getCenter() {
        PointF center = new PointF();
        this.computeCenter(center);
        return center;
    }

    public void computeCenter(@NonNull PointF dst) {
        // The centre is in local, untransformed coordinates; for example, 100×50 gives (50,25).
        dst.set(1.0F * (float) this.getWidth() / 2.0F, 1.0F * (float) this.getHeight() / 2.0F);
    }

    public float getRotation() {
        return this.getRotationFrom(this.matrix);
    }

    /**
     * Maps the local centre to screen coordinates. unmapPoints and mappedPoints serve as scratch
     * and need at least 2 slots each, and dst ends up holding the mapped centre.
     */
    public void mapCenter(@NonNull PointF dst, @NonNull float[] mappedPoints, @NonNull float[] unmapPoints) {
        this.computeCenter(dst);
        unmapPoints[0] = dst.x;
        unmapPoints[1] = dst.y;
        this.mapPoints(mappedPoints, unmapPoints);
        dst.set(mappedPoints[0], mappedPoints[1]);
    }

    public void mapPoints(@NonNull float[] dst, @NonNull float[] src) {
        this.matrix.mapPoints(dst, src);
    }

    @NonNull
    public Matrix getMatrix() {
        return this.matrix;
    }

    /**
     * Copies the values rather than keeping the argument. A null argument resets this matrix to
     * identity.
     */
    public Sticker setMatrix(@Nullable Matrix matrix) {
        this.matrix.set(matrix);
        return this;
    }

    public float getRotationFrom(@NonNull Matrix m) {
        // Entry 0 is scale-x and entry 1 is skew-x. For a rotation of θ these are cos θ and -sin
        // θ, so atan2 gives -θ and negating it returns θ. Example: at 90°, entry 1 = -1 and entry
        // 0 = 0, so atan2 gives -90 and the result is 90. Uniform scale cancels out in atan2.
        return (float)Math.toDegrees(-Math.atan2(this.getMatrixValue(m, 1), this.getMatrixValue(m, 0)));
    }

    public float getMatrixValue(@NonNull Matrix m, int valueIndex) {
        // Writes into the shared matrixValues buffer before reading the entry.
        m.getValues(this.matrixValues);
        return this.matrixValues[valueIndex];
    }

    public void addListener(Sticker.StickerChangeListener listener) {
        if (listener == null) {
            return;
        }

        // Duplicates are not filtered, so a listener added twice is called twice.
        this.listeners.add(listener);
    }

    public void notifyListeners(int count) {
        // The copy-on-write list iterates a snapshot, so a listener added during notification is
        // first called on the next notification.
        for (Sticker.StickerChangeListener listener : this.listeners) {
            if (listener == null) {
                continue;
            }

            listener.onChanged(this, count);
        }

    }

    public StickerAnimation getData() {
        return this.stickerData;
    }

    public void setDataEnabled(boolean disable) {
        // stickerData must already be assigned, and the flag is passed straight to setReverse.
        this.stickerData.setReverse(disable);
    }

    public interface StickerChangeListener {
        void onChanged(Sticker sticker, int value);
    }
}
