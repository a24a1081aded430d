/*
 * Plain holder for a box's center, width, height and rotation, stored exactly as given, without
 * checks.
 */
package app.synevia;

public class TransformParams {
    public float centerX;
    public float centerY;
    public float width;
    public float height;
    public float rotation;

    public TransformParams(float centerX, float centerY, float width, float height, float rotation) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }
}
