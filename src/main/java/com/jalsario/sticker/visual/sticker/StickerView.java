/*
 * FrameLayout that draws stickers over its children, with an optional background colour or bitmap,
 * a blend overlay and a control handle. The user can drag, pinch-scale or handle-scale the
 * selected sticker. handleActionDown records the down point, the pivot and the sticker's start
 * matrix, and sets touchMode: 0 is idle, 1 is drag, 2 is two-finger scale and 3 is handle. Each
 * move rebuilds the matrix from that start matrix, then clamps or fits the sticker inside
 * validRect, or inside the whole view when validRect is null.
 */
package com.jalsario.sticker.visual.sticker;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.assets.BitmapUtils;

public class StickerView extends FrameLayout {
    /**
     * Stickers are drawn in list order, so later entries end up on top. Idle handle drawing and
     * mask mode read entry 0, so the list must be non-empty whenever the view draws.
     */
    private List<DrawableSticker> stickers = new ArrayList<>();

    private DrawableSticker selectedSticker;
    private Paint backgroundPaint = new Paint();
    private Paint bitmapPaint = new Paint();
    private Paint outsidePaint;
    private int backgroundAlpha;
    private int backgroundColor;
    private Bitmap backgroundBitmap;
    private Rect backgroundSrcRect;
    private Rect stickerSrcRect = new Rect();
    private Rect stickerDstRect = new Rect();
    private RectF viewRect = new RectF();
    private Rect validRect;
    private Bitmap blendBitmap;
    private Xfermode blendXfermode;
    private boolean usesBackgroundColor;
    private boolean maskMode;
    /**
     * handle is the single on-screen control. activeHandle is set to it only when the current
     * gesture began on it, and is null otherwise.
     */
    private StickerHandle handle;
    private StickerHandle activeHandle;
    private float downX;
    private float downY;
    /**
     * midPoint and getStickerCenter overwrite this object and return it, so a caller's reference
     * changes with each call.
     */
    private PointF pivot = new PointF();
    private float startDistance;
    /**
     * 0 is idle, 1 is drag, 2 is pinch scale and 3 is handle gesture. The handle is drawn only
     * while the mode is 0.
     */
    private int touchMode;
    private final float[] stickerCorners = new float[8];
    private final float[] tempCorners = new float[8];
    private final float[] tempPoints = new float[8];
    /**
     * Snapshot of the selected sticker's matrix at gesture start. Every move is applied to this
     * snapshot rather than to the current matrix.
     */
    private final Matrix startMatrix = new Matrix();
    private final Matrix tempMatrix = new Matrix();
    private final float[] touchPoint = new float[2];

    protected StickerView() {
        super(null);
    }

    /**
     * Fills dst with the sticker's four corners in view coordinates as x,y pairs. A null sticker
     * yields eight zeros.
     */
    public void getStickerCorners(@Nullable Sticker sticker, @NonNull float[] dst) {
        if (sticker == null) {
            Arrays.fill(dst, 0.0F);
            return;
        }
        sticker.getLocalCorners(tempCorners);
        sticker.mapPoints(dst, tempCorners);
    }

    /**
     * Stores the centre on the handle and translates its matrix so that its bitmap is centred
     * there. Example: a 40×40 handle at (100,100) is translated to (80,80).
     */
    protected void centerHandle(@NonNull StickerHandle handle, float x, float y) {
        handle.setX(x);
        handle.setY(y);
        handle.getMatrix().reset();
        handle.getMatrix().postTranslate(x - handle.getWidth() / 2.0F, y - handle.getHeight() / 2.0F);
    }

