/*
 * Turns a face landmark list of at least 95 points and a head pose (pitch, roll, yaw) into earring
 * placement, then draws the earrings. processEarringWith picks a left and right contour landmark
 * from a pose lookup ladder and pushes each one outward by a pose-scaled offset to get the two
 * anchors. It takes the distance between landmarks 3 and 33 as cheek width. An earring is flagged
 * hidden when its anchor lies inside the convex hull of all landmarks and not near a hull vertex.
 * Callers then build a matrix per earring with getEarringMatrix and pass both to renderEarring,
 * which mirrors the left image for the right side.
 */
package arcsoft.pssg.aplmakeupprocess.earringEngine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import arcsoft.pssg.aplmakeupprocess.APLFaceModel;
import arcsoft.pssg.aplmakeupprocess.tool.APLImageRenderHelper;

import java.util.ArrayList;
import java.util.Collections;

public class APLEarringEngine {
    /**
     * Package-private, so outside callers go through createEarringEngine; the engine holds no
     * fields.
     */
    APLEarringEngine(){}

    public static APLEarringEngine createEarringEngine(){
        return new APLEarringEngine();
    }

    /**
     * Plain Euclidean distance in landmark coordinates.
     */
    private double distanceBetweenP1(APLPoint p1, APLPoint p2){
        return Math.sqrt((p1.getX()-p2.getX())*(p1.getX()-p2.getX())+(p1.getY()-p2.getY())*(p1.getY()-p2.getY()));
    }

    /*
    * 凸包 (Andrew 单调链算法)
    * */
    private ArrayList<APLPoint> getAndrewScan(ArrayList<APLPoint> points){
        // Builds the hull as two chains over the sorted points, one grown from the first point and
        // one from the last. A point joins a chain after every tail point that does not make a
        // strictly clockwise turn with it has been popped, so collinear points are dropped. Sort
        // order comes from APLPoint's own compareTo.
        ArrayList<APLPoint> down = new ArrayList<APLPoint>();
        ArrayList<APLPoint> up = new ArrayList<APLPoint>();

        // Fewer than three points cannot form a hull, so null is returned instead of a list.
        if (points.size() < 3) {
            return null;
        }

        // Sorting a copy keeps the caller's landmark order, which getEarringPoints reads by index.
        ArrayList<APLPoint> sortPoint = new ArrayList<APLPoint>(points);

        Collections.sort(sortPoint);

        down.add(sortPoint.get(0));
        down.add(sortPoint.get(1));

        up.add(sortPoint.get(sortPoint.size() - 1));
        up.add(sortPoint.get(sortPoint.size() - 2));

        for (int i = 2; i < sortPoint.size(); i++) {
            // j follows the chain size as it shrinks: each pass tests the last two kept points
            // against the new one and removes the tail while the turn is counterclockwise or
            // straight, stopping when two points remain.
            for (int j = down.size(); j >= 2; j--) {
                if (isClockwise(down.get(j - 2), down.get(j - 1), sortPoint.get(i))) {
                    break;
                }

                if (down.size() >= 1) {
                    down.remove(down.size() - 1);
                }
            }

            down.add(sortPoint.get(i));
        }

        // The second chain walks back from the third-last point to index 0 with the same rule, so
        // it ends at the first sorted point.
        for (int i = sortPoint.size() - 3; i >= 0; i--) {
            for (int j = up.size(); j >= 2; j--) {
                if (isClockwise(up.get(j - 2), up.get(j - 1), sortPoint.get(i))) {
                    break;
                }

                if (up.size() >= 1) {
                    up.remove(up.size() - 1);
                }
            }

            up.add(sortPoint.get(i));
        }

        // up already holds both end points (last sorted first, first sorted last), so only the
        // inner points of the down chain are appended, giving each hull vertex once with every
        // turn clockwise in isClockwise's sense.
        for (int i = 1; i < down.size() - 1; i++) {
            up.add(down.get(i));
        }

        return up;
    }

