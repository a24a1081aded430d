/*
 * Converts layout data given in sample-rectangle units into view-pixel geometry, builds stroked
 * border shapes from it, and renders them into an offscreen bitmap that goes to a CropListener.
 * setLayoutData scales the geometry and calls rebuildOutlines. rebuildOutlines picks the stroke
 * width and radius, refills the shape list and calls renderResult. setFrameStyle restyles through
 * the same path. resultBitmap is swapped and recycled under lock. When gestures are enabled,
 * touches become drag deltas and pinch ratios, which are forwarded with the index the listener's
 * hitTest returned at touch-down.
 */
package layout.frame;

import app.assets.BitmapUtils;
import app.assets.GestureMath;
import app.layout.frame.LayoutConverter;

import graphics.shape.BorderShape;
import graphics.shape.CropListener;
import graphics.shape.ItemListener;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.jalsario.layout.data.LayoutData;
import com.jalsario.layout.data.LayoutVector;

import java.util.ArrayList;
import java.util.List;

import ui.geometry.AnchoredRect;
import ui.geometry.Pair2;

public class LayoutFrameView extends ImageView {


    Bitmap resultBitmap;

    Paint paint;
    /**
     * Opaque white by default; setFrameColor keeps every later color fully opaque.
     */
    private int frameColor = Color.parseColor("#FFFFFFFF");
    /**
     * A percentage of handleSize, not pixels: rebuildOutlines turns the default 50 with handleSize
     * 20 into a 10 px stroke.
     */
    private float frameWidth = 50;
    /**
     * setLayoutData recomputes this as 20 sample units expressed in view pixels.
     */
    private float handleSize = 20;

    /**
     * Points here and in the other geometry lists are already scaled to view pixels by
     * setLayoutData.
     */
    List<List<LayoutVector>> polygons;
    List<List<LayoutVector>> separatorLines;
    List<LayoutData.LayoutRectF> rects;
    List<BorderShape> outlines;

    private boolean drawOuterBorder = true;
    /**
     * A percentage of half the shorter side of each rect, applied in rebuildOutlines.
     */
    private float frameRadius;


    /**
     * Origin-based bounds the size of viewSize, passed to every rect border as its clipping frame.
     */
    AnchoredRect viewBounds;
    private boolean gestureEnabled;
    /**
     * A single finger must move farther than this from downPoint before it counts as a drag.
     */
    private final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    private final PointF lastTouchPoint = new PointF();
    private final PointF downPoint = new PointF();

    /**
     * Last two-pointer distance; each move divides the new distance by it, so scale ratios are
     * incremental rather than cumulative.
     */
    float pinchDistance;
    /**
     * Once a second pointer lands, single-finger dragging stays off until the gesture ends.
     */
    boolean isPinching;
    /**
     * -1 means nothing selected; set from the listener's hitTest at touch-down and reset on up or
     * cancel.
     */
    int selectedIndex = -1;

    // 0: none, 1: drag, 2: pinch zoom
    int touchMode = 0;
    /**
     * Guards resultBitmap across renderResult, getResultBM and clearResult.
     */
    Object lock = new Object();

    CropListener layoutViewListener;
    ItemListener layoutTouchAction;

    /**
     * Width in first, height in second; renderResult does nothing while this is null.
     */
    Pair2<Float> viewSize;
    int rotation;


    public LayoutFrameView(Context context) {
        this(context, null);
    }

    public LayoutFrameView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LayoutFrameView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public LayoutFrameView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Empties the geometry lists but leaves viewSize, styling and resultBitmap untouched, and
     * triggers no re-render.
     */
    private void clearData() {
        if (polygons != null) {
            polygons.clear();
        }
        if (rects != null) {
            rects.clear();
        }
        if (separatorLines != null) {
            separatorLines.clear();
        }
        if(outlines!=null){
            outlines.clear();
        }
    }