    /**
     * Shifts the sticker by the smallest amount that brings the box spanned by corner slots 0 and
     * 6 inside the allowed area. Example: if the right limit is 500 and maxX is 530, dx is -30.
     */
    protected void keepInsideValidRect(@NonNull Sticker sticker) {
        int validLeft = validRect == null ? 0 : validRect.left;
        int validTop = validRect == null ? 0 : validRect.top;
        int validRight = validRect == null ? getWidth() : validRect.right;
        int validBottom = validRect == null ? getHeight() : validRect.bottom;
        getStickerCorners(sticker, stickerCorners);
        float minX = Math.min(stickerCorners[0], stickerCorners[6]);
        float maxX = Math.max(stickerCorners[0], stickerCorners[6]);
        float minY = Math.min(stickerCorners[1], stickerCorners[7]);
        float maxY = Math.max(stickerCorners[1], stickerCorners[7]);
        // Overflow on the right or bottom is checked first, so a sticker larger than the area ends
        // up aligned to the right or bottom edge.
        float dx = maxX > validRight ? validRight - maxX : (minX < validLeft ? validLeft - minX : 0);
        float dy = maxY > validBottom ? validBottom - maxY : (minY < validTop ? validTop - minY : 0);
        sticker.getMatrix().postTranslate(dx, dy);
    }

    public Rect getValidRect() {
        return validRect;
    }

    /**
     * Shrinks the sticker about the current pivot when its box is larger than the area, and never
     * enlarges it. The axis with the larger fill ratio decides the scale. Example: 800×300 in
     * 600×400 gives ratios 1.33 and 0.75, so the x axis wins, the scale is 0.75 and the result is
     * 600×225. It then calls keepInsideValidRect.
     */
    protected void fitInsideValidRect(@NonNull Sticker sticker) {
        int validLeft = validRect == null ? 0 : validRect.left;
        int validTop = validRect == null ? 0 : validRect.top;
        int validRight = validRect == null ? getWidth() : validRect.right;
        int validBottom = validRect == null ? getHeight() : validRect.bottom;
        getStickerCorners(sticker, stickerCorners);
        float minX = Math.min(stickerCorners[0], stickerCorners[6]);
        float maxX = Math.max(stickerCorners[0], stickerCorners[6]);
        float minY = Math.min(stickerCorners[1], stickerCorners[7]);
        float maxY = Math.max(stickerCorners[1], stickerCorners[7]);
        float scale = 1.0F;
        float spanX = maxX - minX;
        float spanXValid = validRight - validLeft;
        float spanY = maxY - minY;
        float spanYValid = validBottom - validTop;
        if (spanX / spanXValid > spanY / spanYValid) {
            if (spanX > spanXValid) {
                scale = spanXValid * 1.0F / spanX;
            }
        } else {
            if (spanY > spanYValid) {
                scale = spanYValid * 1.0F / spanY;
            }
        }
        // A scale of 1 leaves the matrix unchanged, and only the final shift applies.
        sticker.getMatrix().postScale(scale, scale, pivot.x, pivot.y);
        keepInsideValidRect(sticker);
    }

    protected float distance(float x1, float y1, float x2, float y2) {
        double x = x1 - x2;
        double y = y1 - y2;
        return (float)Math.sqrt(x * x + y * y);
    }

    /**
     * Distance between pointers 0 and 1, or 0 when fewer than two pointers are down.
     */
    protected float spacing(@Nullable MotionEvent event) {
        if (event == null || event.getPointerCount() < 2) {
            return 0.0F;
        }
        return distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
    }

    @NonNull
    protected PointF midPoint(@Nullable MotionEvent event) {
        if (event != null && event.getPointerCount() >= 2) {
            float x = (event.getX(0) + event.getX(1)) / 2.0F;
            float y = (event.getY(0) + event.getY(1)) / 2.0F;
            pivot.set(x, y);
        } else {
            pivot.set(0.0F, 0.0F);
        }

        return pivot;
    }

    @NonNull
    protected PointF getStickerCenter() {
        if (selectedSticker == null) {
            pivot.set(0.0F, 0.0F);
        } else {
            selectedSticker.mapCenter(pivot, tempPoints, touchPoint);
        }

        return pivot;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children draw first, so the stickers and background painted here appear over them.
        super.dispatchDraw(canvas);
        this.drawContents(canvas);
    }

