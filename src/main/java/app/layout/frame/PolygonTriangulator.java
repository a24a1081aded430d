/*
 * Splits a simple polygon into triangles by ear clipping. triangulate walks a working copy of the
 * vertices and asks isEarAt whether the corner at the current index is convex with no other vertex
 * inside it. If so, it cuts that corner off as a triangle. isConvexTurn and isPointInTriangle
 * supply the two tests. A polygon of n vertices yields n - 2 triangles, or null once every
 * remaining corner has failed in a row.
 */
package app.layout.frame;

import com.jalsario.layout.data.LayoutVector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.assets.DebugUtils;

/**
 * 切割工具: 用耳切法将多边形切割成三角形
 */
public class PolygonTriangulator {
    private static boolean isConvexTurn(LayoutVector p0, LayoutVector p1, LayoutVector p2) {
        // A turn is convex when this cross-product sum is negative. For example, p0 (0, 0), p1 (1,
        // 0), p2 (1, 1) gives 0 - 1 + 0 = -1, a convex turn, while the reversed order gives +1.
        // Collinear points give 0 and are never convex.
        return p0.x * (p2.y - p1.y) + p1.x * (p0.y - p2.y) + p2.x * (p1.y - p0.y) < 0;
    }

    private static boolean isPointInTriangle(LayoutVector pt, LayoutVector p0, LayoutVector p1, LayoutVector p2) {
        // 1 / 2 is integer division, so minimalArea is 0. The barycentric test therefore counts
        // the point as inside when u >= 0, v >= 0 and u + v < 1, which includes the two edges from
        // p0 but not the edge from p1 to p2.
        final float minimalArea = 1 / 2;
        LayoutVector v0 = p2.subtract(p0);
        LayoutVector v1 = p1.subtract(p0);
        LayoutVector v2 = pt.subtract(p0);
        float dot00 = v0.dot(v0);
        float dot01 = v0.dot(v1);
        float dot02 = v0.dot(v2);
        float dot11 = v1.dot(v1);
        float dot12 = v1.dot(v2);
        float iDenom = 1 / (dot00 * dot11 - dot01 * dot01);
        float u = (dot11 * dot02 - dot01 * dot12) * iDenom;
        float v = (dot00 * dot12 - dot01 * dot02) * iDenom;
        return u >= minimalArea && v >= minimalArea && u + v < 1f;
    }

    private static boolean isEarAt(List<LayoutVector> verts, int index) {
        // Three or fewer vertices form the last triangle and always count as an ear.
        if (verts.size() <= 3) return true;
        int prev = (index + verts.size() - 1) % verts.size();
        LayoutVector p0 = verts.get(prev);
        LayoutVector p1 = verts.get(index);
        LayoutVector p2 = verts.get((index + 1) % verts.size());
        // not an ear if p0, p1, p2 don't make a convex turn or any other point lies inside the triangle
        if (!isConvexTurn(p0, p1, p2)) return false;
        // Checks every vertex other than p0, p1 and p2, walking from the one after p2 round to the
        // one just before p0.
        for (int i = (index + 2) % verts.size(); i != prev; i = (i + 1) % verts.size()) {
            if (isPointInTriangle(verts.get(i), p0, p1, p2)) return false;
        }
        return true;
    }

    public static List<List<LayoutVector>> triangulate(List<LayoutVector> points) {
        List<List<LayoutVector>> tris = new ArrayList<>();
        List<LayoutVector> verts = new ArrayList<>();
        for (LayoutVector pointF : points) {
            verts.add(new LayoutVector(pointF.x, pointF.y));
        }
        int idx = 0;
        int bark = 0;
        while (verts.size() >= 3) {
            if (isEarAt(verts, idx)) {
                LayoutVector p1 = verts.get((verts.size() + idx - 1) % verts.size());
                LayoutVector p2 = verts.get(idx);
                LayoutVector p3 = verts.get((idx + 1) % verts.size());
                verts.remove(idx);
                // After the removal, idx points at the vertex that followed the ear, and the
                // modulo wraps when the last index was removed.
                idx %= verts.size();
                LayoutVector[] triangle = {p1, p2, p3};
                tris.add(Arrays.asList(triangle));
                bark = 0;
            } else {
                idx++;
                idx %= verts.size();
                // bark counts consecutive non-ears. Once it exceeds the remaining vertex count,
                // every corner has failed, so the method gives up and returns null.
                bark++;
                if (bark > verts.size()) {
                    DebugUtils.log(false, "无法切割成三角形,检查点位是否顺时针方向");
                    return null;
                }
            }
        }
        return tris;
    }
}
