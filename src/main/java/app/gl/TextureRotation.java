/*
 * Produces texture coordinates that pair with CUBE's vertex order. getRotatedCoords picks one of
 * four base tables by rotation, clones it, then mirrors x and/or y. adjustTextureCoords may then
 * shrink those coordinates toward the centre for a centre crop before writing them into a
 * FloatBuffer. Both methods work on clones, so the static tables are never altered.
 */
package app.gl;

import java.nio.FloatBuffer;

import renderer.SegmentRenderer;

/**
 * Texture coordinates (four corners, x/y pairs, triangle-strip order) for a rotation and flips.
 */
public class TextureRotation {
    /**
     * A full-screen quad in clip space; every texture table below lists its corners in this same
     * order.
     */
    public static final float[] CUBE = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };
    public static final float[] TEXTURE_NO_ROTATION = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };
    private static final float[] TEXTURE_ROTATED_90 = {
            1.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            0.0f, 0.0f,
    };
    private static final float[] TEXTURE_ROTATED_180 = {
            1.0f, 0.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 1.0f,
    };
    private static final float[] TEXTURE_ROTATED_270 = {
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            1.0f, 1.0f,
    };

    public static float[] getRotatedCoords(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] base;
        switch (rotation) {
            case ROTATION_90:
                base = TEXTURE_ROTATED_90;
                break;
            case ROTATION_180:
                base = TEXTURE_ROTATED_180;
                break;
            case ROTATION_270:
                base = TEXTURE_ROTATED_270;
                break;
            default:
                base = TEXTURE_NO_ROTATION;
                break;
        }
        float[] coords = base.clone();
        for (int i = 0; i < coords.length; i += 2) {
            // Flips are applied after rotation. For example, NORMAL with flipHorizontal turns the
            // first pair (0,1) into (1,1).
            if (flipHorizontal) coords[i] = 1.0f - coords[i];
            if (flipVertical) coords[i + 1] = 1.0f - coords[i + 1];
        }
        return coords;
    }

    /**
     * Writes coords into buffer, cropped so an image of imageWidth x imageHeight (texture space)
     * fills an output of outputWidth x outputHeight drawn at rotation. With CENTER_CROP the
     * overflow is cut evenly from both sides.
     */
    public static void adjustTextureCoords(SegmentRenderer.ScaleType scaleType, Rotation rotation, FloatBuffer buffer, float[] coords,
                                           int outputWidth, int outputHeight, int imageWidth, int imageHeight) {
        float[] adjusted = coords.clone();
        // If the scale type is not CENTER_CROP, or any size is zero or negative, the coordinates
        // are written unchanged.
        if (scaleType == SegmentRenderer.ScaleType.CENTER_CROP && outputWidth > 0 && outputHeight > 0
                && imageWidth > 0 && imageHeight > 0) {
            // A quarter turn swaps the output's width and height, so the crop is computed in the
            // image's own orientation.
            boolean swap = rotation == Rotation.ROTATION_90 || rotation == Rotation.ROTATION_270;
            float outW = swap ? outputHeight : outputWidth;
            float outH = swap ? outputWidth : outputHeight;
            // The image is scaled so that it covers the output. For example, with an output of
            // 1000×1000 and an image of 2000×1000: ratio = max(0.5, 1) = 1, cropX = (1 −
            // 1000/2000)/2 = 0.25 and cropY = 0. x then runs from 0.25 to 0.75.
            float ratio = Math.max(outW / imageWidth, outH / imageHeight);
            float cropX = (1 - outW / (imageWidth * ratio)) / 2;
            float cropY = (1 - outH / (imageHeight * ratio)) / 2;
            for (int i = 0; i < adjusted.length; i += 2) {
                adjusted[i] = cropX + adjusted[i] * (1 - 2 * cropX);
                adjusted[i + 1] = cropY + adjusted[i + 1] * (1 - 2 * cropY);
            }
        }
        // clear resets position and limit, so the buffer must hold at least eight floats for the
        // put to succeed. Returning the position to 0 lets the buffer be read from the start.
        buffer.clear();
        buffer.put(adjusted).position(0);
    }
}