    /**
     * With no shapes, or with both width and radius at or below zero, the listener gets null and
     * the old bitmap is released. Otherwise shapes are drawn at viewSize and rotated back by
     * -rotation (90 becomes -90; 360 or 0 skips rotation). The old bitmap is recycled only after
     * the listener has received the new one.
     */
    private void renderResult() {
        if (viewSize == null) {
            return;
        }

        synchronized (lock){
            if (outlines == null || outlines.isEmpty()
                    || (0 >= frameWidth && 0 >= frameRadius)) {
                if (layoutViewListener != null) {
                    layoutViewListener.onBitmapChanged(null);
                }
                BitmapUtils.recycle(resultBitmap);
                resultBitmap = null;
                return;
            }

            // intValue truncates, so a 1080.7 px width yields a 1080 px bitmap.
            Bitmap result = Bitmap.createBitmap(viewSize.first.intValue(), viewSize.second.intValue(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            drawOutlines(canvas);
            if (layoutViewListener != null) {
                if (rotation % 360 != 0) {
                    result = BitmapUtils.rotate(result, -rotation, false, true);
                }
                layoutViewListener.onBitmapChanged(result);
                BitmapUtils.recycle(resultBitmap);
                resultBitmap = result;
            }
        }

    }


    /**
     * Reuses the shared paint, overwriting color, style, width and path effect per shape; returns
     * true once at least one shape was drawn.
     */
    private boolean drawOutlines(Canvas canvas) {
        boolean drawn = false;
        if (outlines != null && !outlines.isEmpty()) {
            canvas.save();
            for (BorderShape outline : outlines) {
                if (outline.strokeWidth <= 0 && outline.radius <= 0) {
                    //边框与圆角都为0，不渲染
                    continue;
                }
                paint.setColor(outline.color);
                paint.setStyle(outline.style);
                paint.setStrokeWidth(outline.strokeWidth);
                paint.setPathEffect(outline.getEffect());
                canvas.drawPath(outline.getPath(), paint);
                drawn = true;
            }
            canvas.restore();
        }
        return drawn;
    }


    private void init(Context context, AttributeSet attrs) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        updatePaint();
    }

    private void rebuildOutlines() {
        // Example with handleSize 20: a width of 50 gives 10, and 37 gives 7.4, floored to 7. A
        // width of 5 gives 1.0, which is raised to 2 so thin frames stay visible. A width of 0
        // stays 0.
        float frameWidth = handleSize * (this.frameWidth / 100f);
        if (frameWidth > 0 && frameWidth < 2.0f) {
            frameWidth = 2.0f;
        } else {
            frameWidth = (float) Math.floor(frameWidth);
        }


        if (outlines == null) {
            outlines = new ArrayList<>();
        } else {
            outlines.clear();
        }

        // Without rects, the frame is an outer border plus separator lines; with rects, each rect
        // gets its own rounded border.
        if (rects == null || rects.isEmpty()) {

            if (drawOuterBorder) {
                Path path = new Path();
                // Falls back to the view's current size before any layout data has set viewSize.
                path.addRect(new RectF(0, 0,
                                (viewSize == null ? getWidth() : viewSize.first.floatValue())
                                , (viewSize == null ? getHeight() : viewSize.second.floatValue()))
                        , Path.Direction.CW);
                BorderShape outline = new BorderShape();
                // A stroke is centered on its path, so half of a stroke along the bitmap edge is
                // cut off; doubling keeps the visible part equal to frameWidth.
                outline.strokeWidth = frameWidth * 2;
                outline.color = frameColor;
                outline.style = Paint.Style.STROKE;
                outline.setPath(path);
                outlines.add(outline);
            }


            // All separator polylines share one path and one stroke. A list with three or more
            // points is closed into a polygon, while two points stay an open segment. Every list
            // must hold at least one point for get(0).
            if (separatorLines != null && !separatorLines.isEmpty()) {
                Path path = new Path();
                for (List<LayoutVector> lines : separatorLines) {
                    LayoutVector first = lines.get(0);
                    path.moveTo(first.x, first.y);
                    for (int index = 1; index < lines.size(); index++) {
                        LayoutVector point = lines.get(index);
                        path.lineTo(point.x, point.y);
                    }
                    if (lines.size() >= 3) {
                        path.lineTo(first.x, first.y);
                        path.close();
                    }
                }
                BorderShape outline = new BorderShape();
                outline.strokeWidth = frameWidth;
                outline.color = frameColor;
                outline.style = Paint.Style.STROKE;
                outline.setPath(path);
                outlines.add(outline);
            }

        } else {
            for (LayoutData.LayoutRectF s : rects) {
                LayoutData.LayoutPoint p1 = new LayoutData.LayoutPoint(s.cgRect.left, s.cgRect.top);
                LayoutData.LayoutPoint p2 = new LayoutData.LayoutPoint(s.cgRect.right, s.cgRect.bottom);
                PointF p3f = new LayoutData.LayoutPoint(p1.x, p1.y);
                PointF p4f = new LayoutData.LayoutPoint(p2.x, p2.y);
                AnchoredRect rect = new AnchoredRect(p3f.x, p3f.y, p4f.x - p3f.x, p4f.y - p3f.y);

                // Example: a 200x100 rect with frameRadius 50 gives min 100 / 2 = 50, then 50 * 50
                // / 100 = 25 px, floored to 25.
                float radius = (float) Math.floor((Math.min(rect.getWidth(), rect.getHeight()) / 2) * frameRadius / 100f);
                BorderShape outline = new BorderShape();
                outline.radius = radius;
                outline.strokeWidth = frameWidth;
                outline.color = frameColor;
                outline.buildBorder(viewBounds, rect);
                outlines.add(outline);
            }
        }
        renderResult();
    }

    private void updatePaint() {
        paint.setColor(this.frameColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(this.frameWidth);
    }

    /**
     * Without a listener, selectedIndex keeps its value, which is -1 after the previous gesture
     * ended.
     */
    private void selectFrameAt(float x, float y) {
        if (layoutViewListener != null) {
            selectedIndex = layoutViewListener.hitTest(x, y);
        }
    }

    private void setFrameColor(int frameColor) {
        // Forces alpha to full, so 0x00FF0000 becomes 0xFFFF0000.
        this.frameColor = 0xFF000000 | frameColor;
    }


    public void setLayoutData(LayoutData layoutData, Pair2<Float> layoutViewSize, int rotation) {

        // Null only empties the lists and returns, leaving the last rendered bitmap in place.
        if (layoutData == null) {
            clearData();
            return;
        }

        this.viewSize = new Pair2<>(layoutViewSize);
        this.viewBounds = new AnchoredRect(0, 0, layoutViewSize.first, layoutViewSize.second);
        this.rotation = rotation;

        if (!TextUtils.isEmpty(layoutData.frameColor)) {
            setFrameColor(Color.parseColor(layoutData.convertFrameColor()));
        }

        frameRadius = layoutData.frameRadius;
        frameWidth = layoutData.frameWidth;


        // Example: a 1000x1000 sample in a 540x540 view gives 20 / 1000 * 540 = 10.8 on both axes,
        // rounded up to 11.
        handleSize = (float) Math.ceil(Math.max(
                20.0f / layoutData.sampleRect.width() * layoutViewSize.first,
                20.0f / layoutData.sampleRect.height() * layoutViewSize.second));

        if (polygons != null) {
            polygons.clear();
        } else {
            polygons = new ArrayList<>();
        }
        // In mode 2 the converter's points are multiplied by the view size, so they are taken as
        // fractions of it, and no outer border is drawn.
        if (2 == LayoutConverter.normalizeMode(layoutData.type)) {
            drawOuterBorder = false;
            List<List<LayoutVector>> res = LayoutConverter.convertLayout(layoutData, layoutViewSize, rotation);
            for (List<LayoutVector> polygon : res) {
                List<LayoutVector> scaled = new ArrayList<>();
                for (PointF point : polygon) {
                    scaled.add(new LayoutVector(point.x * layoutViewSize.first, point.y * layoutViewSize.second));
                }
                this.polygons.add(scaled);
            }
        } else {
            drawOuterBorder = true;
            // Hollow polygons win over layers when present. Layer points are rounded to whole
            // pixels, while hollow points keep fractions; both map x / sampleWidth * viewWidth
            // (300 in a 1000-wide sample on a 500 px view gives 150).
            if (layoutData.hollowPolygons != null && !layoutData.hollowPolygons.isEmpty()) {
                for (List<LayoutData.LayoutPoint> f : layoutData.hollowPolygons) {
                    List<LayoutVector> points = new ArrayList<>();
                    for (PointF point : f) {
                        points.add(new LayoutVector(point.x / layoutData.sampleRect.width() * layoutViewSize.first
                                , point.y / layoutData.sampleRect.height() * layoutViewSize.second));
                    }
                    polygons.add(points);
                }
            } else {
                for (LayoutData.Layer f : layoutData.layers) {
                    List<LayoutVector> points = new ArrayList<>();
                    for (PointF point : f.points) {
                        points.add(new LayoutVector(Math.round(point.x / layoutData.sampleRect.width() * layoutViewSize.first)
                                , Math.round(point.y / layoutData.sampleRect.height() * layoutViewSize.second)));
                    }
                    polygons.add(points);
                }
            }
        }
        // Without sepLines in the data, the old list remains empty, or stays null if it never
        // existed.
        if (separatorLines != null) {
            separatorLines.clear();
        }
        if (layoutData.sepLines != null) {
            separatorLines = new ArrayList<>();
            for (List<LayoutData.LayoutPoint> f : layoutData.sepLines) {
                List<LayoutVector> points = new ArrayList<>();
                // Separator points follow the same mode split as the polygons: mode 2 goes through
                // the converter with the sample rect and rotation, and the rest are scaled and
                // rounded.
                if (2 == LayoutConverter.normalizeMode(layoutData.type)) {
                    for (PointF point : LayoutConverter.convertPoints(
                            f, layoutData.sampleRect.sampleRect(),
                            layoutViewSize, rotation, true)) {
                        points.add(new LayoutVector(point.x * layoutViewSize.first, point.y * layoutViewSize.second));
                    }
                } else {
                    for (PointF point : f) {
                        points.add(new LayoutVector(Math.round(point.x / layoutData.sampleRect.width() * layoutViewSize.first)
                                , Math.round(point.y / layoutData.sampleRect.height() * layoutViewSize.second)));
                    }
                }
                separatorLines.add(points);
            }
        }

        if (rects != null) {
            rects.clear();
        }
        // Null rect entries are skipped. Position and size are scaled per axis, and hasFrame is
        // carried over.
        if (layoutData.rects != null) {
            rects = new ArrayList<>();
            for (LayoutData.LayoutRectF f : layoutData.rects) {
                if (f == null) {
                    continue;
                }
                LayoutData.LayoutRectF rectF = new LayoutData.LayoutRectF(new AnchoredRect(
                        f.x / layoutData.sampleRect.width() * layoutViewSize.first
                        , f.y / layoutData.sampleRect.height() * layoutViewSize.second
                        , f.width / layoutData.sampleRect.width() * layoutViewSize.first
                        , f.height / layoutData.sampleRect.height() * layoutViewSize.second)
                        , f.hasFrame);
                rects.add(rectF);
            }
        }
        // Geometry must be in place before this call, because it builds the shapes and renders
        // straight away.
        rebuildOutlines();
    }


    /**
     * Receives an incremental ratio: a pinch growing from 200 to 220 px passes 1.1.
     */
    public void scaleSelected(float scale) {
        if (layoutViewListener != null) {
            layoutViewListener.onEdgeMoved(scale, selectedIndex);
        }
    }

    /**
     * Deltas are relative to the previous move event, not to the touch-down point.
     */
    public void moveSelected(float deltaX, float deltaY) {
        if (layoutViewListener != null) {
            layoutViewListener.onPointMoved(new PointF(deltaX, deltaY), selectedIndex);
        }
    }


    /**
     * Returns the shared bitmap itself; clearResult or the next render hands it to
     * BitmapUtils.recycle.
     */
    public Bitmap getResultBM() {
        synchronized (lock){
            return resultBitmap;
        }
    }

    public void clearResult(){
        synchronized (lock){
            BitmapUtils.recycle(resultBitmap);
            resultBitmap = null;
        }
    }

    /**
     * Width is a percentage of handleSize and radius a percentage of half the shorter rect side;
     * the result is rebuilt and re-rendered immediately.
     */
    public void setFrameStyle(int frameColor, float frameWidth, float frameRadius) {
        setFrameColor(frameColor);
        this.frameWidth = frameWidth;
        this.frameRadius = frameRadius;
        rebuildOutlines();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With gestures off, touch handling stays plain ImageView behavior.
        if (!gestureEnabled) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downPoint.set(event.getX(), event.getY());
                lastTouchPoint.set(event.getX(), event.getY());
                // Consuming the down event is what lets this view receive the later move and up
                // events.
                selectFrameAt(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second pointer starts a pinch; a third pointer does not reset the
                // baseline distance.
                if (event.getPointerCount() == 2) {
                    isPinching = true;
                    pinchDistance = GestureMath.pointerDistance(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A two-finger move always scales, even if a drag had already started.
                if (event.getPointerCount() == 2) {
                    float newDist = GestureMath.pointerDistance(event);
                    touchMode = 2;
                    scaleSelected(newDist / pinchDistance);
                    pinchDistance = newDist;
                } else if (!isPinching && (touchMode == 1
                        || Math.hypot(event.getX() - downPoint.x, event.getY() - downPoint.y) > touchSlop)) {
                    touchMode = 1;
                    float deltaX = event.getX() - lastTouchPoint.x;
                    float deltaY = event.getY() - lastTouchPoint.y;
                    moveSelected(deltaX, deltaY);
                    lastTouchPoint.set(event.getX(), event.getY());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a completed drag (1) or pinch (2) is reported; a plain tap leaves touchMode
                // 0 and reports nothing.
                if (layoutTouchAction != null && 0 != touchMode) {
                    layoutTouchAction.onItemSelected(null, touchMode);
                }
                // Resets all gesture state so the next touch-down starts fresh.
                touchMode = 0;
                isPinching = false;
                selectedIndex = -1;
                if (lastTouchPoint != null) {
                    lastTouchPoint.set(0, 0);
                }
                if (downPoint != null) {
                    downPoint.set(0, 0);
                }
                return true;
        }
        // Unhandled actions such as a lifted second pointer fall through to ImageView.
        return super.onTouchEvent(event);
    }


    /**
     * Off unless enabled here; onTouchEvent checks it on every event.
     */
    public void setGestureEnable(boolean enable) {
        this.gestureEnabled = enable;
    }

    public void setLayoutTouchAction(ItemListener listener) {
        this.layoutTouchAction = listener;
    }


    public void setLayoutViewListener(CropListener layoutViewListener) {
        this.layoutViewListener = layoutViewListener;
    }
}
