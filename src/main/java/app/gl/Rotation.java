/*
 * asInt depends on declaration order (ordinal × 90), and fromInt inverts it for multiples of 90.
 */
package app.gl;

/**
 * Clockwise rotation of a texture, in steps of 90 degrees.
 */
public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;

    public int asInt() {
        return ordinal() * 90;
    }

    public static Rotation fromInt(int degrees) {
        // The double modulo folds negative values into range, so -90 gives 270. Any other
        // remainder, such as 45, yields NORMAL.
        switch (((degrees % 360) + 360) % 360) {
            case 90:
                return ROTATION_90;
            case 180:
                return ROTATION_180;
            case 270:
                return ROTATION_270;
            default:
                return NORMAL;
        }
    }
}
