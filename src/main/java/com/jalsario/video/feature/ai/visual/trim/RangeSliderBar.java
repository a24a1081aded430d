/*
 * Draws a horizontal trim bar with two range thumbs and a seek thumb, and turns drags into tick
 * indices reported to a RangeChangeListener. The constructor reads styled attributes, builds the
 * thumbs and calls setTickCount before setRange, so the index bounds exist before the start range
 * is checked. onMeasure and onLayout size the thumbs, while onSizeChanged and setRange turn
 * indices into X through getIntervalLength. onDraw paints the track, shading, highlight and time
 * labels from the thumbs' current X. onTouchEvent moves thumbs by pixel offsets, and on release
 * the settle methods round pixels back to indices; isDraggingRange and each thumb's pressed state
 * are shared between touch handling and drawing.
 */
package com.jalsario.video.feature.ai.visual.trim;

import widget.Thumb;

import app.feature.MediaUtils;
import app.feature.TimeFormatter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.SelneTix.tools.DensityUtils;

import ui.attrs.StyleableAttrs;

/**
 * Hosts three Thumb children: two range thumbs and a seek thumb. Pixel X comes from setX, and
 * the tick index from setTickIndex. Left thumb X is index * interval, while right and seek X add
 * leftPadding. With width 700, leftPadding 50 and segmentCount 5, the interval is 600 / 5 = 120,
 * so right index 3 sits at X 410.
 */
public class RangeSliderBar extends ViewGroup {
    /**
     * Used as the inset on both sides of the track (getRangeLength subtracts it twice) and as the
     * X offset of the right and seek thumbs.
     */
    private final int leftPadding;                      // 滑块左边间距
    /**
     * Passed to the seek thumb and used as its layout width; also the gap kept between the seek
     * thumb and the right thumb's X when clamping.
     */
    private final int rightPadding;                     // 滑块右边间距
    /**
     * Height of the two track lines; onDraw also uses twice this value as the gap under the bottom
     * line.
     */
    private final float barThickness;                   // 中间水平线宽度
    private final Paint rangePaint;                     // 选中范围画笔
    private final Paint outsidePaint;                   // 选中范围之外画笔
    private final Paint labelPaint;                     // 背景画笔
    private final Paint linePaint;                      // 画线画笔
    private final Paint textPaint;                      // 画文字画笔
    private final Thumb leftThumb;                // 左边滑块
    private final Thumb rightThumb;               // 右边滑块
    private final Thumb seekThumb;
    private final int minTickIndex = 0;                 // 最小的索引
    /**
     * Upper tick index used for pixel edges; setTickCount keeps it equal to segmentCount.
     */
    private int tickCount = 5;                          // 最大的索引
    /**
     * Top Y of the track lines, the shaded areas and the two range thumbs, fixed at 21dp.
     */
    private final int trackTop;

    private RangeChangeListener rangeChangeListener;    // 拖动监听
    /**
     * Smallest index gap that the settle methods keep between the left and right thumbs.
     */
    private final int defaultStep = 1;

    /**
     * Divisor in getIntervalLength and upper bound checked by isIndexOutOfBounds.
     */
    private int segmentCount = 5;                       //片段数量

    public interface RangeChangeListener {              // 自定义监听
        void onRangeChanged(RangeSliderBar rangeSliderBar, int leftThumbIndex, int rightThumbIndex, int segmentCount);
        void onSeekChanged(RangeSliderBar rangeSliderBar, int index);
        /**
         * action is 0 on touch down and 2 on release; thumb is 0 for left, 1 for right, 2 for seek
         * and 3 for a touch outside all thumbs (a range drag).
         */
        void onThumbAction(int action, int thumb);
    }

    public RangeSliderBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSliderBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attributes are read by position in StyleableAttrs.rangeSliderAttrs, so reordering that
        // array changes which value each index returns. Dimension defaults are raw pixels.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.rangeSliderAttrs, 0, 0); // 获取自定义属性

        leftPadding = typedArray.getDimensionPixelOffset(13, 7);
        rightPadding = typedArray.getDimensionPixelOffset(11, 7);

