package com.jalsario.video.trim.render;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.ViewGroup;

import com.google.android.exoplayer2.ExoPlayer;

import java.util.ArrayList;
import java.util.List;

import model.ClipInfo;

/**
 * Preview of the trim screen: shows the player's video turned by the selected clip's rotation.
 * Plain stand-in for the GL player view: a TextureView the player draws into.
 */
public class EPlayerViewNew extends TextureView {

    private ExoPlayer player;
    private final List<ClipInfo> clips = new ArrayList<>();
    private int selectedIndex;

    public EPlayerViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSimpleExoPlayer(ExoPlayer player) {
        if (this.player != null) {
            this.player.clearVideoTextureView(this);
        }
        this.player = player;
        if (player != null) {
            player.setVideoTextureView(this);
        }
    }

    public void setClipInfoList(List<ClipInfo> clipList) {
        clips.clear();
        clips.addAll(clipList);
        updateTransform();
    }

    public void selectClip(int index) {
        selectedIndex = index;
        updateTransform();
    }

    public void setLayout(ViewGroup.LayoutParams params, boolean animated) {
        setLayoutParams(params);
    }

    /** Drops the rotation until the next selectClip. */
    public void resetView() {
        setTransform(null);
    }

    public void requestRender() {
        invalidate();
    }

    public void release() {
        if (player != null) {
            player.clearVideoTextureView(this);
            player = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateTransform();
    }

    /** Turns the frame by the clip's rotation around the centre; 90 and 270 swap the sides. */
    private void updateTransform() {
        if (selectedIndex < 0 || selectedIndex >= clips.size() || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int rotation = clips.get(selectedIndex).getRotation();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        Matrix matrix = new Matrix();
        if (rotation % 180 != 0) {
            matrix.postScale(getHeight() / (float) getWidth(), getWidth() / (float) getHeight(), cx, cy);
        }
        matrix.postRotate(rotation, cx, cy);
        setTransform(matrix);
    }
}
