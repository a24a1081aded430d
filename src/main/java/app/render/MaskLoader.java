/*
 * Chooses a mask image for a makeup sub-category and applies it to a MaskImageView. The
 * sub-category string is matched against a fixed table of asset paths. Text, layout and unmatched
 * categories skip the bitmap and get a filled color instead. Ordinal 1 yields an empty mask:
 * outside preview this happens before any matching, and in preview only after a path was chosen,
 * so in preview those categories are still filled. A chosen path is decoded from the app's assets
 * and passed with the ordinal to setMaskBitmap.
 */
package app.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import app.makeup4.MakeupConfigHelper;

import com.jalsario.video.widget.MaskImageView;

import java.io.IOException;
import java.io.InputStream;

public class MaskLoader {
    /**
     * Non-preview entry point, so ordinal 1 always produces an empty mask without reading assets.
     */
    public static void loadMask(Context context, MaskImageView maskView, String subCategory, int ordinal) {
        loadMaskWithMode(context, maskView, subCategory, ordinal, false);
    }

    /**
     * isPreview only moves the ordinal 1 check, from before category matching when false to after
     * it when true.
     */
    public static void loadMaskWithMode(Context context, MaskImageView maskView, String subCategory, int ordinal, boolean isPreview) {
        if (ordinal == 0x1 && !isPreview) {
            maskView.setColorAndMode(0x1, MaskImageView.MODE_EMPTY);
            return;
        }

        String maskFilePath = "";
        Bitmap maskBitmap = null;
        // Most names compare case-insensitively, but Matte, Gloss, Metallic, Shimmer, layout,
        // quavivik and ReplaceBackground need an exact case match, so "matte" falls through to the
        // filled fallback.
        if ("Color".equalsIgnoreCase(subCategory)) {
            maskFilePath = "colormask/iris_color.png";
        } else if ("Shadow".equalsIgnoreCase(subCategory)) {
            maskFilePath = "colormask/eyeshadow.png";
        } else if ("ManualEyeColorConcealer".equalsIgnoreCase(subCategory) ||
                "EyeColorConcealer".equalsIgnoreCase(subCategory)) {
            maskFilePath = "colormask/eye_concealer.png";
        } else if ("Lashes".equalsIgnoreCase(subCategory)) {
            maskFilePath = "colormask/eyelashes.png";
        } else if ("Liners".equalsIgnoreCase(subCategory)) {
            maskFilePath = "colormask/eye_liner.png";
        } else if ("Eyebrow".equalsIgnoreCase(subCategory)) {
            maskFilePath = "colormask/eyebrow.png";
        } else if (MakeupConfigHelper.isLipliner(subCategory)) {
            maskFilePath = "colormask/lip_liner.png";
        } else if ("Blush".equalsIgnoreCase(subCategory)) {
            maskFilePath = "colormask/blush.png";
        } else if ("Bronzer".equalsIgnoreCase(subCategory)) {
            maskFilePath = "colormask/bronzer.png";
        } else if ("countour".equalsIgnoreCase(subCategory)) {
            maskFilePath = "colormask/contour.png";
        } else if ("highlight".equalsIgnoreCase(subCategory)) {
            maskFilePath = "colormask/highlight.png";
        } else if ("Foundation".equalsIgnoreCase(subCategory)) {
            maskFilePath = "colormask/foundation_satin.png";
        } else if ("Foundation_cushion".equalsIgnoreCase(subCategory)) {
            maskFilePath = "colormask/foundation_cushion.png";
        } else if ("Foundation_dewy".equalsIgnoreCase(subCategory)) {
            maskFilePath = "colormask/foundation_dewy.png";
        } else if ("Foundation_matte".equalsIgnoreCase(subCategory)) {
            // An empty path skips the asset read, so setMaskBitmap receives a null bitmap for this
            // category.
            maskFilePath = "";
        } else if ("Lipstick".equalsIgnoreCase(subCategory)) {
            maskFilePath = "colormask/satin.png";
        } else if ("Matte".equals(subCategory)) {
            maskFilePath = "colormask/matte.png";
        } else if ("Gloss".equals(subCategory)) {
            maskFilePath = "colormask/gloss.png";
        } else if ("Metallic".equals(subCategory)) {
            maskFilePath = "colormask/metallic.png";
        } else if ("Shimmer".equals(subCategory)) {
            maskFilePath = "colormask/shimmer.png";
        } else if (MakeupConfigHelper.isTextItem(subCategory) ||
                "layout".equals(subCategory) ||
                "quavivik".equals(subCategory) ||
                "ReplaceBackground".equals(subCategory)) {
            // This branch and the fallback behave the same: fill with the ordinal and return
            // before any bitmap work.
            maskView.setColorAndMode(ordinal, MaskImageView.MODE_FILLED);
            return;
        } else {
            maskView.setColorAndMode(ordinal, MaskImageView.MODE_FILLED);
            return;
        }

        if (ordinal == 0x1 && isPreview) {
            maskView.setColorAndMode(0x1, MaskImageView.MODE_EMPTY);
            return;
        }

        // A failed open leaves maskBitmap null and is only logged, so the view still gets
        // setMaskBitmap with null.
        if (!TextUtils.isEmpty(maskFilePath)) {
            InputStream in = null;
            try {
                in = context.getAssets().open(maskFilePath);
                maskBitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The stream is closed whether or not decoding succeeded, and a failure to close
                // is only logged.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        maskView.setMaskBitmap(maskBitmap, ordinal);
    }


}