        barThickness = typedArray.getDimensionPixelOffset(3, 1);

        rangePaint = new Paint();
        rangePaint.setColor(typedArray.getColor(4, 0xA0000000));
        outsidePaint = new Paint();
        outsidePaint.setColor(typedArray.getColor(7, 0xA0000000));
        labelPaint = new Paint();
        labelPaint.setColor(typedArray.getColor(12, 0xFFE9C348));
        linePaint = new Paint();
        linePaint.setColor(typedArray.getColor(2, 0xFFFFFFFF));
        textPaint = new Paint();
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(typedArray.getDimensionPixelSize(6, 20));
        textPaint.setAntiAlias(true);

        // Converted from dp once, so the track top scales with screen density.
        trackTop = (int) DensityUtils.dpToPx(21.0F);

        //触摸事件距离滑动监听距离
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // init the thumb
        Drawable leftDrawable = typedArray.getDrawable(0);
        Drawable rightDrawable = typedArray.getDrawable(8);
        Drawable seekBarDrawable = typedArray.getDrawable(10);

        // A missing drawable attribute falls back to a plain white ColorDrawable; the left and
        // right thumbs get leftPadding, the seek thumb gets rightPadding.
        leftThumb = new Thumb(context, leftPadding, leftDrawable != null ? leftDrawable : new ColorDrawable(Color.WHITE));
        rightThumb = new Thumb(context, leftPadding, rightDrawable != null ? rightDrawable: new ColorDrawable(Color.WHITE));
        seekThumb = new Thumb(context, rightPadding, seekBarDrawable != null ? seekBarDrawable: new ColorDrawable(Color.WHITE));
        // setTickCount throws IllegalArgumentException for a count below 2, so a bad attribute
        // fails construction; it also sets segmentCount, which the default right index below
        // reads.
        int count = typedArray.getInteger(14, 5);
        setTickCount(count);

        // 获取索引，如果都没获取到设置默认的
        int defStart = 0;
        int leftThumbIndex = typedArray.getInteger(1, defStart);
        // Defaults to segmentCount, so without attributes the whole track is selected.
        int rightThumbIndex = typedArray.getInteger(9, segmentCount);

        // 设置当前选中的索引
        setRange(leftThumbIndex, rightThumbIndex);
        // Recycled only after the last attribute read; later reads from this array are not
        // allowed.
        typedArray.recycle();

