/*
 * An immutable integer width and height, both public final fields set once by the constructor.
 */
package arcsoft.pssg.aplmakeupprocess.api;

/**
 * A width and height.
 */
public class CGSize {
    public final int width;
    public final int height;

    public CGSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