    /**
     * Cheek width is the straight distance between landmarks 3 and 33; it is used as the
     * visibility margin's reference and stored in the returned info.
     */
    private float getCheekWidth(ArrayList<APLPoint> landmarks){
        return (float)distanceBetweenP1(landmarks.get(3), landmarks.get(33));
    }

    /**
     * Moves a landmark by an offset whose size is width and whose direction comes from the pose: x
     * is width·cos(yaw)·(cos p + sin p), and y mixes roll, yaw and pitch terms. Example: raw pitch
     * 7 and roll = yaw = 0 make every adjusted angle 0, so x = width and y = width, giving (px −
     * width, py + width) on the left and (px + width, py + width) on the right.
     */
    private APLPoint getEarringArchorPoint(APLPoint anchorPoint,
                                           double width,
                                           APLFaceModel m,
                                           boolean bLeft){

        APLPoint anchor = new APLPoint(anchorPoint.getX(), anchorPoint.getY());

        double anchorX = 0;
        double anchorY = 0;

        float pitch = m.getmPitch() - 7.f;
        float roll = m.getmRoll();
        float yaw = m.getmYaw();


        double x = width * Math.cos(yaw * Math.PI / 180.0) * Math.cos(pitch * Math.PI / 180.0) +
                width * Math.cos(yaw * Math.PI / 180.0) * Math.sin(pitch * Math.PI / 180.0);
        double y = width * Math.sin(roll * Math.PI / 180.0) * Math.sin(yaw * Math.PI / 180.0) * Math.cos(pitch * Math.PI / 180.0) -
                width * Math.cos(roll * Math.PI / 180.0) * Math.sin(pitch * Math.PI / 180.0) +
                width * Math.sin(roll * Math.PI / 180.0) * Math.sin(yaw * Math.PI / 180.0) * Math.sin(pitch * Math.PI / 180.0) +
                width * Math.cos(roll * Math.PI / 180.0) * Math.cos(pitch * Math.PI / 180.0);

        // Default: the left anchor takes −x and the right +x, and y is added on both sides.
        anchorX = anchor.getX() + x;
        if (bLeft){
            anchorX = anchor.getX() - x;
        }
        anchorY = anchor.getY() + y;
        //变换后,脸的左右，至少偏向一侧
        if (yaw > 10.0f){
            // Yaw above 10 sends both anchors to px − x and yaw below 0 sends both to px + x; from
            // 0 to 10 the side-based choice stands.
            anchorX =anchor.getX() - x;
        }else if (yaw < 0.0f){
            anchorX =anchor.getX() + x;
        }
        //Roll,上下偏向某一侧，anchor有微变动
        if (Math.abs((int)roll) > Math.abs((int)yaw)
                && Math.abs((int)roll) > Math.abs((int)pitch)){
            // Only when roll dominates on integer-truncated magnitudes. Roll in (30, 40) gives
            // +x/3 for the left and −x/3 for the right, above 40 both get +x/2, and below −20 both
            // get −x/3; exactly 40 and values from −20 to 30 keep the earlier x.
            if (roll > 30 && roll < 40){
                anchorX = anchor.getX() + x / 3.0f;
                if (!bLeft){
                    anchorX = anchor.getX() - x / 3.0f;
                }
            } else if (roll > 40){
                anchorX = anchor.getX() + 0.5 * x;

            } else if (roll < -20){
                anchorX = anchor.getX() - x / 3.0f;

            }
        }

        //Pitch ,左右偏向某一侧，anchor有变动
        if (Math.abs(pitch) > Math.abs(roll)
                && Math.abs(pitch) > Math.abs(yaw)){

            //计算锚点
            anchorX = anchor.getX() + x;
            // When pitch dominates (compared as floats here, unlike the roll test) the side-based
            // offsets are restored, discarding the yaw and roll adjustments.
            if (bLeft) {
                anchorX = anchor.getX() - x;
            }
            anchorY = anchor.getY() + y;
        }

        return new APLPoint((float)anchorX, (float)anchorY);
    }


