/*
 * Decodes one frame file at a time into a bitmap and draws it through the sticker's matrix and
 * alpha. The constructor shows frame 0. tick maps a play time to a frame index and decodes only
 * when that index changes. release frees the bitmap and resets the index, so the next tick decodes
 * again. The first frame that decodes fixes the sticker's width and height.
 */
package com.jalsario.sticker.visual.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.jalsario.sticker.data.StickerAdjustBean;
import com.jalsario.sticker.data.StickerAnimation;

/**
 * A sticker that plays the png frames of its StickerAnimation: tick picks the frame for the play
 * time (in microseconds, as the sticker layers pass it) at the animation's frame rate.
 */
public class AnimationSticker extends Sticker {
    private final transient Context context;
    private final transient Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private transient Bitmap frame;
    /**
     * -1 means no frame is shown, so the first showFrame call is never skipped as a repeat.
     */
    private int frameIndex = -1;
    private int width;
    private int height;

    public AnimationSticker(Context context, StickerAnimation animation) {
        this.context = context;
        this.stickerData = animation;
        showFrame(0);
    }

    private void showFrame(int index) {
        if (stickerData == null || !stickerData.hasFrames() || index == frameIndex) {
            return;
        }
        Bitmap next = BitmapFactory.decodeFile(stickerData.getFrame(index));
        if (next == null) {
            // A failed decode keeps the current frame and index, so the next tick tries again.
            return;
        }
        // The old bitmap is recycled only after the new one has decoded.
        if (frame != null && frame != next) {
            frame.recycle();
        }
        frame = next;
        frameIndex = index;
        if (width == 0 || height == 0) {
            width = next.getWidth();
            height = next.getHeight();
        }
    }

    @Override
    public void tick(long timestamp) {
        if (stickerData == null || !stickerData.hasFrames()) {
            return;
        }
        // Example: 2,500,000 / 1000 = 2500; with a frame interval of 40 that gives 62, and with 10
        // frames it wraps to frame 2.
        long index = timestamp / 1000 / stickerData.getFrameInterval();
        showFrame((int) (index % stickerData.getFrames().size()));
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (frame == null || frame.isRecycled()) {
            return;
        }
        paint.setAlpha(getAlpha());
        canvas.save();
        // The frame is drawn at the origin of the sticker's local space, and the matrix places it.
        canvas.concat(getMatrix());
        canvas.drawBitmap(frame, 0, 0, paint);
        canvas.restore();
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    /** The blend mode the sticker is drawn with. */
    public int getAdjustValue() {
        return StickerAdjustBean.NORMAL;
    }

    /** The animation as stored for undo: a copy carrying this sticker's placement. */
    @Override
    public AnimationSticker getOriginal() {
        AnimationSticker original = new AnimationSticker(context, stickerData.copy());
        // A separate Matrix, so moving this sticker later leaves the copy where it is.
        original.setMatrix(new Matrix(getMatrix()));
        original.setAlpha(alpha);
        original.locked = locked;
        return original;
    }

    @Override
    public void release() {
        super.release();
        if (frame != null) {
            frame.recycle();
            frame = null;
        }
        frameIndex = -1;
    }
}
