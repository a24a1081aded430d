package com.jalsario.video.feature.makeup.visual.contour;

/**
 * An edit of the contour panel passed between its two panel instances: kind 0 carries an area
 * index, kind 1 a template name and kind 2 a colour value. The flag says whether the receiver
 * should apply it to the session.
 */
public class ContourEvent {
    public final int kind;
    public int value;
    public String text;
    public boolean flag = true;

    public ContourEvent(int kind, int value) {
        this.kind = kind;
        this.value = value;
    }

    public ContourEvent(int kind, String text) {
        this.kind = kind;
        this.text = text;
    }

    public ContourEvent withFlag(boolean flag) {
        this.flag = flag;
        return this;
    }
}
