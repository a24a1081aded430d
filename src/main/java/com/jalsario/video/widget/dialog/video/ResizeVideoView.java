/*
 * Video view whose measured height follows the video's aspect ratio: setVideoSize stores the frame
 * size and requests a new layout, and onMeasure then derives the height from the width it is
 * offered.
 */
package com.jalsario.video.widget.dialog.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jalsario.extra.generalui.videoview.TextureVideoView;

public class ResizeVideoView extends TextureVideoView {

    private int videoWidth = 0;
    private int videoHeight = 0;

    public ResizeVideoView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    /**
     * Zero in either dimension is allowed and switches off the aspect-ratio sizing in onMeasure.
     */
    public void setVideoSize(int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        // Keep the video's aspect ratio once its size is known
        if (videoWidth != 0 && videoHeight != 0) {
            // Integer math, e.g. width 1080 with a 1920x1080 video gives 1080 * 1080 / 1920 = 607.
            height = width * videoHeight / videoWidth;
        }
        setMeasuredDimension(width, height);
    }


}
