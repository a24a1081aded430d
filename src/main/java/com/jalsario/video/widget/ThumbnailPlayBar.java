/*
 * A seek bar for video: a draggable thumb over a strip of frame thumbnails, plus a play/pause
 * button. loadVideo turns the duration into the tick count and puts the thumb back at x 0. It then
 * installs a fresh adapter and starts extracting 8 frames, and each frame's bitmap reaches that
 * adapter through a posted task. Touches on the thumb layout and on this view both go through
 * onTouchEvent, which moves the thumb and reports progress as thumb x divided by the pixels per
 * tick. setSeekThumbPos maps a progress back to an x.
 */
package com.jalsario.video.widget;

import app.video.playback.MediaSource;

import trimkit.ThreadUtils;
import trimkit.ThumbnailAdapter;
import widget.Thumb;
import app.video.VideoTrimmer;

import app.feature.MediaUtils;
import com.jalsario.video.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsario.video.widget.recyclerView.SpeedLinearLayoutManager;

import ui.attrs.StyleableAttrs;

public class ThumbnailPlayBar extends FrameLayout {

    private Context context;

    /**
     * Number of progress steps across the track; loadVideo sets it from the duration, and
     * setTickCount rejects values below 2.
     */
    private int tickCount;
    /**
     * Read from attribute index 0 (default 6dp) and subtracted from trackWidth to give the largest
     * x the thumb may take.
     */
    private int thumbInset;
    private boolean canSlide = true;

    /**
     * x of the previous touch event, so each move shifts the thumb by the delta since that event
     * rather than since the down.
     */
    private int lastX;
    /**
     * x of the last ACTION_DOWN, compared against touchSlop to decide when a drag starts.
     */
    private int downX;
    private int touchSlop;
    private int trackWidth;
    /**
     * Width of one thumbnail cell, an eighth of trackWidth, matching the 8 frames requested in
     * loadVideo.
     */
    private int tickWidth;
    private int frameHeight;
    private boolean paused;
    /**
     * Set once a move passes touchSlop and cleared on up or cancel.
     */
    private boolean dragging;

    // views
    private ImageView playIcon;
    private FrameLayout playButton;
    private Thumb thumbView;

    @Nullable
    private ThumbnailAdapter thumbAdapter;

    private RecyclerView thumbList;

    @Nullable
    private ProgressChangeListener progressListener;

    public ThumbnailPlayBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThumbnailPlayBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private boolean isOutOfBounds(int minThumbIndex, int maxThumbIndex) {
        return minThumbIndex < 0
                || minThumbIndex > tickCount
                || maxThumbIndex < 0
                || maxThumbIndex > tickCount;
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        inflate(context, R.layout.thumbnail_play_bar, this);

        TypedArray typedArray =
                context.obtainStyledAttributes(
                        attrs, StyleableAttrs.thumbnailPlayBarAttrs, 0 /* defStyleAttr */, 0);
        // Attribute indices follow StyleableAttrs.thumbnailPlayBarAttrs: 0 inset, 1 thumb width, 2
        // frame height.
        thumbInset =
                typedArray.getDimensionPixelOffset(
                        0,
                        MediaUtils.dpToPx(6));

        int thumbWidth = typedArray.getDimensionPixelOffset(1, MediaUtils.dpToPx(80));

        // E.g. on a 1080px screen where 80dp is 240px, trackWidth is 840 and tickWidth is 105.
        trackWidth = MediaUtils.getScreenWidth() - thumbWidth;

        tickWidth = trackWidth / 8;

        frameHeight = typedArray.getDimensionPixelOffset(2, MediaUtils.dpToPx(42));

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        Drawable thumbDrawable = context.getDrawable(R.drawable.bubble_paddingbtm_nomal);

        thumbView = new Thumb(context, thumbInset, thumbDrawable);

        LinearLayout videoThumbLayout = findViewById(R.id.videoThumbLayout);
        videoThumbLayout.addView(thumbView);
        // Forwarding to onTouchEvent lets touches on the thumb layout drive the same press and
        // drag logic.
        videoThumbLayout.setOnTouchListener(this::onThumbTouch);

        playIcon = findViewById(R.id.playIcon);
        playButton = findViewById(R.id.playBtn);

        thumbList = findViewById(R.id.thumb_list);
        SpeedLinearLayoutManager layoutManager = new SpeedLinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        layoutManager.setHorizontalScrollEnabled(false);
        layoutManager.setVerticalScrollEnabled(false);
        thumbList.setLayoutManager(layoutManager);

        typedArray.recycle();

        // FrameLayout skips onDraw by default; this clears that flag so the view draws itself.
        setWillNotDraw(false);
    }