    /**
     * Paint order: blend bitmap, then background, stickers, outside-area paint and finally the
     * handle. Each layer covers the earlier ones.
     */
    protected void drawContents(Canvas canvas) {
        if (blendBitmap != null) {
            canvas.drawBitmap(blendBitmap, null, viewRect, bitmapPaint);
        }

        if (usesBackgroundColor) {
            if (!maskMode) {
                canvas.drawRect(viewRect, backgroundPaint);
            } else {
                // In mask mode the colour fills only the first sticker's screen bounding box. minX
                // and minY already add 1, so the left and top edges start two pixels in.
                getStickerCorners(stickers.get(0), stickerCorners);
                stickerDstRect.set(minX(stickerCorners) + 1, minY(stickerCorners) + 1, maxX(stickerCorners), maxY(stickerCorners));
                canvas.drawRect(stickerDstRect, backgroundPaint);
            }
        } else if (backgroundBitmap != null) {
            if (!maskMode) {
                // backgroundSrcRect is the crop chosen in setBackgroundBitmap, and it is stretched
                // over validRect.
                canvas.drawBitmap(backgroundBitmap, backgroundSrcRect, validRect, backgroundPaint);
            } else {
                getStickerCorners(stickers.get(0), stickerCorners);
                stickerDstRect.set(minX(stickerCorners), minY(stickerCorners), maxX(stickerCorners), maxY(stickerCorners));
                // Picks the part of the background bitmap that lies under the sticker, so the
                // masked background lines up with the unmasked layout.
                this.getBitmapRect();
                canvas.drawBitmap(backgroundBitmap, stickerSrcRect, stickerDstRect, backgroundPaint);
            }
        }

        for(int index = 0; index < stickers.size(); ++index) {
            DrawableSticker sticker = stickers.get(index);
            if (sticker != null) {
                sticker.draw(canvas);
            }
        }

        drawOutsideValidRect(canvas);
        drawControlHandle(canvas);
    }

    private void drawOutsideValidRect(Canvas canvas) {
        // If validRect is shorter than the view, bands above and below it are painted; otherwise
        // bands to its left and right. outsidePaint is transparent with SRC_IN.
        if (validRect != null && outsidePaint != null) {
            if (validRect.height() < getHeight()) {
                canvas.drawRect(new RectF(0, 0, validRect.right, validRect.top), outsidePaint);
                canvas.drawRect(new RectF(validRect.left, validRect.bottom, getWidth(), getHeight()), outsidePaint);
            } else {
                canvas.drawRect(new RectF(0, 0, validRect.left, getHeight()), outsidePaint);
                canvas.drawRect(new RectF(validRect.right, validRect.top, getWidth(), getHeight()), outsidePaint);
            }
        }
    }

    // Maps the sticker's on-screen rect back into the source rect of the background bitmap.
    private void getBitmapRect() {
        // Example: a source of 1000×1000, validRect (0,0,500,500) and a sticker left edge of 100
        // give srcLeft = 100*1000/500 = 200. The multiplication comes before the integer division
        // so precision is kept.
        int width = backgroundSrcRect.width();
        int height = backgroundSrcRect.height();
        int srcLeft = backgroundSrcRect.left + (stickerDstRect.left - validRect.left) * width / validRect.width();
        int srcTop = backgroundSrcRect.top + (stickerDstRect.top - validRect.top) * height / validRect.height();
        int srcRight = backgroundSrcRect.left + (stickerDstRect.right - validRect.left) * width / validRect.width();
        int srcBottom = backgroundSrcRect.top + (stickerDstRect.bottom - validRect.top) * height / validRect.height();
        stickerSrcRect.set(srcLeft, srcTop, srcRight, srcBottom);
    }

