package app.assets;

import android.graphics.Path;
import android.graphics.PointF;
import android.opengl.GLES20;

import java.util.List;

/**
 * Checks on GL texture ids: 0 and -1 stand for "no texture".
 */
public class PathUtils {

    public static boolean isValidId(int textureId) {
        return textureId != 0 && textureId != -1;
    }

    /**
     * True when the id names a live texture in the current GL context.
     */
    public static boolean isTexture(int textureId) {
        return isValidId(textureId) && GLES20.glIsTexture(textureId);
    }

    public static boolean isValidTexture(int textureId) {
        return isTexture(textureId);
    }

    /**
     * A path through the points, its corners rounded: each stretch bends through the midpoints
     * of the segments. Empty for no points.
     */
    public static Path smoothPath(List<PointF> points) {
        Path path = new Path();
        if (points == null || points.isEmpty()) {
            return path;
        }
        PointF prev = points.get(0);
        path.moveTo(prev.x, prev.y);
        for (int i = 1; i < points.size(); i++) {
            PointF p = points.get(i);
            path.quadTo(prev.x, prev.y, (prev.x + p.x) / 2, (prev.y + p.y) / 2);
            prev = p;
        }
        path.lineTo(prev.x, prev.y);
        return path;
    }
}
