/*
 * Holds one frame rate, read through package access by SEGData.getFrameRate.
 */
package com.jalsario.melrivan.data;

import androidx.annotation.Keep;

@Keep
public class OverlayData {
    int frameRate;

    public OverlayData(int frameRate) {
        this.frameRate = frameRate;
    }
}
