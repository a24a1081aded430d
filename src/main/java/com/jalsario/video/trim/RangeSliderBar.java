/*
 * Draws and drives a video trim bar in which two edge thumbs bound a selected span of tick indices
 * and a seek thumb moves inside that span. On a down event onTouchEvent picks a thumb. On move it
 * shifts that thumb, or both edge thumbs together when the touch started off every thumb. On
 * release it snaps the indices and reports each step to a single RangeChangeListener. Pixel
 * positions are the thumbs' x values and indices are each Thumb's range index. getIntervalLength
 * links the two and depends on the measured width. onDraw reads the pressed flags and
 * draggingRange left by onTouchEvent to decide which time labels to paint.
 */
package com.jalsario.video.trim;

import widget.Thumb;

import app.feature.MediaUtils;
import app.feature.TimeFormatter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.SelneTix.tools.Logger;

import ui.attrs.StyleableAttrs;

/**
 * Range slider with a left and a right thumb bounding the selected range
 * and a seek thumb moving between them.
 */
public class RangeSliderBar
        extends ViewGroup {
    private RangeChangeListener rangeChangeListener;

    /**
     * Callbacks for the host. thumbIndex in onThumbAction is 0 for the left thumb, 1 for the
     * right, 2 for the seek thumb and 3 for a touch on the bar that hit none of them.
     */
    public interface RangeChangeListener {

        void onThumbAction(int action, int thumbIndex);

        void onRangeChanged(RangeSliderBar rangeBar, int leftThumbIndex, int rightThumbIndex, int seekThumbIndex);

        void onSeekChanged(RangeSliderBar rangeBar, int seekThumbIndex);

        void onLimitReached();
    }

    /**
     * Multiplies every left-bound computation; with 0 the left end of the track is x = 0.
     */
    private final int defaultLeftIndex = 0;
    private int tickCount = 5;
    /**
     * Divides every right-bound computation; with 1 the right bound is interval times tickCount,
     * the full range length.
     */
    private final int defaultRightIndex = 1;
    /**
     * Both this and tickCount are written only by setTickCount, with the same value; this one
     * splits the range length into pixel intervals.
     */
    private int intervalCount = 5;

    /**
     * Measured in ticks: during single-thumb drags these bound the difference between the right
     * and left indices.
     */
    private int maxDuration;
    private int minDuration = 0;
    private boolean isLimit20Seconds = true;
    /**
     * Keeps onLimitReached to one call until a left or right thumb is pressed again; range drags
     * do not reset it.
     */
    private boolean limitNotified = false;

    private final Thumb leftThumb;
    private final Thumb rightThumb;
    private final Thumb seekThumb;

    private final float trackHeight;
    private final int thumbWidth;
    private final int seekThumbWidth;
    private final int zeroOffset;

    private final Paint selectedPaint;
    private final Paint unselectedPaint;
    private final Paint labelBackgroundPaint;
    private final Paint borderPaint;
    private final Paint labelTextPaint;

    /**
     * Distance from the down point that a move must exceed before any thumb moves.
     */
    private final int touchSlop;

    /**
     * x of the previous event, from which each move delta is taken; downX is the origin for the
     * slop test.
     */
    private int lastX;
    private int downX;
    private boolean isDragging;
    /**
     * True only after a move that dragged both thumbs together; it is cleared at the start of
     * every touch event, so onDraw shows both labels until the next event arrives.
     */
    private boolean draggingRange;
    /**
     * Remembers that a range drag happened in this gesture so release can report index 3; cleared
     * on release.
     */
    boolean dragged;

    public RangeSliderBar(Context context,
                          AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSliderBar(Context context,
                          AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);

        // The integer arguments to the getters below are positions in
        // StyleableAttrs.rangeSliderAttrs, and the second arguments are defaults used when an
        // attribute is absent.
        final TypedArray attributes = context.obtainStyledAttributes(attrs,
                StyleableAttrs.rangeSliderAttrs,
                0,
                0);
        thumbWidth = attributes.getDimensionPixelOffset(13, 7);
        seekThumbWidth = attributes.getDimensionPixelOffset(11, 7);
        zeroOffset = 0;
        trackHeight = attributes.getDimensionPixelOffset(3, 1);

        selectedPaint = new Paint();
        selectedPaint.setColor(attributes.getColor(4, 0xA0000000));

        unselectedPaint = new Paint();
        unselectedPaint.setColor(attributes.getColor(7, 0xA0000000));

        labelBackgroundPaint = new Paint();
        labelBackgroundPaint.setColor(attributes.getColor(12, 0xFFE9C348));

        borderPaint = new Paint();
        borderPaint.setColor(attributes.getColor(2, 0xFF000000));

        labelTextPaint = new Paint();
        labelTextPaint.setColor(Color.WHITE);
        labelTextPaint.setTextSize(attributes.getDimensionPixelSize(6, 20));
        labelTextPaint.setAntiAlias(true);

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();

        Drawable leftThumbDrawable = attributes.getDrawable(0);
        Drawable rightThumbDrawable = attributes.getDrawable(8);
        Drawable seekThumbDrawable = attributes.getDrawable(10);

        // Missing thumb drawables fall back to an opaque black ColorDrawable, so each Thumb gets a
        // non-null drawable.
        leftThumbDrawable = leftThumbDrawable != null ? leftThumbDrawable : new ColorDrawable(0xFF000000);
        rightThumbDrawable = rightThumbDrawable != null ? rightThumbDrawable : new ColorDrawable(0xFF000000);
        seekThumbDrawable = seekThumbDrawable != null ? seekThumbDrawable : new ColorDrawable(0xFF000000);

        leftThumb = new Thumb(context, thumbWidth, leftThumbDrawable);
        rightThumb = new Thumb(context, thumbWidth, rightThumbDrawable);
        seekThumb = new Thumb(context, seekThumbWidth, seekThumbDrawable);

        // Must run after rightThumb exists, since setTickCount sets its tick index. It must also
        // run before the right-index default is read, so that default equals the new
        // intervalCount; a tick count of 8 with no right-index attribute gives a range of 0 to 8.
        final int tickCount = attributes.getInteger(14, 5);
        setTickCount(tickCount);

        final int leftThumbIndex = attributes.getInteger(1, defaultLeftIndex);
        final int rightThumbIndex = attributes.getInteger(9, intervalCount);
        // Runs before measurement, so the interval length is 0 and every thumb sits at x = 0 until
        // onSizeChanged places the edge thumbs.
        setRangeIndices(leftThumbIndex, rightThumbIndex);

        attributes.recycle();

        addView(leftThumb);
        addView(rightThumb);
        addView(seekThumb);

        // ViewGroup skips onDraw by default; clearing this flag lets the track and labels be
        // painted.
        setWillNotDraw(false);
    }


    /**
     * Snaps the seek thumb back to the selection's left edge, not to the nearest edge, whenever an
     * edge thumb has passed it.
     */
    private void clampSeekThumb() {
        if (seekThumb.getX() < leftThumb.getX() + thumbWidth || seekThumb.getX() > rightThumb.getX() - seekThumbWidth) {
            seekThumb.setX(leftThumb.getX() + thumbWidth);
        }

    }

    /**
     * Gate for leftward range drags: true only while the left thumb is strictly inside the track
     * (0 < x < range length) and clear of the right thumb, so a left thumb resting at x = 0 stops
     * the whole range.
     */
    private boolean canMoveLeftThumb() {
        float x = leftThumb.getX();
        float interval = getIntervalLength();
        float minX = interval * defaultLeftIndex;
        float maxX = interval * (tickCount * 1.0f) / defaultRightIndex;
        return x > minX && x < maxX && x < rightThumb.getX() - thumbWidth;
    }

    /**
     * Mirror for rightward range drags; the right thumb's x is offset by thumbWidth, so its track
     * runs from thumbWidth to thumbWidth plus the range length.
     */
    private boolean canMoveRightThumb() {
        float x = rightThumb.getX();
        float interval = getIntervalLength();
        float minX = thumbWidth + interval * defaultLeftIndex;
        float maxX = thumbWidth + interval * (tickCount * 1.0f) / defaultRightIndex;
        return x > minX && x < maxX && x > leftThumb.getX() + thumbWidth;
    }

    /**
     * Pixel width of one tick step: a measured width of 520 and a thumbWidth of 10 give a range
     * length of 500, and with intervalCount 5 each interval is 100 px.
     */
    private float getIntervalLength() {
        return getRangeLength() / intervalCount;
    }

    /**
     * Largest right-thumb x, thumbWidth plus the full range length (510 in the example above);
     * also the right limit for time labels.
     */
    private float getRightEdge() {
        return thumbWidth + getIntervalLength() * (tickCount * 1.0f) / defaultRightIndex;
    }

    private float getLeftEdge() {
        return getIntervalLength() * defaultLeftIndex;
    }

    /**
     * Track length left after reserving one thumb width at each end; 0 while the view is narrower
     * than one thumb, including before measurement.
     */
    private float getRangeLength() {
        final int width = getMeasuredWidth();
        return width < thumbWidth ? 0 : width - 2 * thumbWidth;
    }

    /**
     * Clamps between the left thumb's right edge and the point where the seek thumb's own right
     * edge meets the right thumb.
     */
    private void moveSeekThumb(int dx) {
        float seekX = seekThumb.getX() + dx;
        float startX = leftThumb.getX() + thumbWidth;
        float endX = rightThumb.getX() - seekThumbWidth;

        if (seekX < startX) {
            seekX = startX;
        }
        if (seekX > endX) seekX = endX;

        seekThumb.setX(seekX);
    }

    /**
     * Moves within the track and, for single-thumb drags, within the duration window; the tick
     * index and onRangeChanged change only when the rounded index changes. With interval 100,
     * right index 4, maxDuration 3 and minDuration 1, the left x is clamped to 100..300, that is
     * indices 1 to 3.
     */
    private void moveLeftThumb(int dx) {
        boolean needTriggerLimit = false;

        float leftThumbX = leftThumb.getX() + dx;

        float interval = getIntervalLength();
        float minLeftX = interval * defaultLeftIndex;
        float maxLeftX = (tickCount * 1.0f / defaultRightIndex) * interval;

        // When a single thumb is dragged, the min/max durations bound the range as well
        if (!draggingRange) {
            minLeftX = Math.max(minLeftX, (getRightIndex() - maxDuration) * interval);
            maxLeftX = Math.min(maxLeftX, (getRightIndex() - minDuration) * interval);
        }

        // Reaching the lower bound means the span hit its largest allowed size (or the track start
        // during a range drag), and only this clamp arms the limit callback.
        if (leftThumbX < minLeftX) {
            leftThumbX = minLeftX;
            needTriggerLimit = true;
        }
        if (leftThumbX > maxLeftX) {
            leftThumbX = maxLeftX;
        }

        // Even after clamping, the move is dropped if the left thumb's right edge would reach the
        // right thumb, so the thumbs never overlap.
        if (leftThumbX >= minLeftX && leftThumbX <= maxLeftX && leftThumbX < rightThumb.getX() - thumbWidth) {
            leftThumb.setX(leftThumbX);
            int startIndex = positionToIndex(leftThumbX);
            if (leftThumb.getRangeIndex() != startIndex) {
                leftThumb.setTickIndex(startIndex);
                notifyRangeChanged();
            }
        }

        if (needTriggerLimit && isLimit20Seconds && !limitNotified && rangeChangeListener != null) {
            limitNotified = true;
            rangeChangeListener.onLimitReached();
        }
    }

    /**
     * Mirror of moveLeftThumb with the duration window measured from the left index; the index
     * comes from x minus thumbWidth, so with interval 100 and thumbWidth 10 an x of 410 maps to
     * index 4.
     */
    private void moveRightThumb(int dx) {
        boolean needTriggerLimit = false;

        float rightThumbX = rightThumb.getX() + dx;

        float interval = getIntervalLength();
        float minRightX = thumbWidth + (interval * defaultLeftIndex);
        float maxRightX = thumbWidth + (tickCount * 1.0f / defaultRightIndex) * interval;

        // When a single thumb is dragged, the min/max durations bound the range as well
        if (!draggingRange) {
            maxRightX = Math.min((getLeftIndex() + maxDuration) * interval + thumbWidth, maxRightX);
            minRightX = Math.max((getLeftIndex() + minDuration) * interval + thumbWidth, minRightX);
        }

        // Here the upper clamp is the max-duration side, so only it arms the limit callback.
        if (rightThumbX > maxRightX) {
            needTriggerLimit = true;
            rightThumbX = maxRightX;
        }
        if (rightThumbX < minRightX) {
            rightThumbX = minRightX;
        }

        if (rightThumbX >= minRightX && rightThumbX <= maxRightX && rightThumbX > leftThumb.getX() + thumbWidth) {
            rightThumb.setX(rightThumbX);

            int endIndex = positionToIndex(rightThumbX - thumbWidth);
            if (rightThumb.getRangeIndex() != endIndex) {
                rightThumb.setTickIndex(endIndex);
                notifyRangeChanged();
            }
        }

        if (needTriggerLimit && isLimit20Seconds && !limitNotified && rangeChangeListener != null) {
            limitNotified = true;
            rangeChangeListener.onLimitReached();
        }
    }

    /**
     * Valid indices run from 0 through intervalCount inclusive; left and right are not compared
     * with each other here.
     */
    private boolean isIndexOutOfRange(final int leftThumbIndex,
                                      final int rightThumbIndex) {
        return leftThumbIndex < 0 ||
                leftThumbIndex > intervalCount ||
                rightThumbIndex < 0 ||
                rightThumbIndex > intervalCount;
    }

    private boolean isValidTickCount(final int tickCount) {
        return tickCount > 1;
    }

    /**
     * Rounds to the nearest tick: with interval 100, x = 149 gives 1 and x = 150 gives 2. Callers
     * subtract thumbWidth first for the right thumb.
     */
    public int positionToIndex(final float x) {
        return Math.round(x / getIntervalLength());
    }

    private void notifyThumbAction(int action, int index) {
        if (rangeChangeListener != null)
            rangeChangeListener.onThumbAction(action, index);
    }

    /**
     * While an edge thumb is pressed, its own index is reported. Otherwise the left index is added
     * to the whole intervals between the selection start and the seek thumb, truncated. Left index
     * 1 at x 100, thumbWidth 10, interval 100 and seek x 260 give 1 + 1 = 2.
     */
    private void notifySeekChanged() {
        if (rangeChangeListener != null) {
            if (leftThumb.isPressed()) {
                rangeChangeListener.onSeekChanged(this,
                        leftThumb.getRangeIndex());
            } else if (rightThumb.isPressed()) {
                rangeChangeListener.onSeekChanged(this,
                        rightThumb.getRangeIndex());
            } else {
                int seekIndex = leftThumb.getRangeIndex() +
                        (int) ((seekThumb.getX() - leftThumb.getX() - thumbWidth) / getIntervalLength());
                rangeChangeListener.onSeekChanged(this,
                        seekIndex);
            }
        }
    }

    /**
     * Sends the current indices of both thumbs, with intervalCount in the last argument.
     */
    private void notifyRangeChanged() {
        if (rangeChangeListener != null)
            rangeChangeListener.onRangeChanged(this,
                    getLeftIndex(),
                    getRightIndex(),
                    intervalCount);
    }

    public int getRightIndex() {
        return rightThumb.getRangeIndex();
    }

    public int getLeftIndex() {
        return leftThumb.getRangeIndex();
    }

    /**
     * Paints the two border strips of the selection, dims the track outside the thumbs and fills
     * the selected area. It then draws rounded time labels above a pressed edge thumb, or above
     * both during a range drag.
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        final int barWidth = leftThumb.getMeasuredWidth();
        final float leftThumbX = leftThumb.getX();
        final float rightThumbX = rightThumb.getX();


        // The 25 dp and 4 dp offsets are the same insets onLayout gives the edge thumbs.
        float top = height - trackHeight;
        canvas.drawRect(barWidth + leftThumbX, MediaUtils.dpToPx(25), rightThumbX, trackHeight + MediaUtils.dpToPx(25), borderPaint);
        canvas.drawRect(barWidth + leftThumbX, top - MediaUtils.dpToPx(4), rightThumbX, height - MediaUtils.dpToPx(4), borderPaint);

        canvas.drawRect(0, MediaUtils.dpToPx(4), leftThumbX + thumbWidth, height - MediaUtils.dpToPx(4), unselectedPaint);
        canvas.drawRect(rightThumbX, MediaUtils.dpToPx(4), width, height - MediaUtils.dpToPx(4), unselectedPaint);
        canvas.drawRect(leftThumbX + thumbWidth, trackHeight, rightThumbX, top, selectedPaint);

        // Each label is its text width plus 10 dp, 18 dp tall, with the text drawn 5 dp in from
        // its left.
        float startTextX = 0;
        float startTextRight = 0;
        float endTextX = 0;
        float endTextRight = 0;
        String startTime = null;
        String endTime = null;

        boolean needMergeTime = false;
        // If both labels plus a 1 dp gap are wider than the space between the thumbs plus 10 dp,
        // they are laid out as a pair around the selection's middle instead of at each thumb.
        if (draggingRange) {
            startTime = TimeFormatter.formatClockMillis(getLeftIndex());
            final float startTimeWidth = labelTextPaint.measureText(startTime);

            endTime = TimeFormatter.formatClockMillis(getRightIndex());
            final float endTimeWidth = labelTextPaint.measureText(endTime);
            float startWidth = startTimeWidth + MediaUtils.dpToPx(10);
            float endWidth = endTimeWidth + MediaUtils.dpToPx(10);
            float widthParams = MediaUtils.dpToPx(10) + rightThumbX - leftThumbX;
            float spaceWidth = MediaUtils.dpToPx(1);
            // Both labels do not fit between the thumbs: place them side by side
            if (startWidth + endWidth + spaceWidth > widthParams) {
                needMergeTime = true;
                float halfSpace = spaceWidth / 2;
                // The start label ends half a gap before the middle of widthParams measured from
                // leftThumbX; a negative start falls back to the left thumb's x.
                startTextX = widthParams / 2 + leftThumbX - halfSpace - startWidth;
                if (startTextX < 0) {
                    startTextX = leftThumbX;
                }
                float startEnd = startTextX + startWidth;

                endTextRight = getRightEdge();
                endTextX = endTextRight - endWidth;
                startTextRight = endTextX - halfSpace;

                if (startTextRight < startEnd) {
                    // The end label sticks to the right edge, the start label sits just before it
                    startTextX = startTextRight - startWidth;
                } else {
                    // Otherwise the end label follows the start label after half a gap.
                    endTextX = halfSpace + startEnd;
                    startTextRight = startEnd;
                    endTextRight = endWidth + endTextX;
                }
            }
        }


        // Without merging, the start label begins at the left thumb and shifts left only if its
        // right edge would pass getRightEdge.
        if (leftThumb.isPressed() || draggingRange) {
            if (!needMergeTime) {
                startTime = TimeFormatter.formatClockMillis(leftThumb.getRangeIndex());
                final float timeWidth = labelTextPaint.measureText(startTime);

                startTextRight = leftThumbX + timeWidth + MediaUtils.dpToPx(10);
                if (startTextRight > getRightEdge()) {
                    startTextRight = getRightEdge();
                    startTextX = startTextRight - timeWidth - MediaUtils.dpToPx(10);
                } else {
                    startTextX = leftThumbX;
                }
            }
            float textLeft = startTextX + MediaUtils.dpToPx(5);

            canvas.drawRoundRect(startTextX, 0, startTextRight, MediaUtils.dpToPx(18), MediaUtils.dpToPx(3), MediaUtils.dpToPx(3), labelBackgroundPaint);
            canvas.drawText(startTime, textLeft, MediaUtils.dpToPx(14), labelTextPaint);
        }

        if (rightThumb.isPressed() || draggingRange) {
            if (!needMergeTime) {
                endTime = TimeFormatter.formatClockMillis(rightThumb.getRangeIndex());
                final float timeWidth = labelTextPaint.measureText(endTime);

                // The end label normally ends 10 dp past the middle of the right thumb; if its
                // text would then start left of the left thumb, the label starts at the left thumb
                // instead.
                float rx = rightThumbX + (barWidth / 2f);
                endTextRight = rx + MediaUtils.dpToPx(10);
                if (rx - timeWidth < leftThumbX) {
                    endTextRight = leftThumbX + timeWidth + MediaUtils.dpToPx(10);
                    endTextX = leftThumbX;
                } else {
                    endTextX = endTextRight - timeWidth - MediaUtils.dpToPx(10);
                }

            }
            float textLeft = endTextX + MediaUtils.dpToPx(5);

            canvas.drawRoundRect(endTextX, 0, endTextRight, MediaUtils.dpToPx(18), MediaUtils.dpToPx(3), MediaUtils.dpToPx(3), labelBackgroundPaint);
            canvas.drawText(endTime, textLeft, MediaUtils.dpToPx(14), labelTextPaint);
        }
    }

    /**
     * Each child is laid out with left 0, so the x values given to setX are positions within this
     * view; the seek thumb's vertical band is larger than the edge thumbs'.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        int barWidth = leftThumb.getMeasuredWidth();
        int barHeight = leftThumb.getMeasuredHeight();
        leftThumb.layout(0, MediaUtils.dpToPx(25), barWidth, barHeight - MediaUtils.dpToPx(4));
        seekThumb.layout(0, MediaUtils.dpToPx(21), seekThumbWidth, barHeight - MediaUtils.dpToPx(1));
        rightThumb.layout(0, MediaUtils.dpToPx(25), barWidth, barHeight - MediaUtils.dpToPx(4));
    }

    /**
     * Forces an exact width equal to the spec size and measures each thumb with the same specs.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);

        super.onMeasure(newWidthMeasureSpec, heightMeasureSpec);

        leftThumb.measure(newWidthMeasureSpec, heightMeasureSpec);
        rightThumb.measure(newWidthMeasureSpec, heightMeasureSpec);
        seekThumb.measure(newWidthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Re-places the edge thumbs from their stored indices because the interval length follows the
     * width; the seek thumb is not moved here.
     */
    @Override
    protected void onSizeChanged(final int width, final int height, final int oldWidth, final int oldHeight) {
        leftThumb.setX(getLeftIndex() * getIntervalLength());
        rightThumb.setX(getRightIndex() * getIntervalLength() + thumbWidth);
    }

    /**
     * Down returns true so the gesture keeps coming here, except when the left or seek thumb is
     * still marked pressed and the touch hits nothing new, which returns false.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (!isEnabled()) return false;
        draggingRange = false;
        boolean res = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                final int x = (int) event.getX();
                final int y = (int) event.getY();
                downX = x;
                lastX = downX;
                isDragging = false;

                // Hit tests run left, right, seek, so the left thumb wins where zones overlap;
                // pressing an edge thumb resets the limit flag and hides the seek thumb until
                // release.
                if (!leftThumb.isPressed() && leftThumb.isInTargetZone(x, y)) {
                    notifyThumbAction(MotionEvent.ACTION_DOWN, 0);
                    limitNotified = false;
                    leftThumb.setPressed(true);
                    seekThumb.setVisibility(INVISIBLE);
                } else if (!rightThumb.isPressed() && (rightThumb.isInTargetZone(x, y) ||
                        (x > rightThumb.getX() && rightThumb.isInTargetZone((x + seekThumbWidth), y)))) {
                    notifyThumbAction(MotionEvent.ACTION_DOWN, 1);
                    limitNotified = false;
                    rightThumb.setPressed(true);
                    seekThumb.setVisibility(INVISIBLE);
                } else if (!seekThumb.isPressed() && seekThumb.isInTargetZone(x, y)) {
                    notifyThumbAction(MotionEvent.ACTION_DOWN, 2);
                    seekThumb.setPressed(true);
                } else {
                    if (!seekThumb.isPressed()) {
                        if (leftThumb.isPressed()) {
                            return false;
                        }
                        if (!leftThumb.isPressed()) {
                            // A touch that hits no thumb reports index 3, and a later move may
                            // turn it into a range drag.
                            notifyThumbAction(MotionEvent.ACTION_DOWN, 3);
                        }

                    } else {
                        return false;
                    }
                }

                return true;
            }

            case MotionEvent.ACTION_MOVE: {
                final int x = (int) event.getX();

                // The slop is measured from downX, but lastX is updated on every move, so the
                // first step after the slop moves thumbs only by the distance since the previous
                // event.
                if (!isDragging && Math.abs(x - downX) > touchSlop) {
                    isDragging = true;
                }

                if (isDragging) {
                    final int dx = x - lastX;

                    if (leftThumb.isPressed()) {
                        // Keeps a parent such as a scrolling container from taking over the
                        // gesture; released again on up or cancel.
                        getParent().requestDisallowInterceptTouchEvent(true);
                        moveLeftThumb(dx);
                        // After an edge thumb moves, the seek thumb is pulled back inside the
                        // selection before its position is reported.
                        clampSeekThumb();
                        notifySeekChanged();
                        invalidate();
                        res = true;
                    } else if (rightThumb.isPressed()) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                        moveRightThumb(dx);
                        clampSeekThumb();
                        notifySeekChanged();
                        invalidate();
                        res = true;
                    } else if (seekThumb.isPressed()) {

                        getParent().requestDisallowInterceptTouchEvent(true);
                        moveSeekThumb(dx);

                        notifySeekChanged();
                        invalidate();
                        res = true;
                    } else {
                        // A range drag is allowed only when the thumb on the side of motion can
                        // still move, and a dx of 0 counts as leftward. Both thumbs take the same
                        // dx with the duration window off, since draggingRange is set first.
                        if ((dx > 0 && canMoveRightThumb()) || (dx <= 0 && canMoveLeftThumb())) {
                            draggingRange = true;
                            dragged = true;
                            getParent().requestDisallowInterceptTouchEvent(true);

                            moveLeftThumb(dx);
                            moveRightThumb(dx);

                            clampSeekThumb();

                            notifySeekChanged();
                            invalidate();
                            res = true;
                        }
                    }
                }

                lastX = x;
            }
            break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                seekThumb.setVisibility(VISIBLE);

                isDragging = false;
                // Clears the gesture state so the next down starts fresh.
                lastX = 0;
                downX = 0;
                getParent().requestDisallowInterceptTouchEvent(false);
                // Action 2 reports the release of a thumb or of the dragged range
                if (leftThumb.isPressed()) {
                    releaseLeftThumb();
                    invalidate();
                    notifyThumbAction(2, 0);
                } else if (rightThumb.isPressed()) {
                    releaseRightThumb();
                    invalidate();
                    notifyThumbAction(2, 1);
                } else if (seekThumb.isPressed()) {
                    releaseSeekThumb();
                    invalidate();
                    notifyThumbAction(2, 2);
                } else {
                    if (dragged) {
                        notifyThumbAction(2, 3);
                    }
                    dragged = false;

                    // After a range drag or a plain tap, both edge thumbs recompute their indices
                    // from their positions.
                    releaseLeftThumb();
                    releaseRightThumb();
                    invalidate();
                }
                return true;

            default:
                break;
        }

        return res;
    }

    /**
     * Only clears the press; the seek thumb is not snapped to a tick.
     */
    private void releaseSeekThumb() {

        seekThumb.setPressed(false);
    }

    /**
     * Snaps the index to the tick nearest the thumb and keeps it at least one tick past the left
     * index; the pixel x is not changed, so the thumb may rest between ticks.
     */
    private void releaseRightThumb() {
        int endIndex = positionToIndex(rightThumb.getX() - thumbWidth);

        int start = leftThumb.getRangeIndex();
        if (endIndex <= start) {
            endIndex = start + 1;
        }
        if (rightThumb.getRangeIndex() != endIndex) {
            rightThumb.setTickIndex(endIndex);
            notifyRangeChanged();
        }
        rightThumb.setPressed(false);
    }


    /**
     * Mirror of releaseRightThumb: the left index is kept at least one tick below the right index.
     */
    private void releaseLeftThumb() {
        int startIndex = positionToIndex(leftThumb.getX());

        int end = rightThumb.getRangeIndex();
        if (startIndex >= end) {
            startIndex = end - 1;
        }
        if (leftThumb.getRangeIndex() != startIndex) {
            leftThumb.setTickIndex(startIndex);
            notifyRangeChanged();
        }
        leftThumb.setPressed(false);
    }


    /**
     * Validates against 0..intervalCount, which the message calls tickCount since both hold the
     * same value. It then places the edge thumbs on their ticks and the seek thumb at the
     * selection start. With interval 100 and thumbWidth 10, indices 1 and 4 give left x 100, seek
     * x 110 and right x 410.
     */
    public void setRangeIndices(final int leftThumbIndex,
                                final int rightThumbIndex) {
        if (isIndexOutOfRange(leftThumbIndex, rightThumbIndex)) {
            StringBuilder sb = new StringBuilder();
            sb.append("Thumb index left ")
                    .append(leftThumbIndex)
                    .append(", or ")
                    .append("right ")
                    .append(rightThumbIndex)
                    .append(" is out of bounds. Check that it ")
                    .append("is greater than the minimum (")
                    .append(defaultLeftIndex)
                    .append(") and less than the maximum value ")
                    .append("(")
                    .append(tickCount)
                    .append(")");
            throw new IllegalArgumentException(sb.toString());
        }

        if (leftThumb.getRangeIndex() != leftThumbIndex) {
            leftThumb.setTickIndex(leftThumbIndex);
        }

        if (rightThumb.getRangeIndex() != rightThumbIndex) {
            rightThumb.setTickIndex(rightThumbIndex);
        }

        leftThumb.setX(getLeftIndex() * getIntervalLength());
        seekThumb.setX(getLeftIndex() * getIntervalLength() + thumbWidth);
        rightThumb.setX(getRightIndex() * getIntervalLength() + thumbWidth);
        invalidate();
    }

    /**
     * Uses the same thumbWidth offset as the right thumb, logs the values, then clamps into the
     * selection. Index 2 with interval 100 and thumbWidth 10 gives 210, which stays between 110
     * and 403 when the thumbs sit at 100 and 410 and seekThumbWidth is 7.
     */
    public void setSeekThumbPos(int index) {
        float pos = index * getIntervalLength() + thumbWidth;
        float min = (leftThumb.getX() + thumbWidth);

        float max = (rightThumb.getX() - seekThumbWidth);
        Logger.logDebug("jdoe", "setSeekThumbPos01[x:" + pos + ",start:" + min + ",end:" + max + "];mTickCount=" + intervalCount + ";getIntervalLength=" + getIntervalLength() + ";getMeasuredWidth=" + getMeasuredWidth() + ";index=" + index);
        pos = pos < min ? min : pos;
        pos = pos > max ? max : pos;
        seekThumb.setX(pos);
    }

    /**
     * Counts below 2 are rejected. The right index moves to the last tick without moving any thumb
     * or checking the left index.
     */
    public void setTickCount(final int tickCount) {
        if (isValidTickCount(tickCount)) {
            this.tickCount = tickCount;
            intervalCount = tickCount;
            rightThumb.setTickIndex(tickCount);
        } else {
            throw new IllegalArgumentException("tickCount less than "
                    + "2; invalid tickCount.");
        }
    }

    /**
     * Largest span in ticks, applied only while a single edge thumb is dragged.
     */
    public void setMaxDuration(int time) {
        this.maxDuration = time;
    }

    /**
     * Smallest span in ticks, applied only while a single edge thumb is dragged.
     */
    public void setMinDuration(int time) {
        this.minDuration = time;
    }

    /**
     * Gates onLimitReached; when false, reaching the limit only clamps.
     */
    public void setIsLimit20Seconds(boolean isLimit) {
        this.isLimit20Seconds = isLimit;
    }

    /**
     * A later call replaces the earlier listener, and null stops all notifications.
     */
    public void setRangeChangeListener(RangeChangeListener listener) {
        this.rangeChangeListener = listener;

    }

}
