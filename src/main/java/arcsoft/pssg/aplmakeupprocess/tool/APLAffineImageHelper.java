package arcsoft.pssg.aplmakeupprocess.tool;

import android.graphics.Point;

import java.util.ArrayList;

/**
 * Least-squares similarity transform (scale, rotation, move) between two point sets:
 * x' = a*x - b*y + tx, y' = b*x + a*y + ty, with the parameters as [a, b, tx, ty].
 */
public final class APLAffineImageHelper {

    private APLAffineImageHelper() {
    }

    /** The transform mapping src points onto dst points (pairs by index); null for fewer than two pairs. */
    public static ArrayList<Float> caculateLeastSquareParam(ArrayList<Point> src, ArrayList<Point> dst) {
        if (src == null || dst == null) {
            return null;
        }
        int n = Math.min(src.size(), dst.size());
        if (n < 2) {
            return null;
        }
        double xm = 0, ym = 0, um = 0, vm = 0;
        for (int i = 0; i < n; i++) {
            xm += src.get(i).x;
            ym += src.get(i).y;
            um += dst.get(i).x;
            vm += dst.get(i).y;
        }
        xm /= n;
        ym /= n;
        um /= n;
        vm /= n;
        double sxx = 0, sa = 0, sb = 0;
        for (int i = 0; i < n; i++) {
            double x = src.get(i).x - xm, y = src.get(i).y - ym;
            double u = dst.get(i).x - um, v = dst.get(i).y - vm;
            sxx += x * x + y * y;
            sa += x * u + y * v;
            sb += x * v - y * u;
        }
        if (sxx == 0) {
            return null;
        }
        double a = sa / sxx;
        double b = sb / sxx;
        ArrayList<Float> params = new ArrayList<>();
        params.add((float) a);
        params.add((float) b);
        params.add((float) (um - a * xm + b * ym));
        params.add((float) (vm - b * xm - a * ym));
        return params;
    }

    /** The point moved by the transform; the point itself when there is no transform. */
    public static Point affineCenterPointLeastSquareParam(ArrayList<Float> params, Point point) {
        if (params == null || params.size() < 4 || point == null) {
            return point == null ? null : new Point(point);
        }
        float a = params.get(0), b = params.get(1), tx = params.get(2), ty = params.get(3);
        return new Point(Math.round(a * point.x - b * point.y + tx), Math.round(b * point.x + a * point.y + ty));
    }

    /** The rigid least-squares (RLS) fit: the same scale, rotation and move fit as above. */
    public static ArrayList<Float> caculateRLSParam(ArrayList<Point> src, ArrayList<Point> dst) {
        return caculateLeastSquareParam(src, dst);
    }

    public static Point affineCenterPointRLSParam(ArrayList<Float> params, Point point) {
        return affineCenterPointLeastSquareParam(params, point);
    }
}