    private void drawControlHandle(Canvas canvas) {
        // Runs only when idle. It places the handle at corner slot 6–7, which is (w,h) for an
        // unflipped sticker, and clamps it so it stays at least one handle size in from the left
        // and top and does not pass the right or bottom. Example: right 500, handle width 40 and
        // corner x 480 give x = 460.
        if (touchMode == 0) {
            getStickerCorners(stickers.get(0), stickerCorners);
            float x = stickerCorners[6];
            float y = stickerCorners[7];
            int left = validRect == null ? 0 : validRect.left;
            int top = validRect == null ? 0 : validRect.top;
            int right = validRect == null ? getWidth() : validRect.right;
            int bottom = validRect == null ? getHeight() : validRect.bottom;
            if (y + handle.getHeight() > bottom) {
                y = bottom - handle.getHeight();
            }

            if (x + handle.getWidth() > right) {
                x = right - handle.getWidth();
            }

            if (x < left + handle.getWidth()) {
                x = left + handle.getWidth();
            }

            if (y < top + handle.getHeight()) {
                y = top + handle.getHeight();
            }

            centerHandle(handle, x, y);
            handle.draw(canvas, bitmapPaint);
        }
    }

    private int minX(float[] corners) {
        // Smallest corner x: values below -1 become 0 and then 1 is added, so -5 gives 1 and 10.7
        // gives 11.
        float xValue = Math.min(Math.min(Math.min(corners[0], corners[2]), corners[4]), corners[6]);
        return (int) (xValue < -1.0F ? 0.0F : xValue) + 1;
    }

    private int maxX(float[] corners) {
        // Largest corner x, capped at the view width and truncated, so 320.9 gives 320.
        float xValue = Math.max(Math.max(Math.max(corners[0], corners[2]), corners[4]), corners[6]);
        float width = getWidth();
        return (int) (xValue > width ? width : xValue);
    }

    private int minY(float[] corners) {
        float yValue = Math.min(Math.min(Math.min(corners[1], corners[3]), corners[5]), corners[7]);
        return (int) (yValue < -1.0F ? 0.0F : yValue) + 1;
    }

    private int maxY(float[] corners) {
        float yValue = Math.max(Math.max(Math.max(corners[1], corners[3]), corners[5]), corners[7]);
        float height = getHeight();
        return (int) (yValue > height ? height : yValue);
    }

    @Nullable
    protected StickerHandle findHandleAt() {
        // A hit is a down point within twice the handle radius of the handle's stored centre,
        // tested with squared distances. downX and downY must be recorded first.
        float x = handle.getX() - downX;
        float y = handle.getY() - downY;
        float range = handle.getRadius() + handle.getRadius();
       return x * x + y * y <= Math.pow(range, 2) ? handle : null;
    }

    @Nullable
    protected DrawableSticker findStickerAt() {
        // Walks the list from the end, so the topmost sticker under the point wins.
        for(int index = stickers.size() - 1; index >= 0; --index) {
            if (this.containsPoint(stickers.get(index), downX, downY)) {
                return stickers.get(index);
            }
        }

        return null;
    }

    protected boolean containsPoint(@NonNull Sticker sticker, float x, float y) {
        // touchPoint is shared scratch, so this overwrites whatever getStickerCenter left there.
        this.touchPoint[0] = x;
        this.touchPoint[1] = y;
        return sticker.containsPoint(touchPoint);
    }

