package app.assets;

import ui.geometry.Ratio;

/**
 * Frame size arithmetic of the live makeup engine.
 */
public class MediaUtils {

    public static boolean isSameSize(int width, int height, int otherWidth, int otherHeight) {
        return width == otherWidth && height == otherHeight;
    }

    /**
     * The input size scaled down, keeping its aspect ratio, to fit inside the output size; never
     * scaled up; both sides even.
     */
    public static Ratio calculateScale(Ratio input, Ratio output) {
        int inWidth = input.first;
        int inHeight = input.second;
        float scale = Math.min(1f, Math.min(output.first / (float) inWidth, output.second / (float) inHeight));
        int width = Math.round(inWidth * scale) & ~1;
        int height = Math.round(inHeight * scale) & ~1;
        return new Ratio(width, height);
    }
}