    /**
     * Pixels per tick; e.g. a range of 834 with tickCount 10 gives 83.4.
     */
    private float getIntervalLength() {
        return getRangeLength() / tickCount;
    }

    private float getRangeLength() {
        return this.trackWidth - thumbInset;
    }

    private boolean isValidTickCount(int tickCount) {
        return tickCount > 1;
    }

    private boolean onThumbTouch(View view, MotionEvent motionEvent) {
        return onTouchEvent(motionEvent);
    }

    //region bitmap action area

    private void addThumbBitmap(Bitmap bitmap) {
        this.thumbAdapter.addThumbnail(bitmap);
    }

    /**
     * Null bitmaps are dropped. Each bitmap is added through a TaskRunner task with zero delay,
     * only while the adapter it was extracted for is still the current one.
     */
    private void onThumbLoaded(ThumbnailAdapter adapter, Bitmap bitmap) {
        if (bitmap != null) {
            ThreadUtils.postDelayed("videoThumbnail", () -> {
                // loadVideo may have installed a new adapter before this task runs, so only
                // bitmaps for the current one are added.
                if (thumbAdapter == adapter) {
                    addThumbBitmap(bitmap);
                }
            }, 0L);
        }
    }

    //endregion

    //region touch event area

    private void moveThumb(int moveX) {
        float x = thumbView.getX() + moveX;
        float rangeLength = trackWidth - thumbInset;
        // Clamps x to 0..rangeLength; e.g. x 800 plus moveX 50 with range 834 stops at 834.
        if (x < 0) {
            x = 0f;
        }
        if (x > rangeLength) {
            x = rangeLength;
        }

        thumbView.setX(x);
    }

    private void notifyMove() {
        if (progressListener != null) {
            // Truncates toward zero; e.g. x 250 with interval 83.4 gives 2.99, reported as 2.
            int progress = (int) (thumbView.getX() / getIntervalLength());
            progressListener.onTouchMove(progress);
        }
    }

    private void notifyUp() {
        if (progressListener != null) {
            int progress = (int) (thumbView.getX() / getIntervalLength());

            progressListener.onTouchUp(progress);
        }
    }

    private void notifyDown() {
        if (progressListener != null) {
            int progress = (int) (thumbView.getX() / getIntervalLength());

            progressListener.onTouchDown(progress);
        }
    }

    private void releasePress() {
        thumbView.setPressed(false);
    }

    public boolean isPaused() {
        return this.paused;
    }

    public boolean isThumbPressed() {
        return this.thumbView.isPressed();
    }

    //endregion

    //region view event area

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Force an exact width taken from the given measure spec.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        // When sliding is off, the event is not consumed and no touch state changes.
        if (!canSlide) {
            return handled;
        }
        int touchedX = (int) event.getX();
        int touchedY = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.downX = touchedX;
                this.lastX = touchedX;

