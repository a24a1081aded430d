/*
 * Edits a matting mask with one brush stroke. The stroke track is drawn as a white rounded path on
 * a blank bitmap and blurred. The blurred stroke is then painted onto a copy of the existing mask
 * or cut out of it. The returned bitmap is new: the input mask is only read, and the intermediate
 * stroke bitmaps are recycled.
 */
package arcsoft.pssg.aplmakeupprocess.matting.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import arcsoft.pssg.aplmakeupprocess.background.utils.APLBGImageRenderHelper;
import arcsoft.pssg.aplmakeupprocess.process.PaintPro.Utils.APLTrack;
import app.assets.PathUtils;

public class APLMattingHelper {
    public static Bitmap brushAndEraseMaskImage(Context context, APLTrack track, Bitmap maskBmp, Point size, boolean brush) {
        // Output always has the given size; a null maskBmp starts from a fully transparent mask.
        Bitmap maskImage = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(maskImage);

        if (maskBmp != null) {
            canvas.drawBitmap(maskBmp, 0 , 0, null);
        }

        Bitmap fMaskBmp = createMaskWithTrackParam(track, size);
        // Blurring the stroke softens its edges, so the edited area fades in or out gradually.
        Bitmap blurMaskBmp = APLBGImageRenderHelper.blurImage(context, fMaskBmp, 20, false);

        if (fMaskBmp != null) {
            fMaskBmp.recycle();
        }

        // Brush draws the blurred stroke over the mask with normal blending, adding coverage.
        // Erase uses DST_OUT, which scales mask alpha by one minus the stroke's alpha, so fully
        // opaque stroke pixels clear the mask there.
        if (brush) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            canvas.drawBitmap(blurMaskBmp, 0, 0, paint);
        }
        else {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvas.drawBitmap(blurMaskBmp, 0, 0, paint);
        }

        if (blurMaskBmp != null) {
            blurMaskBmp.recycle();
        }

        // store
        canvas.save();
        canvas.restore();

        return maskImage;
    }

    private static Bitmap createMaskWithTrackParam(APLTrack track, Point size) {
        Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Stroke width comes from the track, with round caps and joins so the ends and corners of
        // the path stay smooth.
        brushPaint.setStrokeWidth(track.getLineWidth());
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setColor(Color.WHITE);
        brushPaint.setAntiAlias(true);
        brushPaint.setDither(true);
        brushPaint.setFilterBitmap(true);

        Path path = PathUtils.smoothPath(track.getPoints());

        Bitmap mbmp = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mbmp);
        canvas.drawPath(path, brushPaint);

        // store
        canvas.save();
        canvas.restore();

        return mbmp;
    }
}