    /**
     * The first matching branch of the pose ladder sets index1, which feeds the bLeft anchor, from
     * 1–7 and index2 from 29–35; the distance between that pair is then scaled into the anchor
     * offset.
     */
    private ArrayList<APLPoint> getEarringPoints(ArrayList<APLPoint> parandmarks,  APLFaceModel m){
        int index1 = 1;
        int index2 = 1;
        float pitch = m.getmPitch() - 7.f;
        float roll = m.getmRoll();
        float yaw = m.getmYaw();

        // Pitch-dominant poses, tested on truncated integers: pitch above 26 picks 7/29 and above
        // 7 picks 6/30, and the narrow float windows below pick 4/32, 5/31 or 3/33. The windows
        // overlap, so their order decides the result.
        if (Math.abs((int)pitch) > Math.abs((int)roll)
                && Math.abs((int)pitch) > Math.abs((int)yaw))
        {
            if (pitch > 26){
                index1 = 7;
                index2 = 29;
            } else if (pitch > 7){
                index1 = 6;
                index2 = 30;
            } else if (pitch > -4 && pitch < 7 && yaw < 0 && roll > 0 && roll < 0.2){
                index1 = 4;
                index2 = 32;
            } else if (pitch > -4 && pitch < 7 && yaw < 0 && roll > 0 && roll < 0.5){
                index1 = 5;
                index2 = 31;
            } else if (pitch < -4 && roll > -1 && roll < 3 && yaw < 0 && yaw > -1){
                index1 = 4;
                index2 = 32;
            } else if ((pitch > -4 && pitch < 7 && yaw < 0)
                    || (yaw < 0 && yaw > -0.5)
                    || ((pitch > -8 && pitch < -4) && (roll > 0))
                    || ((pitch > 5 && pitch < 6) && (yaw > 0) && (roll > 0))){
                index1 = 3;
                index2 = 33;
            } else if ((pitch > -4 && pitch < 7) && (Math.abs((int)yaw) == 1)){
                index1 = 5;
                index2 = 31;
            } else if ((pitch > -4 && pitch < 7) || ((pitch < -11) && (pitch > -17))){
                index1 = 4;
                index2 = 32;
            } else if ((pitch < -7) && (roll > 0) && (yaw < -3)){
                index1 = 5;
                index2 = 31;
            } else {
                index1 = 3;
                index2 = 33;
            }
        }else if (Math.abs(roll) > Math.abs(pitch)
                && Math.abs(roll) > Math.abs(yaw)
                && Math.abs(roll) > 15 && Math.abs(roll) < 40)
        {
            // Roll dominant with magnitude strictly between 15 and 40. Example: roll −17 with yaw
            // 3 gives 4/32 because |roll| − |yaw| = 14 > 10.
            if ((roll < -15) && (roll > -20) && (yaw > 0)
                    && (Math.abs(roll) - Math.abs(yaw) > 10)){
                index1 = 4;
                index2 = 32;
            } else if (roll < -30 && roll > -40){
                index1 = 2;
                index2 = 35;
            } else if (Math.abs(roll) - Math.abs(yaw) > 10){
                index1 = 6;
                index2 = 30;
            } else {
                index1 = 3;
                index2 = 33;
            }

        }else if ((roll > pitch && roll > yaw
                && (roll > 6 && roll < 26)))
        {
            // Positive roll between 6 and 26 that exceeds both other angles, reached only if the
            // stricter roll branch failed: above 10 keeps 3/33, otherwise 6/30.
            if ((roll > 10)){
                index1 = 3;
                index2 = 33;
            } else {
                index1 = 6;
                index2 = 30;
            }
        }else if ((pitch > -1 && pitch < 0.5 && roll > -1 && roll < 0)
                || (yaw > 0 && yaw < 1 && pitch < 1 && pitch > 0 && roll < 0.3 && roll > 0))
        {
            index1 = 4;
            index2 = 32;
        }else if ((yaw >= -26 && yaw < -15)
                || (yaw > roll && yaw > pitch && pitch < 0 && pitch > -1)
                || (yaw < -30 && pitch < -15 && pitch > -20 && Math.abs(pitch) > Math.abs(roll)))
        {
            index1 = 2;
            index2 = 34;
        }else if ((yaw < -30) && (Math.abs(pitch) > Math.abs(roll)) && ((pitch < -10) && (pitch > -15)))
        {
            index1 = 1;
            index2 = 34;
        }else if (((yaw < -30) && Math.abs(pitch) > Math.abs(roll))
                || (Math.abs((int)roll) > Math.abs((int)pitch)
                && Math.abs((int)roll) > Math.abs((int)yaw) && roll < -20)
                || (roll > -20 && roll < -16 && pitch < 18 && pitch > 16))
        {
            index1 = 1;
            index2 = 35;
        }else if (yaw < -20 && pitch < 6 && pitch > 5 && roll < 4 && roll > 3)
        {
            index1 = 4;
            index2 = 32;
        }else if (yaw > 30 && pitch < -10 && pitch > -15 && roll < -20 && roll > -26)
        {
            index1 = 4;
            index2 = 34;
        }else if (yaw > 30 && Math.abs(yaw) > Math.abs(pitch)
                && Math.abs(yaw) > Math.abs(roll))
        {
            index1 = 1;
            index2 = 34;
        }else if (yaw < -15 && Math.abs(yaw) > Math.abs(pitch)
                && Math.abs(yaw) > Math.abs(roll)
                && Math.abs(roll) > Math.abs(pitch) && roll < -10 && roll > -20)
        {
            index1 = 4;
            index2 = 32;
        }else if (yaw < -15 && Math.abs(yaw) > Math.abs(pitch) && Math.abs(yaw) > Math.abs(roll) && Math.abs(pitch) > Math.abs(roll))
        {
            index1 = 1;
            index2 = 34;
        }else if ((yaw < 30 && yaw > 20 && pitch < -18 && pitch > -30
                && Math.abs(pitch) > Math.abs(roll)))
        {
            index1 = 2;
            index2 = 34;
        }else
        {
            // No window matched: 3/33, the same pair that defines cheek width.
            index1 = 3;
            index2 = 33;
        }

        APLPoint p1 = parandmarks.get(index1);
        APLPoint p2 = parandmarks.get(index2);

        // The offset is this fraction of the pair distance: 0.04, increased by the larger
        // truncated |yaw| or |roll| times k1 once that exceeds 2. Example: yaw 20, roll 5,
        // adjusted pitch 0 gives scale 20, k1 0.003 and dd 0.1, and the ladder falls to 3/33, so
        // the offset is a tenth of the cheek width.
        double dd = 0.04;

        //耳环的锚点 角度偏移， 变动系数
        double k1;

        if (Math.max(Math.abs((int)yaw), Math.abs((int)roll)) > 2){
            float scale = (float) Math.max(Math.abs((int) yaw), Math.abs((int) roll));
            // Strong negative yaw with roll below −15 adds nothing, leaving dd at 0.04.
            if (yaw < -30 && roll < -15){
                k1 = 0.0;
            }else if ((Math.abs(roll) > 15 && Math.abs(roll) < 20
                    && Math.abs(pitch) < 18 && Math.abs(pitch) > 16)
                    || ((yaw < -30) && (pitch > 20))){
                k1 = 0.001;
            }else if (Math.abs(roll) > 30){
                k1 = 0.005;
            }else if (Math.abs(roll) > 15){
                k1 = 0.001;
            }else{
                k1 = 0.003;
            }

            dd += scale * k1;
        }

        double dis = distanceBetweenP1(p1, p2);

        dis *= dd;

        // Both anchors use the same offset length; only the start landmark and the bLeft flag
        // differ.
        final APLPoint ap1 = getEarringArchorPoint(p1, dis, m, true);
        final APLPoint ap2 = getEarringArchorPoint(p2, dis, m, false);

        return new ArrayList<APLPoint>(){{
            add(ap1);
            add(ap2);
        }};
    }