                // A down is claimed only if it lands in the thumb's target zone; returning false
                // there means later events of the gesture are not delivered here.
                if (!thumbView.isPressed()) {
                    if (thumbView.isInTargetZone(touchedX, touchedY)) {
                        thumbView.setPressed(true);
                        notifyDown();
                        handled = true;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    int absDiffX = Math.abs(touchedX - downX);
                    // E.g. down at 100 with slop 8: a move to 105 only updates lastX, and a move
                    // to 112 starts dragging with a delta of 7.
                    if (absDiffX > touchSlop) {
                        dragging = true;
                    }
                }

                if (dragging) {
                    int diffX = touchedX - lastX;
                    if (thumbView.isPressed()) {
                        // Keeps the parent from intercepting the rest of the gesture while the
                        // thumb is dragged.
                        getParent().requestDisallowInterceptTouchEvent(true);
                        moveThumb(diffX);
                        notifyMove();
                        invalidate();
                        handled = true;
                    }
                }

                lastX = touchedX;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                lastX = 0;
                downX = 0;
                // Lets the parent intercept again once the gesture ends.
                getParent().requestDisallowInterceptTouchEvent(false);
                if (thumbView.isPressed()) {
                    // Called before releasePress, so isThumbPressed is still true inside
                    // onTouchUp.
                    notifyUp();
                    releasePress();
                    invalidate();
                    handled = true;
                }
                break;

            default:
        }

        return handled;
    }

    //endregion

    public void clearThumbnails() {
        // Releases the adapter but keeps the reference, so late bitmaps for it can still be added.
        if (thumbAdapter != null) {
            thumbAdapter.release();
        }
    }

    public void resetThumbs(int minThumbIndex, int maxThumbIndex) {
        // The indices only gate the reset; the thumb always returns to x 0.
        if (isOutOfBounds(minThumbIndex, maxThumbIndex)) {
            throw new IllegalArgumentException("Thumb index left "
                    + minThumbIndex + ", or right "
                    + maxThumbIndex + " is out of bounds. Check that it is greater than the "
                    + "minimum (" + 0 + ") and less than the maximum value ("
                    + tickCount + ")");
        }

        thumbView.setX(0.0F);
    }

    public void loadVideo(MediaSource mediaSource, long duration) {
        // Duration is truncated to int and becomes the tick count, so it must be at least 2 or
        // setTickCount throws.
        setTickCount((int) duration);
        resetThumbs(0, (int) duration);

        ThumbnailAdapter adapter = new ThumbnailAdapter(context, tickWidth);
        thumbAdapter = adapter;
        thumbList.setAdapter(thumbAdapter);

        // Frames are requested at twice the cell width and height; each callback captures this
        // call's adapter for the staleness check.
        VideoTrimmer.extractThumbnails(mediaSource.path, 8, 0L, duration, tickWidth * 2, frameHeight * 2, (bitmap, index) -> onThumbLoaded(adapter, bitmap));
    }

    public void setCanSlide(boolean canSlide) {
        this.canSlide = canSlide;
    }

    public void setPlayBtnClickListener(OnClickListener onClickListener) {
        playButton.setOnClickListener(onClickListener);
    }

    public void setProgressChangeListener(ProgressChangeListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setSeekThumbPos(int position) {
        // E.g. position 5 with interval 83.4 gives x 417, then clamped to 0..rangeLength as in
        // moveThumb.
        float x = position * getIntervalLength();
        float rangeLength = trackWidth - thumbInset;
        if (x < 0) {
            x = 0f;
        } else if (x > rangeLength) {
            x = rangeLength;
        }

        thumbView.setX(x);
    }

    public void setTickCount(int tickCount) {
        if (!isValidTickCount(tickCount)) {
            throw new IllegalArgumentException("tickCount less than 2; invalid tickCount.");
        }

        this.tickCount = tickCount;
    }

    public void setPlaying(boolean isPlaying) {
        paused = !isPlaying;
        playIcon.setImageResource(isPlaying ? R.drawable.pause : R.drawable.play);
    }

    /**
     * Each callback receives the thumb x divided by the interval length, truncated to an int.
     */
    public interface ProgressChangeListener {

        void onTouchDown(int progress);

        void onTouchUp(int progress);

        void onTouchMove(int progress);
    }
}
