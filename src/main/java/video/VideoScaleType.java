package video;

/**
 * How a TextureVideoView fits the video frame into the view: CENTER_CROP fills the view and cuts the overflow,
 * FIT_CENTER shows the whole frame, FIT_XY stretches it.
 */
public enum VideoScaleType {
    CENTER_CROP,
    FIT_CENTER,
    FIT_XY
}