    /**
     * The gesture is taken from the children only when it starts on the handle or on a sticker.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The hit tests read downX and downY, so these are stored before they run.
            downX = event.getX();
            downY = event.getY();
            return this.findHandleAt() != null || findStickerAt() != null;
        } else {
            return super.onInterceptTouchEvent(event);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // viewRect uses local coordinates covering the whole view, and is refreshed only when the
        // bounds change.
        if (changed) {
            viewRect.left = 0;
            viewRect.top = 0;
            viewRect.right = right - left;
            viewRect.bottom = bottom - top;
        }

    }

    protected void handleMove(@NonNull MotionEvent event) {
        float scale;
        // Each case starts from startMatrix, so the result depends only on the total motion since
        // down.
        switch (touchMode) {
            case 1:
                if (selectedSticker != null) {
                    tempMatrix.set(startMatrix);
                    // Example: down at (100,100) and now at (130,90) moves the sticker by (30,-10)
                    // from where it started.
                    tempMatrix.postTranslate(event.getX() - downX, event.getY() - downY);
                    selectedSticker.setMatrix(tempMatrix);
                    keepInsideValidRect(selectedSticker);
                }
                break;
            case 2:
                if (selectedSticker != null) {
                    scale = spacing(event);
                    tempMatrix.set(startMatrix);
                    // The factor is current spacing over start spacing about the two-finger
                    // midpoint. Example: 200 growing to 300 gives 1.5.
                    tempMatrix.postScale(scale / startDistance, scale / startDistance, pivot.x, pivot.y);
                    selectedSticker.setMatrix(tempMatrix);
                    fitInsideValidRect(selectedSticker);
                }
                break;
            case 3:
                if (activeHandle != null && selectedSticker != null) {
                    // A handle gesture is delegated to the handle, which receives this view and
                    // the raw event.
                    activeHandle.onMove(this, event);
                }
        }
    }

    protected boolean handleActionDown(@NonNull MotionEvent event) {
        // Drag is the default. pivot and startDistance are measured from the current sticker
        // centre to the down point, for later handle scaling.
        touchMode = 1;
        downX = event.getX();
        downY = event.getY();
        pivot = getStickerCenter();
        startDistance = distance(pivot.x, pivot.y, downX, downY);
        activeHandle = findHandleAt();
        if (activeHandle != null && selectedSticker != null) {
            touchMode = 3;
            activeHandle.onDown(this, event);
        } else {
            // A touch off the handle reselects the sticker under the finger, which may be none.
            DrawableSticker handledSticker = findStickerAt();
            if (selectedSticker != handledSticker) {
                selectedSticker = handledSticker;
            }
        }

        // A handle hit with nothing selected picks the first sticker and recomputes the pivot from
        // it. The handle's onDown is not sent on this path.
        if (activeHandle != null && selectedSticker == null) {
            touchMode = 3;
            selectedSticker = stickers.get(0);
            pivot = getStickerCenter();
            startDistance = distance(pivot.x, pivot.y, downX, downY);
        }

        if (selectedSticker != null) {
            startMatrix.set(selectedSticker.getMatrix());
        }

        // When nothing is hit, the mode returns to idle and false is returned, so this view gets
        // no more events of the gesture.
        if (activeHandle == null && selectedSticker == null) {
            invalidate();
            touchMode = 0;
            return false;
        } else {
            invalidate();
            return true;
        }
    }

    protected void handleActionUp(@NonNull MotionEvent event) {
        // Only a gesture that began on the handle with a sticker selected reports onUp to the
        // handle.
        if (touchMode == 3 && activeHandle != null && selectedSticker != null) {
            activeHandle.onUp(this, event);
        }

        touchMode = 0;
    }

    /**
     * Lifting any finger returns to idle.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!handleActionDown(event)) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
                handleActionUp(event);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                handleMove(event);
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger replaces startDistance and pivot with the finger spacing and
                // midpoint. Scaling starts only if either finger is on the selected sticker and
                // the original down point is off the handle; otherwise the current mode continues
                // with the new pivot.
                startDistance = spacing(event);
                pivot = midPoint(event);
                if (selectedSticker != null && ((containsPoint(selectedSticker, event.getX(0), event.getY(0))) || containsPoint(selectedSticker, event.getX(1), event.getY(1))) && findHandleAt() == null) {
                    touchMode = 2;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0;
        }

        return true;
    }

    public void moveSelectedSticker(@NonNull MotionEvent event) {
        moveSticker(selectedSticker, event);
    }

    /**
     * Scales x and y separately, each by the ratio of the finger's current offset from the pivot
     * to its offset at down. Example: pivot (200,200), down (300,250) and now (350,300) give
     * 150/100 = 1.5 and 100/50 = 2. The sticker is then fitted into the area.
     */
    public void moveSticker(@Nullable Sticker sticker, @NonNull MotionEvent event) {
        if (sticker != null) {
            float scaleX = event.getX() - pivot.x;
            float scaleY = event.getY() - pivot.y;
            tempMatrix.set(startMatrix);
            tempMatrix.postScale(scaleX / (downX - pivot.x), scaleY / (downY - pivot.y), pivot.x, pivot.y);
            sticker.setMatrix(tempMatrix);
            fitInsideValidRect(sticker);
        }
    }