    /**
     * Returns one flag per anchor, left first, where true means the earring is shown.
     */
    private ArrayList<Boolean> getEarringVisible(ArrayList<APLPoint> parandmarks, APLFaceModel m, float cheeksize) {
        ArrayList<APLPoint> eps = getEarringPoints(parandmarks, m);        //获取耳环图的锚点
        ArrayList<APLPoint> scann = getAndrewScan(parandmarks);     //获取脸的轮廓

        // A short anchor list or hull shows both earrings.
        if (eps.size() < 2 || scann.size() < 3) {
            return new ArrayList<Boolean>(){{
                add(new Boolean(true));
                add(new Boolean(true));
            }};
        }else{
            ArrayList<Boolean> result = new ArrayList<Boolean>();
            for (int index = 0; index < 2; index++){
                boolean keep = isInConvexPolygon(scann, eps.get(index), cheeksize);
                // The inside test is negated: an anchor covered by the hull, away from its
                // vertices, is hidden.
                result.add(new Boolean(!keep));
            }

            return result;
        }
    }

    /**
     * Cheek width over earring width is truncated to an integer first, so an earring wider than
     * the cheek gets scale 0. Example: cheek 300, width 70, height 200 gives (int)4.29 = 4, then 4
     * × 2 / 200 × 0.8 = 0.032.
     */
    private float getOriginalEarringScale(float cheeksize, float earringwidth, float earringheight) {
        return (float) ((int)(cheeksize / earringwidth) * 2.0 / earringheight * 0.8);
    }

