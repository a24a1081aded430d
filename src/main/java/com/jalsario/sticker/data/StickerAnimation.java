/*
 * Describes one frame animation layer: a list of frame paths played at fps frames per second
 * between startFrame and endFrame, with optional matrix and adjustment data. Frames are looked up
 * cyclically by index, and copy produces a new list and a copied adjust object.
 */
package com.jalsario.sticker.data;

import java.util.ArrayList;
import java.util.List;

public class StickerAnimation {
    public int layer;

    String label;

    /**
     * Frame specified image list
     */
    List<String> frames = new ArrayList<>();


    public StickerMatrixInfo matrix;

    StickerAdjustBean adjust;

    /**
     * Frame rate, number of frames played in 1 second
     * 播放速度，即1秒钟内播放的帧数
     */
    int fps = 15;

    public int startFrame;
    public int endFrame;
    boolean reverse;

    /**
     * Starts at 255; copy carries it over unchanged.
     */
    int maxAlpha = 255;


    public StickerAnimation(int layer) {
        this.layer = layer;
    }

    public StickerAnimation copy() {
        StickerAnimation ani = new StickerAnimation(layer);
        ani.label = label;

        // A new list, so adding or clearing frames on the copy leaves this animation's list alone;
        // the frame strings themselves are shared.
        ani.frames = new ArrayList<>(frames);

        // fps is already positive here, so the setter always accepts it.
        ani.setFps(fps);

        ani.startFrame = startFrame;
        ani.endFrame = endFrame;
        ani.reverse = reverse;
        ani.maxAlpha = maxAlpha;

        // adjust is deep-copied only when present; matrix is not carried over, so the copy's
        // matrix is null.
        if (null != adjust) {
            ani.adjust = adjust.copy();
        }
        return ani;
    }

    /**
     * Integer division in milliseconds: at the default 15 fps this gives 66, not 66.67.
     */
    public long getFrameInterval() {
        return 1000 / fps;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Wraps the index around the list: with 3 frames, index 7 gives frames.get(1); an empty list
     * throws ArithmeticException from the modulo, so check hasFrames first.
     */
    public String getFrame(int index) {
        return frames.get(index % frames.size());
    }

    public List<String> getFrames() {
        return frames;
    }

    public boolean hasFrames() {
        return frames != null && !frames.isEmpty();
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    public void clearFrames() {
        if (null != frames) {
            frames.clear();
        }
    }

    /**
     * Zero or negative values are ignored, which keeps fps positive and the division in
     * getFrameInterval defined.
     */
    public void setFps(int fps) {
        if (fps <= 0) {
            return;
        }
        this.fps = fps;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
