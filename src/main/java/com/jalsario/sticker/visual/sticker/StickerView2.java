/*
 * Holds an ordered list of stickers, draws them in list order with a white frame around the
 * handled one, and turns touches into changes of that sticker's matrix. onTouchEvent routes down,
 * move and up events to onDown, onMove and onUp, which share the gesture fields. Each move
 * rebuilds the matrix from the matrix saved at down rather than adding to the current one.
 * Placement, drag bounds and export all use area(): the valid rect, or the whole view when there
 * is no non-empty rect. Most list and selection changes are reported to the listener, often under
 * two method names.
 */
package com.jalsario.sticker.visual.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalsario.sticker.data.StickerMatrixInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The sticker canvas laid over the preview: draws its stickers (each with its own matrix) and lets the user pick
 * one, drag it with one finger, and scale and rotate it with two. Stickers live in the valid rect, the part of
 * the view the exported image covers.
 */
public class StickerView2 extends FrameLayout {

    /**
     * Sticker events. Every method has an empty default, so a listener overrides only the events it needs.
     * One gesture sends several of them: touching a sticker sends onStickerDown, onStickerSelected and
     * onStickerActionStart/onStickerInteractionStarted; dragging sends onStickerMove, pinching onStickerScaled;
     * lifting sends onStickerUp, onStickerActionEnd and, when the sticker moved, onStickerChanged/onStickerUpdated.
     * A tap on the selected sticker sends onStickerFocused, a double tap onStickerEdited.
     */
    public interface StickerOperationListener {
        default void onStickerAdded(Sticker sticker) {
        }

        default void onStickerDeleted(Sticker sticker) {
        }

        default void onMaxStickersReached() {
        }

        default void onStickerDown(@NonNull Sticker sticker) {
        }

        default void onStickerSelected(@NonNull Sticker sticker) {
        }

        default void onStickerActionStart(@NonNull Sticker sticker) {
        }

        default void onStickerInteractionStarted(Sticker sticker) {
        }

        default void onStickerMove(@NonNull Sticker sticker) {
        }

        default void onStickerScaled(@NonNull Sticker sticker) {
        }

        default void onStickerUp(@NonNull Sticker sticker) {
        }

        default void onStickerActionEnd() {
        }

        default void onStickerInteractionEnded(Sticker sticker) {
        }

        default void onStickerChanged(@NonNull Sticker sticker) {
        }

        default void onStickerUpdated(Sticker sticker) {
        }

        default void onStickerFocused(@NonNull Sticker sticker) {
        }

        default void onStickerEdited(@NonNull Sticker sticker) {
        }

        default void onStickerDeselected(@NonNull Sticker sticker) {
        }

        default void onStateChanged() {
        }

        default void onStickersChanged(List<Sticker> stickers) {
        }

        // Names the text style panel overrides.
        default void onStickerAdd(@NonNull Sticker sticker) {
        }

        default void onStickerEdit(@NonNull Sticker sticker) {
        }

        default void onStickerLimit() {
        }

        default void onStickerChange(@NonNull Sticker sticker) {
        }

        default void onStickerSelect(@NonNull Sticker sticker) {
        }

        default void onStickerUpdate(@NonNull Sticker sticker) {
        }

        default void onStickerListChange(List<Sticker> stickers) {
        }

        default void onDestroy() {
        }
    }

    /** The effect layer that owns this view (set with {@link #setStickerControlListener}). */
    public interface StickerEffectHost {
    }

    /**
     * Draw order: index 0 is drawn first, and the last sticker is drawn on top and is hit first by
     * findStickerAt.
     */
    private final List<Sticker> stickers = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    /**
     * The selected sticker, the one touches move and the frame marks; null when none is selected.
     */
    private Sticker handlingSticker;
    /**
     * Null or empty means the whole view serves as the area (see area()).
     */
    private Rect validRect;
    private StickerOperationListener listener;
    private StickerEffectHost controlListener;
    /**
     * Nothing in this class acts on it besides its getter.
     */
    private int scaleType;
    private boolean constrained = true;
    private boolean editable = true;
    private boolean editingMode = true;
    private boolean interactive = true;
    private boolean touchEnabled = true;
    private boolean interactionEnabled = true;
    private boolean hideCurrent;
    /**
     * The last play time passed to setTimestamp; the stickers get it through tick.
     */
    private long timestamp;