        // setRange has already run while the view is unmeasured, so getRangeLength returned 0 and
        // every thumb sat at X 0 or leftPadding; onSizeChanged recomputes the positions once a
        // width is known.
        addView(leftThumb);
        addView(rightThumb);
        addView(seekThumb);
        // ViewGroup skips onDraw by default; without this the track and labels would not paint.
        setWillNotDraw(false);
    }

    /**
     * Default 30 * 1000; the move methods add it to or subtract it from the other thumb's tick
     * index and multiply by the interval to bound single-thumb drags.
     */
    private int maxDuration = 30 * 1000;

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    /**
     * Default 1000; combined with the opposite thumb's index in the same way as maxDuration to set
     * the other side of the bound.
     */
    private int minDuration = 1000;

    public void setMinDuration(int minDuration) {
        this.minDuration = minDuration;
    }

    /**
     * 获取left的索引
     *
     * @return 索引
     */
    public int getLeftIndex() {
        // Reads the index stored on the thumb, which setRange, the move methods and the settle
        // methods update.
        return leftThumb.getRangeIndex();
    }

    /**
     * 获取right的索引
     *
     * @return 索引
     */
    public int getRightIndex() {
        return rightThumb.getRangeIndex();
    }

    /**
     * 画条
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int barWith = getMeasuredWidth();
        int barHeight = getMeasuredHeight(); // 范围条高度
        int thumbWidth = leftThumb.getMeasuredWidth(); // 滑块宽度

        // Drawing follows the thumbs' pixel X, not their indices, so during a drag the bar tracks
        // the finger between ticks.
        float leftX = leftThumb.getX();
        float rightX = rightThumb.getX();

        float cap2 = barThickness * 2;
        // 画线条
        canvas.drawRect(leftX + thumbWidth, trackTop, rightX, trackTop + barThickness, linePaint); //top
        canvas.drawRect(leftX + thumbWidth, barHeight - cap2 - barThickness + DensityUtils.dpToPx(0.5f), rightX, barHeight - cap2 + DensityUtils.dpToPx(0.5f), linePaint);

        // 选中范围之外的区域
        if (leftX>0){
            canvas.drawRect(leftPadding, trackTop+barThickness, leftX + leftPadding, barHeight - cap2 - barThickness/2, outsidePaint);
        }
        // The right shade appears while the right thumb is short of the track end at width -
        // leftPadding.
        if (barWith-leftPadding>rightX){
            canvas.drawRect(rightX, trackTop+barThickness, barWith - leftPadding, barHeight - cap2 - barThickness/2, outsidePaint);
        }

        // 把选中的高亮
        canvas.drawRect(leftX + leftPadding, barThickness, rightX, barHeight - cap2, rangePaint);

        // 左右两个标签是否放不下
        boolean fullPlace = false;
        // Label bounds are filled by the branches below, then used when drawing each label.
        float leftLabelStartX = 0;
        float leftLabelEndX = 0;

        float rightLabelStartX = 0;
        float rightLabelEndX = 0;
        String pressedLeftText = null;
        String pressedRightText = null;

        // A range drag shows both labels, so first test whether they fit side by side in the gap
        // between the thumbs plus 10dp.
        if (isDraggingRange) {
            pressedLeftText = TimeFormatter.formatClockFromMillis(leftThumb.getRangeIndex());
            float pressedLeftWidth = textPaint.measureText(pressedLeftText);
            pressedRightText = TimeFormatter.formatClockFromMillis(rightThumb.getRangeIndex());
            float pressedRightWidth = textPaint.measureText(pressedRightText);


            float leftLabelWidth = pressedLeftWidth + MediaUtils.dpToPx(10);
            float rightLabelWidth = pressedRightWidth + MediaUtils.dpToPx(10);
            float space = MediaUtils.dpToPx(10) + rightX - leftX;

            float widthSub = MediaUtils.dpToPx(1);
            float boxWidth = leftLabelWidth + rightLabelWidth + widthSub;


            // At 1px per dp with 40px texts, widths are 50 and 50 and boxWidth is 101; with leftX
            // 100 and rightX 170, space is 80, so the pair is laid out together: start 40 + 100 -
            // 0.5 - 50 = 89.5, left end 139.5, right label 140 to 190.
            if (boxWidth > space) {
                fullPlace = true;
                leftLabelStartX = space / 2 + leftX - widthSub / 2 - leftLabelWidth;
                // Keeps the left label from starting off the left edge of the view.
                if (leftLabelStartX < 0) {
                    leftLabelStartX = leftX;
                }
                float leftLabelRight = leftLabelStartX + leftLabelWidth;
                // First tries pinning the right label to the track's right edge; if the left label
                // would then overlap it, the left label is pushed left instead.
                rightLabelEndX = getRightEdge();
                rightLabelStartX = rightLabelEndX - rightLabelWidth;
                leftLabelEndX = rightLabelStartX - widthSub / 2;
                if (leftLabelEndX < leftLabelRight) {
                    // 右标签靠右边界，左标签向左让位
                    leftLabelStartX = leftLabelEndX - leftLabelWidth;
                } else {
                    // 右标签紧跟在左标签之后
                    rightLabelStartX = widthSub / 2 + leftLabelRight;
                    rightLabelEndX = rightLabelWidth + rightLabelStartX;
                    leftLabelEndX = leftLabelRight;
                }
            }
        }
        // The left label shows while the left thumb is pressed or during a range drag; alone it is
        // text width + 10dp wide from leftX, moved left so it never passes getRightEdge.
        if (leftThumb.isPressed() || isDraggingRange) {
            if (!fullPlace) {
                pressedLeftText = TimeFormatter.formatClockFromMillis(leftThumb.getRangeIndex());
                float leftStartWidth = textPaint.measureText(pressedLeftText);
                leftLabelEndX = leftX + leftStartWidth + MediaUtils.dpToPx(10);
                if (leftLabelEndX > getRightEdge()) {
                    leftLabelEndX = getRightEdge();
                    leftLabelStartX = leftLabelEndX - leftStartWidth - MediaUtils.dpToPx(10);
                } else {
                    leftLabelStartX = leftX;
                }
            }
            // Label box is 18dp tall with 3dp corners; text starts 5dp inside with its baseline at
            // 14dp.
            canvas.drawRoundRect(leftLabelStartX, 0, leftLabelEndX, MediaUtils.dpToPx(18), MediaUtils.dpToPx(3), MediaUtils.dpToPx(3), labelPaint);
            canvas.drawText(pressedLeftText, leftLabelStartX + MediaUtils.dpToPx(5), MediaUtils.dpToPx(14), textPaint);
        }
        if (rightThumb.isPressed() || isDraggingRange) {
            float end;
            if (!fullPlace) {
                pressedRightText = TimeFormatter.formatClockFromMillis(rightThumb.getRangeIndex());
                float rightEndWidth = textPaint.measureText(pressedRightText);
                // Alone, the right label spans from centre - textWidth to centre + 10dp of the
                // right thumb; if that would start left of leftX, it starts at leftX and ends
                // textWidth + 10dp later.
                float rightThumbCenterX = rightX + thumbWidth / 2.0f;
                rightLabelEndX = rightThumbCenterX + MediaUtils.dpToPx(10);
                if (rightThumbCenterX - rightEndWidth < leftX) {
                    rightLabelEndX = rightEndWidth + leftX + MediaUtils.dpToPx(10);
                    end = leftX;
                } else {
                    end = rightLabelEndX - rightEndWidth - MediaUtils.dpToPx(10);
                }
            } else {
                // In the side-by-side layout the start comes from the pair computed above.
                end = rightLabelStartX;
            }
            canvas.drawRoundRect(end, 0, rightLabelEndX, MediaUtils.dpToPx(18), MediaUtils.dpToPx(3), MediaUtils.dpToPx(3), labelPaint);
            canvas.drawText(pressedRightText, end + MediaUtils.dpToPx(5), MediaUtils.dpToPx(14), textPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 测量元素宽高
        int thumbWidth = leftThumb.getMeasuredWidth();
        // Height is taken from the left thumb's measurement; the range thumbs end 3dp above it and
        // the seek thumb starts at 16dp.
        int barHeight = leftThumb.getMeasuredHeight();

        leftThumb.layout(0, trackTop, thumbWidth, barHeight - (int) DensityUtils.dpToPx(3.0F));
        rightThumb.layout(0, trackTop, thumbWidth, barHeight - (int) DensityUtils.dpToPx(3.0F));
        seekThumb.layout(0, (int) DensityUtils.dpToPx(16.0F), rightPadding, barHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);  // 获取默认宽度
        // Width is forced to EXACTLY the offered size, so getMeasuredWidth, and with it the
        // interval, equals the space the parent gives even under wrap_content.
        int size = View.MeasureSpec.makeMeasureSpec(widthSize, View.MeasureSpec.EXACTLY);

        // 测量相关的宽高
        super.onMeasure(size, heightMeasureSpec);
        leftThumb.measure(size, heightMeasureSpec); // 测量左边滑块宽度和范围条高度
        rightThumb.measure(size, heightMeasureSpec);
        seekThumb.measure(size, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // 设置选中的拖动位置
        leftThumb.setX(getLeftIndex() * getIntervalLength());
        rightThumb.setX(getRightIndex() * getIntervalLength() + leftPadding);
    }

    // 点击事件开始的X坐标、上次的X坐标和是否已开始滑动
    private int touchDownX;
    private int lastTouchX;
    private boolean isDragging;
    private final int touchSlop;

    // 是否正在拖动范围
    private boolean isDraggingRange = false;
    /**
     * Survives until release so the end of a range drag can be reported as action 2 for thumb 3.
     */
    private boolean rangeDragStarted = false;

    /**
     * 手指拖动事件处理
     * @param event event
     *
     * @return boolean
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for a disabled view means no further events of this gesture arrive.
        if (!this.isEnabled()) {
            return false;
        }

        boolean processed = false;
        isDraggingRange = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) event.getX();
                if (!isDragging && Math.abs(moveX - touchDownX) > touchSlop) {
                    isDragging = true;

                }
                if (isDragging) {
                    // Offset is from the previous event, not the down point, so each move applies
                    // only the new movement.
                    int offset = moveX - lastTouchX;
                     if (leftThumb.isPressed()) {
                        // Stops a scrolling parent from taking over the gesture once a thumb is
                        // dragged.
                        getParent().requestDisallowInterceptTouchEvent(true);
                        moveLeftThumb(offset);
                        // Moving a range thumb can leave the seek thumb outside the range, so it
                        // is clamped after each move.
                        clampSeekThumb();
                        invalidate();
                        processed = true;
                    } else if (rightThumb.isPressed()) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                        moveRightThumb(offset);
                        clampSeekThumb();
                        invalidate();
                        processed = true;
                    } else if (seekThumb.isPressed()) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                        moveSeekThumb(offset);
                         notifySeekChanged();
                        invalidate();
                        processed = true;
                    } else if (offset > 0 ? isRightRangeDraggable() : isLeftRangeDraggable()) {
                        isDraggingRange = true;
                        rangeDragStarted = true;
                        getParent().requestDisallowInterceptTouchEvent(true);
                         moveLeftThumb(offset);
                         moveRightThumb(offset);
                         clampSeekThumb();
                        invalidate();
                        processed = true;
                    }
                }
                // Updated even before the slop is passed, so the first drag offset counts from the
                // last event, not from the down point.
                lastTouchX = moveX;
                return processed;
            case MotionEvent.ACTION_DOWN:
                int downX = (int) event.getX();
                int downY = (int) event.getY();
                touchDownX = lastTouchX = downX;
                isDragging = false;
                // Hit tests run left, right, seek; the first thumb whose zone holds the point is
                // pressed and reported with action 0.
                if (!leftThumb.isPressed() && leftThumb.isInTargetZone(downX, downY)) {
                    notifyThumbAction(0, 0);
                    leftThumb.setPressed(true);
                } else if (!rightThumb.isPressed() && rightThumb.isInTargetZone(downX, downY)) {
                    notifyThumbAction(0, 1);
                    rightThumb.setPressed(true);
                } else if (!seekThumb.isPressed() && seekThumb.isInTargetZone(downX, downY)) {
                    notifyThumbAction(0, 2);
                    seekThumb.setPressed(true);
                } else if (seekThumb.isPressed() || leftThumb.isPressed() || leftThumb.isPressed()){
                    return processed;
                } else {
                    // A touch outside all thumbs is reported as thumb 3; a later move may turn it
                    // into a range drag.
                    notifyThumbAction(0, 3);
                }
                // Breaking to return true claims the gesture so the move events that follow are
                // delivered here.
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                touchDownX = lastTouchX = 0;
                // Lets the parent intercept touches again once the gesture ends.
                getParent().requestDisallowInterceptTouchEvent(false);
                if (leftThumb.isPressed()) {
                    // Rounds the released thumb to a tick index and clears its pressed state.
                    settleLeftThumb();
                    invalidate();
                    notifyThumbAction(2, 0);
                } else if (rightThumb.isPressed()) {
                    settleRightThumb();
                    invalidate();
                    notifyThumbAction(2, 1);
                } else if (seekThumb.isPressed()) {
                    releaseSeekThumb();
                    invalidate();
                    notifyThumbAction(2, 2);
                } else {
                    // release range drag
                    if (rangeDragStarted) {
                        notifyThumbAction(2, 3);
                    }
                    rangeDragStarted = false;
                    settleLeftThumb();
                    settleRightThumb();
                    invalidate();
                }
                break;
            default:
                return processed;
        }
        return true;
    }

    /**
     * 处理range的变化
     *
     * @param left  左边索引
     * @param right 右边索引
     */
    public void setRange(int left, int right) {
        // Both indices must lie in 0..segmentCount inclusive; a left index above the right one is
        // not rejected here.
        if (isIndexOutOfBounds(left, right)) {
            throw new IllegalArgumentException("Thumb index left " + left + ", or right " + right
                    + " is out of bounds. Check that it is greater than the minimum (" + minTickIndex
                    + ") and less than the maximum value (" + tickCount + ")");
        }
        if (leftThumb.getRangeIndex() != left) {
            leftThumb.setTickIndex(left);
        }

        if (rightThumb.getRangeIndex() != right) {
            rightThumb.setTickIndex(right);
        }
        // X is recomputed even when the indices did not change, and the seek thumb returns to the
        // left thumb's start; the listener is not notified.
        leftThumb.setX(getLeftIndex() * getIntervalLength());
        seekThumb.setX(getLeftIndex() * getIntervalLength() + leftPadding);
        rightThumb.setX(getRightIndex() * getIntervalLength() + leftPadding);

        invalidate();
    }

    /**
     * 设置回调
     *
     * @param listener listener
     */
    public void setRangeChangeListener(RangeChangeListener listener) {
        rangeChangeListener = listener;
    }

    /**
     * 设置播放位置
     * @param position 索引
     */
    public void setSeekThumbPos(int position) {
        // The position is in ticks and converted like the right thumb, then clamped. With interval
        // 120, leftPadding 50 and rightPadding 7, position 2 gives 290; with the left thumb at 120
        // and right at 410 the limits are 170 and 403, so it stays at 290.
        float newPos = position * getIntervalLength() + leftPadding;
        float spaceLeft = leftThumb.getX() + leftPadding;
        float spaceRight = rightThumb.getX() - rightPadding;

        if (newPos < spaceLeft) {
            newPos = spaceLeft;
        }
        if (newPos > spaceRight) {
            newPos = spaceRight;
        }
        seekThumb.setX(newPos);
    }

    public void setTickCount(int count) {
        // Sets both bounds at once and moves the right thumb's index to count; thumb X is not
        // recomputed here.
        if (isValidTickCount(count)) {
            tickCount = count;
            segmentCount = count;
            rightThumb.setTickIndex(count);
        } else {
            throw new IllegalArgumentException("tickCount less than 2; invalid tickCount.");
        }
    }

    /**
     * 验证相关的左右坐标
     *
     * @param leftThumbIndex  左索引
     * @param rightThumbIndex 右索引
     *
     * @return boolean
     */
    private boolean isIndexOutOfBounds(int leftThumbIndex, int rightThumbIndex) {
        return leftThumbIndex < minTickIndex || leftThumbIndex > segmentCount || rightThumbIndex < minTickIndex || rightThumbIndex > segmentCount;
    }

    /**
     * 检查tick个数是否有效
     *
     * @param count count
     *
     * @return boolean
     */
    private boolean isValidTickCount(int count) {
        // Counts of 0 or 1 are rejected, which also keeps segmentCount, the interval divisor, at 2
        // or more.
        return count > 1;
    }

    /**
     * 松开后左侧滑块对齐到索引
     */
    private void settleLeftThumb() {
        // Example: interval 120 and left X 250 give round(2.08) = 2; if the right index is also 2,
        // the left index becomes 1.
        int newIndex = pixelToTickIndex(leftThumb.getX());
        // 左侧不能超过右侧
        int rightThumbIndex = rightThumb.getRangeIndex();
        if (newIndex >= rightThumbIndex)
            newIndex = rightThumbIndex - defaultStep;
        if (leftThumb.getRangeIndex() != newIndex) {
            leftThumb.setTickIndex(newIndex);
            // Fires only when the rounded index differs from the stored one.
            notifyRangeChanged();
        }
        leftThumb.setPressed(false);
    }

    private void settleRightThumb() {
        // Right X includes leftPadding, so it is removed before rounding: X 410 with interval 120
        // gives 360 / 120 = 3.
        int newIndex = pixelToTickIndex(rightThumb.getX() - leftPadding);
        int leftThumbIndex = leftThumb.getRangeIndex();
        if (newIndex <= leftThumbIndex)
            newIndex = leftThumbIndex + defaultStep;

        if (rightThumb.getRangeIndex() != newIndex) {
            rightThumb.setTickIndex(newIndex);
            notifyRangeChanged();
        }
        rightThumb.setPressed(false);
    }


    /**
     * 移动左侧范围条
     */
    private void moveLeftThumb(int offset) {
        float cur = leftThumb.getX() + offset;
        float interval = getIntervalLength();
        float leftEdge = minTickIndex * interval;
        // The float arithmetic only converts tickCount; the edge is the pixel X of the last tick.
        float rightEdge = tickCount * 1.00f / 1.000f * interval;

        // Outside range drags, the left thumb is kept between (rightIndex - maxDuration) and
        // (rightIndex - minDuration) intervals.
        float minDuration = (rightThumb.getRangeIndex() - this.maxDuration) * interval;
        float maxDuration = (rightThumb.getRangeIndex() - this.minDuration) * interval;
        if (!isDraggingRange) {
            //最大/小边界
            leftEdge = Math.max(leftEdge, minDuration);
            rightEdge = Math.min(rightEdge, maxDuration);
        }

        //边界检查
        if (cur < leftEdge) {
            cur = leftEdge;
        }
        if (cur > rightEdge) {
            cur = rightEdge;
        }
        // After clamping, this holds only when leftEdge exceeds rightEdge; the thumb is then left
        // where it is.
        if (cur < leftEdge || cur > rightEdge) {
            return;
        }
        // The move is dropped whole if it would reach the right thumb's start at rightX -
        // leftPadding.
        if (cur < rightThumb.getX() - leftPadding) { // 左侧不能超过右侧
            leftThumb.setX(cur);
            // The index updates while dragging, so the listener fires each time the thumb crosses
            // a midpoint between ticks.
            int newIndex = pixelToTickIndex(cur);
            if (leftThumb.getRangeIndex() != newIndex) {
                leftThumb.setTickIndex(newIndex);
                notifyRangeChanged();
            }
        }
    }

    /**
     * 移动右侧范围条
     */
    private void moveRightThumb(int offset) {
        float cur = rightThumb.getX() + offset;
        float interval = getIntervalLength();
        // Pixel X of the right thumb at the last tick, including leftPadding.
        float rightEdge = tickCount * 1.00f / 1.000f * interval + leftPadding; // 右侧可移动边界
        // Outside range drags, the right thumb is kept between (leftIndex + minDuration) and
        // (leftIndex + maxDuration) intervals.
        float minDuration = (getLeftIndex() + this.minDuration) * interval + leftPadding;
        float maxDuration = (getLeftIndex() + this.maxDuration) * interval + leftPadding;
        float leftEdge = minTickIndex * interval + leftPadding;
        if (!isDraggingRange) {
            rightEdge = Math.min(maxDuration, rightEdge);
            leftEdge = Math.max(minDuration, leftEdge);
        }
        if (cur > rightEdge) {
            cur = rightEdge;
        }
        if (cur < leftEdge) {
            cur = leftEdge;
        }
        if (cur < leftEdge || cur > rightEdge) {
            return;
        }
        // The move is dropped whole unless the thumb stays right of the left thumb's end at leftX
        // + leftPadding.
        if (cur > leftThumb.getX() + leftPadding) { // 右侧不能小于左侧
            rightThumb.setX(cur);
            int newIndex = pixelToTickIndex(cur - leftPadding);
            if (rightThumb.getRangeIndex() != newIndex) {
                rightThumb.setTickIndex(newIndex);
                notifyRangeChanged();
            }
        }
    }

    /**
     * 移动播放滑块
     */
    private void moveSeekThumb(int offset) {
        // Clamped between the left thumb's end and rightPadding short of the right thumb; the
        // caller sends the seek callback.
        float cur = seekThumb.getX() + offset;
        float spaceLeft = leftThumb.getX() + leftPadding;
        float spaceRight = rightThumb.getX() - rightPadding;
        if (cur < spaceLeft) {
            cur = spaceLeft;
        }
        if (cur > spaceRight) {
            cur = spaceRight;
        }
        seekThumb.setX(cur);
    }

    private void clampSeekThumb() {
        float cur = seekThumb.getX();
        float spaceLeft = leftThumb.getX() + leftPadding;
        float spaceRight = rightThumb.getX() - rightPadding;
        // Only a seek thumb outside the range is moved back to its start and reported with the
        // left index; one inside is left alone with no callback.
        if (cur < spaceLeft || cur > spaceRight) {
            // set seekbar to start
            cur = spaceLeft;
            seekThumb.setX(cur);
            if (rangeChangeListener != null) {
                rangeChangeListener.onSeekChanged(this, getLeftIndex());
            }
        }
    }

    private boolean isLeftRangeDraggable() {
        float leftX = leftThumb.getX();
        float interval = getIntervalLength();
        float rightEdge = tickCount * 1.00f / 1.000f * interval;
        // Strict bounds: a left thumb at X 0 makes a leftward range drag impossible.
        return leftX > minTickIndex * interval && leftX < rightEdge && leftX < rightThumb.getX() - leftPadding;
    }

    private boolean isRightRangeDraggable() {
        float rightX = rightThumb.getX();
        float interval = getIntervalLength();
        float leftEdge = leftPadding + minTickIndex * interval;
        float rightEdge = leftPadding + tickCount * 1.00f / 1.000f * interval;
        // Strict bounds: a right thumb at its last tick makes a rightward range drag impossible.
        return rightX > leftEdge && rightX < rightEdge && rightX > leftThumb.getX() + leftPadding;
    }

    /**
     * 滑动seekbar的开始结束时间变化
     */
    private void notifySeekChanged() {
        if (rangeChangeListener != null) {
            // Adds whole intervals between the seek thumb and the left thumb's end; the cast
            // truncates. Interval 120, left index 1 at X 120 and seek X 410 give 1 + (410 - 120 -
            // 50) / 120 = 1 + 2 = 3.
            int rel = leftThumb.getRangeIndex() + (int)((seekThumb.getX() - leftThumb.getX() - leftPadding) / getIntervalLength());
            rangeChangeListener.onSeekChanged(this, rel);
        }
    }

    /**
     * 滑动范围条的开始结束时间变化
     */
    private void notifyRangeChanged() {
        if (rangeChangeListener != null) {
            // segmentCount is passed so the listener can turn indices into fractions of the whole
            // track.
            rangeChangeListener.onRangeChanged(this, getLeftIndex(), getRightIndex(), segmentCount);
        }
    }

    /**
     * 滑块触碰变化的起始和结束
     *
     * @param action 变化类型
     * @param role 触碰区域
     */
    private void notifyThumbAction(int action, int role) {
        if (rangeChangeListener != null) {
            rangeChangeListener.onThumbAction(action, role);
        }
    }

    private void releaseSeekThumb() {
        // The seek thumb is not snapped to a tick on release; only its pressed state is cleared.
        seekThumb.setPressed(false);
    }


    /**
     * interval
     *
     * @return interval value
     */
    private float getIntervalLength() {
        // Float division, so the interval is fractional; it is 0 before the view is measured.
        return getRangeLength() / segmentCount;
    }

    /**
     * 当前布局宽度
     *
     * @return float
     */
    private float getRangeLength() {

        // Track width between the two insets; 0 when the view is narrower than leftPadding, as
        // before measurement.
        return getMeasuredWidth() < leftPadding ? 0 : (getMeasuredWidth() - leftPadding * 2);
    }

    private float getRightEdge(){
        // Right thumb X at the last tick: with leftPadding 50, five ticks and interval 120 it is
        // 650; labels are kept left of it.
        return leftPadding + tickCount * 1.00f / 1.000f * getIntervalLength();
    }

    /**
     * 根据x坐标返回对应的索引
     *
     * @param x x轴
     *
     * @return int
     */
    public int pixelToTickIndex(float x) {
        // Rounds to the nearest tick, halves going up: x 180 with interval 120 gives round(1.5) =
        // 2.
        return Math.round(x / getIntervalLength());
    }
}
