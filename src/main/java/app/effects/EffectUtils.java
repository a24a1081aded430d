/*
 * Places an overlay view over the image shown in a GLImageView and finds effect resources. Both
 * placement methods map the raw image bounds through the view's image-to-view matrix.
 * fitViewToImageWithPadding sizes and offsets the overlay through FrameLayout margins, while
 * alignViewToImage moves and scales it through its translation and scale properties.
 * getSortedPngPaths turns a file listing into full PNG paths in NaturalOrderComparator order.
 */
package app.effects;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;

import arcsoft.aisg.selfextui.GLImageView;

import com.jalsario.aplbase.data.EffectData;

import app.assets.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EffectUtils {

    /**
     * Returns false for null data. A sourceType of 0 means a bundled asset, which also needs a
     * non-null context; any other value is checked as a file path.
     */
    public static boolean isEffectAvailable(Context context, EffectData data) {
        if (data == null) {
            return false;
        }
        if (data.sourceType == 0) {
            return context != null && FileUtils.containsAsset(context, data.name, data.path);
        } else {
            return FileUtils.fileExists(data.path);
        }
    }

    public static void fitViewToImage(GLImageView imageView, View effectView) {

        fitViewToImageWithPadding(imageView, effectView, 2);

    }

    public static void fitViewToImageWithPadding(GLImageView imageView, View effectView, int padding) {

        if (imageView == null || imageView.RawImageObj() == null || effectView == null) {
            return;
        }

        // Maps the raw image rectangle into view coordinates. For example, a 1000x500 image shown
        // at scale 0.5 with offset (20, 40) becomes (20, 40, 520, 290), which gives a 502x252 view
        // with margins 20 and 40 when padding is 2.
        RectF mRectF = new RectF(0, 0, imageView.RawImageObj().imageWidth(), imageView.RawImageObj().imageHeight());
        imageView.makeImg2ViewMatrix(null).mapRect(mRectF);

        FrameLayout.LayoutParams layoutParams;
        if (effectView.getLayoutParams() != null) {
            // Existing params must be FrameLayout.LayoutParams or this cast throws. Padding is
            // added to the mapped size on both branches.
            layoutParams = (FrameLayout.LayoutParams) effectView.getLayoutParams();
            layoutParams.width = (int) mRectF.width() + padding;
            layoutParams.height = (int) mRectF.height() + padding;
        } else {
            layoutParams = new FrameLayout.LayoutParams((int) mRectF.width() + padding, (int) mRectF.height() + padding);
        }

        layoutParams.leftMargin = (int) mRectF.left;
        layoutParams.topMargin = (int) mRectF.top;
        effectView.setLayoutParams(layoutParams);
    }

    public static float[] alignViewToImage(GLImageView imageView, View effectView) {
        if (imageView == null || imageView.RawImageObj() == null || effectView == null) {
            return null;
        }

        Matrix mImg2ViewMatrix = imageView.makeImg2ViewMatrix(null);

        // The reference rectangle keeps the oriented image size in image units and is not mapped.
        // Its center and size are compared with the mapped raw rectangle: the difference of the
        // centers becomes the returned translation and the ratio of the sizes becomes the scale.
        RectF rcOrigionalFetureRectF = new RectF(0, 0, imageView.RawImageObj().afterOrientImgWidth(), imageView.RawImageObj().afterOrientImgHeight());
        float OrigionalCenterX = rcOrigionalFetureRectF.centerX();
        float OrigionalCenterY = rcOrigionalFetureRectF.centerY();
        float OrigionalWidth = rcOrigionalFetureRectF.width();
        float OrigionalHeight = rcOrigionalFetureRectF.height();

        RectF rcFetureRectF = new RectF(0, 0, imageView.RawImageObj().imageWidth(), imageView.RawImageObj().imageHeight());
        mImg2ViewMatrix.mapRect(rcFetureRectF);

        // translation x, translation y, scale x, scale y
        float[] mParams = {
                rcFetureRectF.centerX() - OrigionalCenterX,
                rcFetureRectF.centerY() - OrigionalCenterY,
                rcFetureRectF.width() / OrigionalWidth,
                rcFetureRectF.height() / OrigionalHeight};

        // Continuing the example above with an oriented size of 1000x500, the centers (500, 250)
        // and (270, 165) give a translation of (-230, -85), and the scale is 0.5 on both axes.
        effectView.setTranslationX(mParams[0]);
        effectView.setTranslationY(mParams[1]);
        effectView.setScaleX(mParams[2]);
        effectView.setScaleY(mParams[3]);

        return mParams;
    }

    public static List<String> getSortedPngPaths(String[] fileList, String parentPath) {

        if (fileList == null || fileList.length == 0) {
            return null;
        }

        Map<String, String> fileMap = new HashMap<>();
        List<String> keys = new ArrayList<>();

        for (String file : fileList) {
            String key;
            int index = file.lastIndexOf(".");
            if (index < 0) {
                continue;
            }

            String type = file.substring(index + 1);
            if ("png".equalsIgnoreCase(type)) {
                try {
                    // The key is the name without its extension. When two names share a key, such
                    // as a.png and a.PNG, the map keeps the later path and both key entries return
                    // it.
                    key = file.substring(0, index);
                    String value = FileUtils.withTrailingSlash(parentPath) + file;
                    fileMap.put(key, value);
                    keys.add(key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Returns null rather than an empty list when no PNG was found. Otherwise the keys sort
        // naturally, so f2.png comes before f10.png.
        if (keys.isEmpty()) {
            return null;
        } else {
            List<String> sortPngPaths = new ArrayList<>();
            keys.sort(new NaturalOrderComparator());
            for (String key : keys) {
                sortPngPaths.add(fileMap.get(key));
            }
            return sortPngPaths;
        }
    }
}
