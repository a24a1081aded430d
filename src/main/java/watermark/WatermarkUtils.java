/*
 * Describes the bundled watermark image and scales it against a 1080-wide reference, so its width
 * and height follow the first value of the target resolution.
 */
package watermark;

import android.content.Context;
import android.graphics.Bitmap;

import com.jalsario.aplbase.data.EffectData;

import app.assets.BitmapUtils;

import ui.geometry.Ratio;

public class WatermarkUtils {
    public static EffectData createWatermarkEffect() {
        EffectData watermarkEffectData = new EffectData();
        watermarkEffectData.path = "ic_watermark.png";
        watermarkEffectData.sourceType = 0;
        return watermarkEffectData;
    }

    public static Bitmap createWatermarkBitmap(Context context, EffectData effectData, Ratio resolution) {
        Bitmap watermarkBitmap = BitmapUtils.decodeBitmap(context, effectData.path, effectData.sourceType == 0);
        Ratio watermarkResolution = scaleWatermarkSize(resolution);
        // Both pair values are unboxed to int here, so neither may be null.
        return BitmapUtils.scaleToSize(watermarkBitmap, watermarkResolution.first, watermarkResolution.second, false, true, true);
    }

    private static Ratio scaleWatermarkSize(Ratio resolution) {
        // For example, a first value of 2160 gives ratio 2 and an 880x90 watermark.
        float ratio = resolution.first.intValue() * 1f / 1080f;
        return new Ratio(
                (int) (ratio * 440f),
                (int) (ratio * 45f));
    }

    public static int scaleDimension(int orig) {
        // Maps 0..1080 linearly onto 0..60 and truncates, so 540 gives 30.
        return (int) (orig * 1f / 1080f * 60f);
    }
}
