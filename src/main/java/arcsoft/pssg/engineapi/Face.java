package arcsoft.pssg.engineapi;

import android.graphics.Rect;

/**
 * One tracked face: its rectangle in the frame and its orientation.
 */
public class Face {
    public int orientation;
    public Rect rect;
}
