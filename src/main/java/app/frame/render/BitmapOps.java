/*
 * Helpers that composite and resize frame bitmaps: a mask cut-out blend, nine-slice stretching,
 * proportional scaling and fitting, and vertical tiling. nineSlice cuts a source into a 3x3 grid
 * using the edge insets of a ConfigBase, scales the corners evenly and stretches the edges and
 * center to fill the target. It then passes the nine pieces to assembleNineSlice, which places
 * them on a new canvas and rescales the result if the stitched size drifts from the target.
 * Whether inputs are released depends on the cleanup flags, handled here or passed on to
 * BitmapUtils.
 */
package app.frame.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import app.assets.BitmapUtils;

import com.jalsario.frame.data.ConfigBase;
import com.jalsario.frame.data.Edge;

public class BitmapOps {
    /**
     * 蒙版合成（DST_OUT 模式）
     * @param front 镂空蒙版
     * @param back 底层图片
     *
     * @return 合成结果，任一图片为空或已回收时返回 null
     */
    public static Bitmap blendOut(Bitmap front, Bitmap back) {
        if (null == front || front.isRecycled()
                || null == back || back.isRecycled()) {
            return null;
        }

        // The result takes front's size, and back is drawn at the origin. Any part of back beyond
        // front's bounds is clipped, and any area back does not cover stays transparent.
        Bitmap val = Bitmap.createBitmap(front.getWidth(), front.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(val);

        Paint p = new Paint();
        // DST_OUT keeps back scaled by one minus front's alpha. Opaque mask pixels erase back,
        // transparent ones keep it, and half-transparent ones leave it at half alpha.
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // Back must be on the canvas first so that front can erase from it.
        c.drawBitmap(back, 0, 0, null);
        c.drawBitmap(front, 0, 0, p);

        return val;
    }

    /**
     * 九宫格拼接
     * 四角贴角，四边与中心按相邻块定位；
     * 拼接尺寸与目标尺寸相差不足时按拼接尺寸绘制，再缩放到目标尺寸
     */
    private static Bitmap assembleNineSlice(Bitmap tl, Bitmap tm, Bitmap tr,
                               Bitmap lm, Bitmap mm, Bitmap rm,
                               Bitmap bl, Bitmap bm, Bitmap br,
                               int width, int height, boolean isRecycle) {
        // 边缝容差
        final int bd = 3;

        // 各行拼接后的宽度
        int topW = 0, middleW = 0, bottomW = 0;
        // A row or column sum is computed only when all three of its pieces exist. Otherwise it
        // stays 0, and that row or column cannot trigger the size check below unless the target is
        // 3 pixels or less.
        if (null != tl && null != tr && null != tm) {
            topW = tl.getWidth() + tm.getWidth() + tr.getWidth();
        }
        if (null != bl && null != br && null != bm) {
            bottomW = bl.getWidth() + br.getWidth() + bm.getWidth();
        }
        if (null != lm && null != rm && null != mm) {
            middleW = lm.getWidth() + rm.getWidth() + mm.getWidth();
        }

        // 各列拼接后的高度
        int leftH = 0, rightH = 0, centerH = 0;
        if (null != tl && null != bl && null != lm) {
            leftH = tl.getHeight() + bl.getHeight() + lm.getHeight();
        }
        if (null != tr && null != br && null != rm) {
            rightH = tr.getHeight() + br.getHeight() + rm.getHeight();
        }
        if (null != tm && null != bm && null != mm) {
            centerH = tm.getHeight() + bm.getHeight() + mm.getHeight();
        }

        int toValWidth = width;
        // If the target is at most 3 pixels wider than any row, or narrower than it, the canvas
        // takes the widest row instead. Example: width 500 with rows of 499, 500 and 501 gives 500
        // - 501 = -1, so the canvas is 501 wide and is scaled back to 500 afterwards.
        if(width - topW <= bd || width - middleW <= bd || width - bottomW <= bd){
            toValWidth = Math.max(Math.max(topW, middleW), bottomW);
        }

        int toValHeight = height;
        if(height - leftH <= bd || height - centerH <= bd || height - rightH <= bd){
            toValHeight = Math.max(Math.max(leftH, centerH), rightH);
        }

        Bitmap val = Bitmap.createBitmap(toValWidth, toValHeight, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(val);

        // === 上排 ===
        if (tl != null) c.drawBitmap(tl, 0, 0, null);
        // The top edge starts right after the top-left corner, while the right corner is pinned to
        // the canvas's right side. If the stitched row is short, a transparent gap stays between
        // them.
        if (tm != null) c.drawBitmap(tm, tl != null ? tl.getWidth() : 0, 0, null);
        if (tr != null) c.drawBitmap(tr, toValWidth - tr.getWidth(), 0, null);

        // === 中排 ===
        if (lm != null) c.drawBitmap(lm, 0, tl != null ? tl.getHeight() : 0, null);
        // The center is placed after the left edge and below the top edge, so its position follows
        // those neighbours rather than the corners.
        if (mm != null) c.drawBitmap(mm,
                lm != null ? lm.getWidth() : 0,
                tm != null ? tm.getHeight() : 0, null);
        if (rm != null) c.drawBitmap(rm, toValWidth - rm.getWidth(), tr != null ? tr.getHeight() : 0, null);

        // === 下排 ===
        if (bl != null) c.drawBitmap(bl, 0, toValHeight - bl.getHeight(), null);
        if (bm != null) c.drawBitmap(bm, bl != null ? bl.getWidth() : 0, toValHeight - bm.getHeight(), null);
        if (br != null) c.drawBitmap(br, toValWidth - br.getWidth(), toValHeight - br.getHeight(), null);

        if(toValWidth != width || toValHeight != height){
            Bitmap cropBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas cc = new Canvas(cropBitmap);
            // A null source rect with this destination rect scales the whole stitched image into
            // width x height. This removes the few pixels of drift the tolerance allowed.
            cc.drawBitmap(val, null, new Rect(0, 0, width, height), null);
            if(cropBitmap != val){
                BitmapUtils.recycle(val);
            }

            val = cropBitmap;
        }

        // With isRecycle set, all nine pieces are released after drawing, so the caller must not
        // draw with them again.
        if (isRecycle) {
            BitmapUtils.recycle(tl);
            BitmapUtils.recycle(tm);
            BitmapUtils.recycle(tr);
            BitmapUtils.recycle(lm);
            BitmapUtils.recycle(mm);
            BitmapUtils.recycle(rm);
            BitmapUtils.recycle(bl);
            BitmapUtils.recycle(bm);
            BitmapUtils.recycle(br);
        }

        return val;
    }

    /**
     * Example: origin 200x100 with edges of 20 and target 500x200 gives scaleF = min(2.5, 2) = 2.
     * Corners become 40x40. The top strip (160x20) becomes 320x40, then is stretched by 420/320 =
     * 1.3125 to 420 wide. Side strips (20x60) become 40x120 with rateY 1, and the center is scaled
     * to 420x120. Each row then totals 500 and each column 200.
     */
    public static Bitmap nineSlice(Bitmap origin, ConfigBase base, int targetW, int targetH, boolean isCleanup) {
        // 四角等比缩放，四边与中心在等比缩放后拉伸填满
        float scaleF = Math.min(targetW * 1.0F / origin.getWidth(),
                targetH * 1.0F / origin.getHeight());

        // 四角
        Bitmap ltCrop = BitmapUtils.crop(origin, 0, 0,
                base.edges.left, base.edges.top);
        Bitmap lt = null;
        if(null != ltCrop){
            // Corners use one factor on both axes, so they keep their shape and take no larger
            // share of either target side than they had of the original.
            lt = BitmapUtils.scale(ltCrop, scaleF, scaleF, isCleanup, true);
        }
        Bitmap rtCrop = BitmapUtils.crop(origin, origin.getWidth() - base.edges.right, 0,
                base.edges.right, base.edges.top);
        Bitmap rt = null;
        if(null != rtCrop){
            rt = BitmapUtils.scale(rtCrop, scaleF, scaleF, isCleanup, true);
        }
        Bitmap lbCrop = BitmapUtils.crop(origin, 0, origin.getHeight() - base.edges.bottom,
                base.edges.left, base.edges.bottom);
        Bitmap lb = null;
        if(null != lbCrop){
            lb = BitmapUtils.scale(lbCrop, scaleF, scaleF, isCleanup, true);
        }
        int rbx = origin.getWidth() - base.edges.right;
        int rby = origin.getHeight() - base.edges.bottom;
        Bitmap rdCrop = BitmapUtils.crop(origin, rbx, rby, base.edges.right, base.edges.bottom);
        Bitmap rd = null;
        if(null != rdCrop){
            rd = BitmapUtils.scale(rdCrop, scaleF, scaleF, isCleanup, true);
        }

        // 上下左右 4 条 Patch
        Bitmap ceCrop = BitmapUtils.crop(origin, base.edges.left, 0,
                origin.getWidth() - base.edges.left - base.edges.right,
                base.edges.top);
        Bitmap ce = null;
        if(null != ceCrop){
            Bitmap ceScaled = BitmapUtils.scale(ceCrop, scaleF, scaleF, isCleanup, true);
            // The strip is first scaled evenly so its height matches the scaled corners. It is
            // then stretched horizontally only, to fill what the two corners leave of targetW.
            float rateX = (targetW - base.edges.left * scaleF - base.edges.right * scaleF) / (ceScaled.getWidth());
            ce  = BitmapUtils.scale(ceScaled, rateX, 1, isCleanup, true);
        }
        Bitmap cbCrop = BitmapUtils.crop(origin, base.edges.left, origin.getHeight() - base.edges.bottom,
                origin.getWidth() - base.edges.left - base.edges.right,
                base.edges.bottom);
        Bitmap cb = null;
        if(null != cbCrop){
            Bitmap cbScaled = BitmapUtils.scale(cbCrop, scaleF, scaleF, isCleanup, true);
            float rateX = (targetW - base.edges.left * scaleF - base.edges.right * scaleF) / (cbScaled.getWidth());
            cb  = BitmapUtils.scale(cbScaled, rateX, 1, isCleanup, true);
        }
        Bitmap mlCrop = BitmapUtils.crop(origin, 0, base.edges.top,
                base.edges.left,
                origin.getHeight() - base.edges.top - base.edges.bottom);
        Bitmap ml = null;
        if(null != mlCrop){
            Bitmap mlScaled = BitmapUtils.scale(mlCrop, scaleF, scaleF, isCleanup, true);
            // Side strips mirror the top and bottom strips: an even scale for width, then a
            // vertical-only stretch to fill targetH minus the scaled corners.
            float rateY = (targetH - base.edges.top * scaleF - base.edges.bottom * scaleF) / (mlScaled.getHeight());
            ml  = BitmapUtils.scale(mlScaled, 1, rateY, isCleanup, true);
        }
        Bitmap mrCrop = BitmapUtils.crop(origin, origin.getWidth() - base.edges.right, base.edges.top,
                base.edges.right,
                origin.getHeight() - base.edges.top - base.edges.bottom);
        Bitmap mr = null;
        if(null != mrCrop){
            Bitmap mrScaled = BitmapUtils.scale(mrCrop, scaleF, scaleF, isCleanup, true);
            float rateY = (targetH - base.edges.top * scaleF - base.edges.bottom * scaleF) / (mrScaled.getHeight());
            mr  = BitmapUtils.scale(mrScaled, 1, rateY, isCleanup, true);
        }

        // 中心拉伸到剩余区域
        Bitmap mmCrop = BitmapUtils.crop(origin, base.edges.left, base.edges.top,
                origin.getWidth() - base.edges.left - base.edges.right,
                origin.getHeight() - base.edges.top - base.edges.bottom);
        // Each piece is rounded to whole pixels on its own, so rows can miss the target by a pixel
        // or so. The 3-pixel tolerance in assembleNineSlice absorbs this.
        Bitmap mm = BitmapUtils.scaleTo(mmCrop, (targetW - base.edges.left * scaleF - base.edges.right * scaleF),
                (targetH - base.edges.top * scaleF - base.edges.bottom * scaleF), isCleanup, true);

        // 拼接九宫格
        Bitmap rft = assembleNineSlice(lt, ce, rt, ml, mm, mr, lb, cb, rd,
                targetW, targetH, true);

        // 清理切片
        BitmapUtils.recycle(ltCrop);
        BitmapUtils.recycle(rtCrop);
        BitmapUtils.recycle(lbCrop);
        BitmapUtils.recycle(rdCrop);
        BitmapUtils.recycle(lt);
        BitmapUtils.recycle(rt);
        BitmapUtils.recycle(lb);
        BitmapUtils.recycle(rd);
        BitmapUtils.recycle(ceCrop);
        BitmapUtils.recycle(ce);
        BitmapUtils.recycle(mlCrop);
        BitmapUtils.recycle(ml);
        BitmapUtils.recycle(mrCrop);
        BitmapUtils.recycle(mr);
        BitmapUtils.recycle(cbCrop);
        BitmapUtils.recycle(cb);
        BitmapUtils.recycle(mmCrop);
        BitmapUtils.recycle(mm);

        return rft;
    }

    /**
     * 按比例缩放
     * @param source 源图片
     * @param ratio 缩放比例
     * @param isCleanup 是否清理原图
     * @return 缩放后的 Bitmap
     */
    public static Bitmap scale(Bitmap source, float ratio, boolean isCleanup) {
        return BitmapUtils.scale(source, ratio, ratio, true, isCleanup);
    }

    /**
     * 按比例缩放（保证原图所有宽高都在目标宽高以内）
     * @param source 源图片
     * @param width 宽
     * @param height 高
     * @param isCleanup 是否清理原图
     * @return 缩放后宽为 4 的倍数、高为 2 的倍数的 Bitmap
     */
    public static Bitmap fitWithin(Bitmap source, int width, int height, boolean isCleanup) {
        float scaleF = Math.min(width * 1.0F / source.getWidth(),
                height * 1.0F / source.getHeight());

        Bitmap rft = BitmapUtils.scale(source, scaleF, scaleF, true, isCleanup);
        // Trims from the right and bottom to a width that is a multiple of 4 and a height that is
        // a multiple of 2. For example, 1001x601 becomes 1000x600.
        if (rft.getWidth() % 4 != 0 || rft.getHeight() % 2 != 0) {
            int noSw = (rft.getWidth() / 4) * 4;
            int newH = (rft.getHeight() / 2) * 2;
            Bitmap bt = BitmapUtils.crop(rft, 0, 0, noSw, newH);
            // The crop can hand back the same object, so the scaled image is recycled only when a
            // different bitmap was produced.
            if(rft != bt){
                rft.recycle();
            }

            rft = bt;
        }

        return rft;
    }

    /**
     * 垂直方向平铺图片
     *
     * @param source 原始 Bitmap
     * @param toWidth 目标宽度
     * @param toHeight 目标高度
     * @param isCleanup 是否清理底图
     * @return 平铺后的 Bitmap，失败返回 null
     */
    public static Bitmap tileVertically(Bitmap source, int toWidth, int toHeight, boolean isCleanup) {
        if (null == source || source.isRecycled()) {
            return null;
        }

        Bitmap rft = Bitmap.createBitmap(toWidth, toHeight, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(rft);
        int i = 0;
        // The do-while draws the source at least once, then stacks copies downward until toHeight
        // is covered. Example: a source 100 high with toHeight 250 is drawn at y = 0, 100 and 200,
        // and the last copy is clipped to 50 rows.
        do {
            c.drawBitmap(source, 0, i, null);
            i += source.getHeight();
        } while (i < toHeight);

        if (isCleanup && source != rft) {
            BitmapUtils.recycle(source);
        }

        return rft;
    }
}