    // gesture state
    private final Matrix downMatrix = new Matrix();
    /**
     * The finger position at down, or after a finger lifts the remaining finger's position; drag
     * offsets are measured from it.
     */
    private final PointF downPoint = new PointF();
    /**
     * Finger spacing when the second finger went down. 0 means there is no pinch baseline, which
     * makes onMove treat the gesture as a drag.
     */
    private float downDistance;
    /**
     * Angle in degrees of the line from finger 0 to finger 1 at that moment.
     */
    private float downAngle;
    /**
     * Set once the sticker has actually changed during this gesture; at up it decides between
     * onStickerChanged and onStickerFocused.
     */
    private boolean moved;
    /**
     * True from a down that hit a sticker until up or cancel; moves and pointer events are ignored
     * otherwise.
     */
    private boolean touchingHandled;
    /**
     * Whether the touched sticker was already the handled one before this down.
     */
    private boolean wasSelected;

    public StickerView2(Context context) {
        this(context, null);
    }

    public StickerView2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // A FrameLayout skips onDraw by default; without this the stickers and the frame would not
        // be drawn.
        setWillNotDraw(false);
        borderPaint.setStyle(Paint.Style.STROKE);
        // 2 dp, converted to pixels by the screen density.
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.WHITE);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Only a double tap inside the handled sticker reports onStickerEdited.
                if (handlingSticker != null && handlingSticker.containsPoint(new float[]{e.getX(), e.getY()})) {
                    if (listener != null) listener.onStickerEdited(handlingSticker);
                    return true;
                }
                return false;
            }
        });
    }

    // ---- stickers ----

    /** The live list, topmost last. */
    public List<Sticker> getStickers() {
        return stickers;
    }

    public void setStickers(@Nullable List<Sticker> list, boolean editable) {
        // The elements are copied into this view's own list, so later changes to the argument list
        // do not affect it. The selection is dropped if its sticker is not in the new list.
        stickers.clear();
        if (list != null) {
            stickers.addAll(list);
        }
        if (handlingSticker != null && !stickers.contains(handlingSticker)) {
            handlingSticker = null;
        }
        this.editable = editable;
        notifyListChanged();
        invalidate();
    }

    /** Adds the sticker centred in the valid rect and makes it the handled one. */
    public void addSticker(@NonNull Sticker sticker) {
        Rect area = area();
        Matrix matrix = new Matrix();
        // Example: area (0, 0, 1080, 1920) and a 200 x 100 sticker give a translation of (440,
        // 910), which puts the sticker's centre on the area's centre.
        matrix.postTranslate(area.exactCenterX() - sticker.getWidth() / 2f, area.exactCenterY() - sticker.getHeight() / 2f);
        sticker.setMatrix(matrix);
        add(sticker);
    }

    /** Adds the sticker placed by the info: centre as a fraction of the valid rect, scale, rotation in radians. */
    public void addStickerWithInfo(@NonNull Sticker sticker, @Nullable StickerMatrixInfo info) {
        if (info == null) {
            addSticker(sticker);
            return;
        }
        Rect area = area();
        Matrix matrix = new Matrix();
        // Order matters: the sticker's centre is moved to the origin first so that scale and
        // rotation act about it, and then the centre is moved into place. Example: centre (0.5,
        // 0.25) in area (0, 100, 1000, 1100) lands at (500, 350).
        matrix.postTranslate(-sticker.getWidth() / 2f, -sticker.getHeight() / 2f);
        matrix.postScale((float) info.getScaleX(), (float) info.getScaleY());
        matrix.postRotate((float) Math.toDegrees(info.getRotateRadius()));
        matrix.postTranslate((float) (area.left + info.getCenterX() * area.width()),
                (float) (area.top + info.getCenterY() * area.height()));
        sticker.setMatrix(matrix);
        add(sticker);
    }

    public void addStickerWithMatrix(@NonNull Sticker sticker, @Nullable StickerMatrixInfo info) {
        addStickerWithInfo(sticker, info);
    }

    private void add(Sticker sticker) {
        stickers.add(sticker);
        // A new sticker goes on top and becomes the handled one, without onStickerSelected being
        // sent.
        handlingSticker = sticker;
        if (listener != null) {
            listener.onStickerAdded(sticker);
            listener.onStickerAdd(sticker);
        }
        notifyListChanged();
        invalidate();
    }

    public void removeAll() {
        stickers.clear();
        handlingSticker = null;
        notifyListChanged();
        invalidate();
    }

    @Nullable
    public Sticker getLatestSticker() {
        // The last sticker in the list, which is the topmost one.
        return stickers.isEmpty() ? null : stickers.get(stickers.size() - 1);
    }

    public boolean isEmpty() {
        return stickers.isEmpty();
    }

    public boolean isStickerListEmpty() {
        return stickers.isEmpty();
    }

    // ---- selection ----

    public void setHandlingSticker(@Nullable Sticker sticker) {
        // Unlike deselectAll, this sends no listener call.
        handlingSticker = sticker;
        invalidate();
    }

    public boolean isHandlingSticker() {
        return handlingSticker != null;
    }

    public boolean hasNoSelection() {
        return handlingSticker == null;
    }

    public void clearSelection() {
        handlingSticker = null;
        invalidate();
    }

    public void deselectAll() {
        Sticker old = handlingSticker;
        handlingSticker = null;
        if (old != null && listener != null) listener.onStickerDeselected(old);
        invalidate();
    }

    // ---- settings ----

    public Rect getValidRect() {
        return validRect;
    }

    public void setValidRect(Rect rect) {
        // The rect is kept as given, not copied, and area() returns it directly.
        validRect = rect;
        invalidate();
    }

    public void setOnStickerOperationListener(StickerOperationListener listener) {
        this.listener = listener;
    }

    public void setStickerControlListener(StickerEffectHost host) {
        this.controlListener = host;
    }

    public StickerEffectHost getStickerControlListener() {
        return controlListener;
    }

    /** Kept for the host; 1 marks the animated-sticker layer. */
    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
    }

    public int getScaleType() {
        return scaleType;
    }

    /** Constrained: a dragged sticker's centre stays inside the valid rect. */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    /** Editable: the stickers take touches and the handled one shows its frame. */
    public void setEditable(boolean editable, boolean animate) {
        this.editable = editable;
        invalidate();
    }

    /** The frame of the handled sticker shows only in editing mode. */
    public void setEditingMode(boolean editingMode) {
        this.editingMode = editingMode;
        invalidate();
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public void setInteractionEnabled(boolean enabled, boolean directly) {
        this.interactionEnabled = enabled;
        // Only a direct disable drops the selection; otherwise the handled sticker stays selected
        // while touches are refused.
        if (!enabled && directly) {
            handlingSticker = null;
        }
        invalidate();
    }

    /** Hides the handled sticker (while it is edited elsewhere). */
    public void setHideCurrent(boolean hideCurrent) {
        this.hideCurrent = hideCurrent;
        invalidate();
    }

    /** Moves animated stickers to the given play time (ms). */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        // Every sticker in the list gets the time, including a hidden handled one.
        for (Sticker sticker : stickers) {
            sticker.tick(timestamp);
        }
        invalidate();
    }

    // ---- drawing and export ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Sticker sticker : stickers) {
            // A hidden handled sticker is skipped but keeps its place in the list.
            if (hideCurrent && sticker == handlingSticker) continue;
            sticker.draw(canvas);
        }
        // The frame needs the handled sticker to still be in the list, because setHandlingSticker
        // accepts any sticker.
        if (editable && editingMode && handlingSticker != null && !hideCurrent && stickers.contains(handlingSticker)) {
            float[] corners = new float[8];
            float[] mapped = new float[8];
            handlingSticker.getLocalCorners(corners);
            // Maps the sticker's local corners through its matrix to view coordinates. The four
            // lines then run top-left, top-right, bottom-right, bottom-left and back.
            handlingSticker.mapPoints(mapped, corners);
            // corners: top-left, top-right, bottom-left, bottom-right
            canvas.drawLine(mapped[0], mapped[1], mapped[2], mapped[3], borderPaint);
            canvas.drawLine(mapped[2], mapped[3], mapped[6], mapped[7], borderPaint);
            canvas.drawLine(mapped[6], mapped[7], mapped[4], mapped[5], borderPaint);
            canvas.drawLine(mapped[4], mapped[5], mapped[0], mapped[1], borderPaint);
        }
    }

    /** The stickers drawn over a transparent bitmap the size of the valid rect, or null without one. */
    @Nullable
    public Bitmap exportBitmap() {
        Rect area = area();
        if (area.width() <= 0 || area.height() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(area.width(), area.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shifts drawing so that the area's top-left corner becomes the bitmap's origin; parts
        // outside the area fall off the bitmap. hideCurrent is not checked here, so every listed
        // sticker is drawn, and no frame is drawn.
        canvas.translate(-area.left, -area.top);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        return bitmap;
    }

    @Nullable
    public Bitmap capture() {
        return exportBitmap();
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // If any of the four switches is off, the touch passes on to other views.
        if (!editable || !interactive || !touchEnabled || !interactionEnabled) {
            return false;
        }
        // The detector sees every event first, so double taps are recognised while the switch
        // below still handles the same events.
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(event);
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger on the touched sticker sets the pinch baseline from the current
                // matrix, so a pinch that follows a drag starts where the drag left off.
                if (touchingHandled && handlingSticker != null && event.getPointerCount() >= 2) {
                    downMatrix.set(handlingSticker.getMatrix());
                    downDistance = distance(event);
                    downAngle = angle(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                onMove(event);
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                if (touchingHandled && handlingSticker != null) {
                    // go on dragging with the finger that stays
                    int stay = event.getActionIndex() == 0 ? 1 : 0;
                    // Rebasing on the remaining finger stops the sticker from jumping back,
                    // because drags are measured from downPoint and downMatrix. Example: lifting
                    // pointer 0 keeps pointer 1.
                    downMatrix.set(handlingSticker.getMatrix());
                    downPoint.set(event.getX(stay), event.getY(stay));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onUp();
                return true;
            default:
                return true;
        }
    }

    private void onDown(MotionEvent event) {
        moved = false;
        // findStickerAt checks the topmost sticker first, so where stickers overlap the upper one
        // is hit.
        Sticker hit = findStickerAt(event.getX(), event.getY());
        Sticker previous = handlingSticker;
        if (hit == null) {
            touchingHandled = false;
            if (previous != null) {
                handlingSticker = null;
                if (listener != null) listener.onStickerDeselected(previous);
            }
            if (listener != null) listener.onStateChanged();
            invalidate();
            return;
        }
        touchingHandled = true;
        wasSelected = hit == previous;
        handlingSticker = hit;
        // the touched sticker comes to the top
        stickers.remove(hit);
        stickers.add(hit);
        downMatrix.set(hit.getMatrix());
        downPoint.set(event.getX(), event.getY());
        if (listener != null) {
            listener.onStickerDown(hit);
            if (!wasSelected) {
                listener.onStickerSelected(hit);
                listener.onStickerSelect(hit);
            }
            listener.onStickerActionStart(hit);
            listener.onStickerInteractionStarted(hit);
        }
        invalidate();
    }

    private void onMove(MotionEvent event) {
        if (!touchingHandled || handlingSticker == null) {
            return;
        }
        // Starting from downMatrix each time makes the transform absolute from the down position,
        // so rounding errors do not build up over many moves.
        Matrix matrix = new Matrix(downMatrix);
        if (event.getPointerCount() >= 2 && downDistance > 0) {
            // Scale and rotation pivot on the sticker's centre as placed at the baseline. Example:
            // fingers 100 px apart that move to 150 px give scale 1.5, and an angle that goes from
            // 10 to 30 degrees rotates by 20.
            PointF center = mappedCenter(downMatrix);
            float scale = distance(event) / downDistance;
            matrix.postScale(scale, scale, center.x, center.y);
            matrix.postRotate(angle(event) - downAngle, center.x, center.y);
            handlingSticker.setMatrix(matrix);
            moved = true;
            if (listener != null) listener.onStickerScaled(handlingSticker);
        } else {
            float dx = event.getX() - downPoint.x;
            float dy = event.getY() - downPoint.y;
            // Until the first real move, offsets under 4 dp are ignored, so a tap does not count
            // as a change.
            if (!moved && Math.hypot(dx, dy) < 4 * getResources().getDisplayMetrics().density) {
                return;
            }
            matrix.postTranslate(dx, dy);
            // Clamps the centre, not the bounds. Example: with the area's right edge at 1000, a
            // centre x of 1040 gets an extra translation of -40, and the sticker may still hang
            // over the edge.
            if (constrained) {
                Rect area = area();
                PointF center = mappedCenter(matrix);
                float cx = Math.max(area.left, Math.min(area.right, center.x));
                float cy = Math.max(area.top, Math.min(area.bottom, center.y));
                matrix.postTranslate(cx - center.x, cy - center.y);
            }
            handlingSticker.setMatrix(matrix);
            moved = true;
            if (listener != null) listener.onStickerMove(handlingSticker);
        }
        invalidate();
    }

    private void onUp() {
        // A gesture that hit no sticker only clears the flag and sends nothing.
        if (!touchingHandled || handlingSticker == null) {
            touchingHandled = false;
            return;
        }
        touchingHandled = false;
        Sticker sticker = handlingSticker;
        if (listener != null) {
            listener.onStickerUp(sticker);
            listener.onStickerActionEnd();
            listener.onStickerInteractionEnded(sticker);
            if (moved) {
                listener.onStickerChanged(sticker);
                listener.onStickerChange(sticker);
                listener.onStickerUpdated(sticker);
                listener.onStickerUpdate(sticker);
            } else if (wasSelected) {
                // Focus is sent only for an unmoved tap on a sticker that was already selected;
                // the first tap on a sticker only selects it.
                listener.onStickerFocused(sticker);
            }
        }
        // Clears the pinch baseline for the next gesture.
        downDistance = 0;
    }

    /** A held resize handle: scales the handled sticker about its centre by the finger's offset against its offset at down. */
    public void moveSelectedSticker(@NonNull MotionEvent event) {
        if (handlingSticker == null) {
            return;
        }
        // Uses the downMatrix and downPoint saved by the last down on this view. Example: centre
        // (500, 500), down at (600, 550) and the finger now at (650, 600) give scale x 150/100 =
        // 1.5 and scale y 100/50 = 2.
        PointF center = mappedCenter(downMatrix);
        Matrix matrix = new Matrix(downMatrix);
        matrix.postScale((event.getX() - center.x) / (downPoint.x - center.x), (event.getY() - center.y) / (downPoint.y - center.y), center.x, center.y);
        handlingSticker.setMatrix(matrix);
        invalidate();
    }

    @Nullable
    private Sticker findStickerAt(float x, float y) {
        // Walks from the end of the list, the top of the draw order, and returns the first sticker
        // that contains the point, or null.
        float[] point = {x, y};
        for (int i = stickers.size() - 1; i >= 0; i--) {
            Sticker sticker = stickers.get(i);
            if (sticker.containsPoint(point)) {
                return sticker;
            }
        }
        return null;
    }

    private PointF mappedCenter(Matrix matrix) {
        // Reads the handled sticker's size, so callers need a handled sticker. The centre is the
        // local point (width/2, height/2) mapped through the given matrix.
        float[] pts = {handlingSticker.getWidth() / 2f, handlingSticker.getHeight() / 2f};
        matrix.mapPoints(pts);
        return new PointF(pts[0], pts[1]);
    }

    private Rect area() {
        // An empty rect counts as none; the fallback is rebuilt from the current view size on each
        // call.
        if (validRect != null && !validRect.isEmpty()) {
            return validRect;
        }
        return new Rect(0, 0, getWidth(), getHeight());
    }

    private void notifyListChanged() {
        // Sends the live list under both listener names.
        if (listener != null) {
            listener.onStickersChanged(stickers);
            listener.onStickerListChange(stickers);
        }
    }

    /**
     * Spacing of pointers 0 and 1; it is called only when two or more pointers are down.
     */
    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    /**
     * Degrees from atan2, in -180..180. A difference near 360 between down and move rotates the
     * sticker to the same visual angle.
     */
    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