    /**
     * Sign of the cross product of (a − x) and (b − x); only a strictly negative value counts, so
     * collinear points return false.
     */
    private boolean isClockwise(final APLPoint x, final APLPoint a, final APLPoint b) {
        return (((a.getX() - x.getX()) * (b.getY() - x.getY()) -
                (b.getX() - x.getX()) * (a.getY() - x.getY())) < 0.0) ? true : false;
    }

    /**
     * Same cross-product test, but zero also counts, so collinear points return true.
     */
    private boolean isClockwiseMargin(final APLPoint x, final APLPoint a, final APLPoint b) {
        return (((a.getX() - x.getX()) * (b.getY() - x.getY()) -
                (b.getX() - x.getX()) * (a.getY() - x.getY())) <= 0.0) ? true : false;
    }

    /**
     * Expects the hull order built by getAndrewScan. Fans the polygon from vertex 0, rejects
     * points outside the first and closing fan edges, binary-searches the wedge holding pt, then
     * checks that wedge's outer edge.
     */
    private boolean isInConvexPolygon(ArrayList<APLPoint> points, APLPoint pt, float cheeksize) {
        if (points.size() < 3) {
            return false;
        }

        // pt lies on the outer side of the edge from vertex 0 to vertex 1.
        if (isClockwise(points.get(0), pt, points.get(1))) {
            return false;
        }

        // pt lies on the outer side of the closing edge from the last vertex back to vertex 0.
        if (isClockwise(points.get(points.size() - 1), pt, points.get(0))) {
            return false;
        }

        int left = 2;
        int right = points.size() - 1;

        int qe = -1;
        int cex = -1;
        boolean result = false;

        APLPoint sm = new APLPoint();

        // 二分查找点所在的扇区
        while (left <= right) {
            // Narrows to the smallest index qe in [2, n−1] whose ray from vertex 0 passes the
            // clockwise test against pt, so pt sits in the wedge between qe−1 and qe.
            cex = (left + right) >> 1;

            if (isClockwise(points.get(0), pt, points.get(cex))) {
                qe = cex;
                right = cex - 1;
            } else {
                left = cex + 1;
            }
        }

        // Inside only if pt is strictly on the required side of the edge between vertices qe−1 and
        // qe; a point on that edge counts as outside.
        if (isClockwise(points.get(qe), pt, points.get(qe - 1))) {
            result = true;
        }
        if(result){
            // Squared distances are compared and rooted once. The nearest vertex is measured
            // against cheek width: with cheek width 200, a vertex 6 units away gives 0.03, below
            // 0.04, so the point counts as not inside and the earring stays visible.
            double minDis = Float.MAX_VALUE;
            for (int index = 0; index < points.size(); index++){
                APLPoint p = points.get(index);

                double tmpDis = Math.pow(p.getX() - pt.getX(),2.0) + Math.pow(p.getY() - pt.getY(), 2.0);
                if(tmpDis < minDis)
                    minDis = tmpDis;
            }

            double dis = Math.sqrt(minDis)/cheeksize;
            if(dis < 0.04) result=false;
        }

        return result;
    }