    public void setBackgroundAlpha(int alpha) {
        // The alpha is stored because Paint.setColor also replaces alpha, so setBackgroundColor
        // reapplies it.
        backgroundAlpha = alpha;
        backgroundPaint.setAlpha(alpha);
        invalidate();
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        usesBackgroundColor = true;
        backgroundPaint.setColor(color);
        backgroundPaint.setAlpha(backgroundAlpha);
        invalidate();
    }

    public void setBackgroundBitmap(Bitmap blendBitmap) {
        // The previous bitmap is recycled. The crop rect is computed only on the first call, so
        // later bitmaps reuse it, and validRect must already be set at that point.
        BitmapUtils.recycle(backgroundBitmap);
        backgroundBitmap = blendBitmap;
        usesBackgroundColor = false;
        if (backgroundSrcRect == null) {
            backgroundSrcRect = image.BitmapUtils.getCenterCropRect(blendBitmap, validRect.width(), validRect.height());
        }

        invalidate();
    }

    public void setBlendBitmap(Bitmap blendBitmap) {
        // Drawn first, under everything else, with bitmapPaint. The previous bitmap is not
        // recycled here.
        this.blendBitmap = blendBitmap;
    }

    public void setMaskMode(boolean maskMode) {
        // Each sticker's paint is switched as well: DST_IN when true, DST_OUT when false.
        this.maskMode = maskMode;

        for(int index = 0; index < stickers.size(); ++index) {
            stickers.get(index).setMasked(maskMode);
        }

        invalidate();
    }

    public void setBlendMode(int blendMode) {
        // Codes 0–6 map to modes, and 0 clears the mode. Any other code keeps the previous mode.
        // Only the background paint is affected.
        if (blendMode == 0) {
            blendXfermode = null;
        } else if (blendMode == 1) {
            blendXfermode = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
        } else if (blendMode == 2) {
            blendXfermode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
        } else if (blendMode == 3) {
            blendXfermode = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);
        } else if (blendMode == 4) {
            blendXfermode = new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN);
        } else if (blendMode == 5) {
            blendXfermode = new PorterDuffXfermode(PorterDuff.Mode.OVERLAY);
        } else if (blendMode == 6) {
            blendXfermode = new PorterDuffXfermode(PorterDuff.Mode.ADD);
        }

        backgroundPaint.setXfermode(blendXfermode);
    }

    protected void setStickerPosition(@NonNull DrawableSticker sticker) {
        // Adds a translation that centres the sticker in the view; it does not replace the
        // existing matrix. Example: a 1000×800 view and a 200×100 sticker give (400,350).
        float translateX = getWidth() - sticker.getWidth();
        float translateY = (getHeight() - sticker.getHeight()) / 2.0F;
        sticker.getMatrix().postTranslate(translateX / 2.0F, translateY);
    }

    public void setValidRect(Rect validRect) {
        // The stored Rect is the caller's own object, not a copy. The outside bands are painted in
        // transparent with SRC_IN.
        this.validRect = validRect;
        outsidePaint = new Paint();
        outsidePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        outsidePaint.setColor(Color.TRANSPARENT);
    }

}