    /**
     * Returns a horizontally flipped copy via createBitmap with a −1 x scale; null passes through
     * unchanged.
     */
    private Bitmap mirrorEarring(Bitmap bmp){
        if (bmp != null){
            Canvas canvas = new Canvas();
            Matrix matrix = new Matrix();

            int w = bmp.getWidth();
            int h = bmp.getHeight();

            matrix.postScale(-1, 1);

            bmp = Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true);
            canvas.drawBitmap(bmp, new Rect(0, 0, w, h), new Rect(0, 0, w, h), null);
        }

        return bmp;
    }

    /**
     * Post-concatenated in order: uniform scale, then rotation by rotate degrees around the centre
     * of the scaled standard-size image, then a translation putting that centre at anchorPoint
     * plus earringSize, which serves as an offset.
     */
    public Matrix getEarringMatrix(APLPoint anchorPoint,
                                   float userScale,
                                   float rotate,
                                   APLPoint earringSize,
                                   float cheekWidth,
                                   float earringRealWidth,
                                   APLPoint stdEarringSize){


        float scale = getOriginalEarringScale(cheekWidth, earringRealWidth, stdEarringSize.getY()) * userScale;

        // Pivot and translation are truncated to whole pixels.
        int ax = (int)(stdEarringSize.getX() * scale * 0.5);
        int ay = (int)(stdEarringSize.getY() * scale * 0.5);


        float sx = anchorPoint.getX() + earringSize.getX();
        float sy = anchorPoint.getY() + earringSize.getY();

        Matrix mat = new Matrix();

        mat.postScale(scale, scale);
        mat.postRotate(rotate, ax, ay);
        mat.postTranslate((int)(sx - ax), (int)(sy - ay));

        return mat;
    }

    /**
     * Returns null when the face model or landmarks are missing or fewer than 95 landmarks are
     * given. getEarringVisible recomputes the same anchors internally, so the flags match these
     * anchors.
     */
    public APLEarringInfo processEarringWith(
            APLFaceModel faceModel, ArrayList<APLPoint> parandmarks){
        APLEarringInfo info = null;

        if (faceModel == null || parandmarks == null
                || parandmarks.size()<95){
            return info;
        }

        ArrayList<APLPoint> earringAnchors = getEarringPoints(parandmarks, faceModel);
        float stdWidth = getCheekWidth(parandmarks);
        ArrayList<Boolean> visibles = getEarringVisible(parandmarks, faceModel, stdWidth);

        if (earringAnchors != null && earringAnchors.size() >= 2
                && visibles != null && visibles.size() >= 2){
            APLEarringInfo tmpInfo = APLEarringInfo.createWith(stdWidth,
                    visibles.get(0).booleanValue(),
                    visibles.get(1).booleanValue(),
                    earringAnchors.get(0),
                    earringAnchors.get(1),
                    true);

            info = tmpInfo;
        }

        return info;
    }


    /**
     * Only a left earring image is supplied; the right one is its mirror. The helper gets the
     * mirrored image before the original, followed by the left and right matrices.
     */
    public Bitmap renderEarring(Bitmap src, Bitmap earringleft, Matrix earringmatrixleft,
                                Matrix earringmatrixright,boolean flip, boolean usemask) {
        Bitmap earringright = mirrorEarring(earringleft);

        return APLImageRenderHelper.renderImage(src, earringright, earringleft,
                earringmatrixleft, earringmatrixright,  flip, usemask);
    }
}
