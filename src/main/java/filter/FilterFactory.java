package filter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import model.ClipInfo;
import model.FilterItem;
import ui.geometry.Ratio;

/**
 * The frame ratios of the trim screen. Kind 1 is the clip's own ratio (after the user's
 * rotation); the others are fixed.
 */
public final class FilterFactory {

    public static final int KIND_ORIGINAL = 1;

    private static final int[][] FIXED = {{2, 1, 1}, {3, 4, 5}, {4, 9, 16}, {5, 16, 9}, {6, 3, 4}};

    private FilterFactory() {
    }

    /** The ratio of the given kind for the clip with this media id. */
    public static FilterItem createFilter(Context context, String clipId, int kind) {
        if (kind == KIND_ORIGINAL) {
            return originalItem(ClipInfo.find(clipId));
        }
        for (int[] fixed : FIXED) {
            if (fixed[0] == kind) {
                return fixedItem(fixed);
            }
        }
        return createFilter(context, clipId, KIND_ORIGINAL);
    }

    /** The list shown under the preview: the original ratio, then the fixed ones. */
    public static List<FilterItem> createFilterList(Context context) {
        List<FilterItem> items = new ArrayList<>();
        items.add(originalItem(ClipInfo.latest()));
        for (int[] fixed : FIXED) {
            items.add(fixedItem(fixed));
        }
        return items;
    }

    private static FilterItem originalItem(ClipInfo clip) {
        Ratio ratio = new Ratio(1, 1);
        if (clip != null && clip.getWidth() > 0 && clip.getHeight() > 0) {
            boolean turned = clip.getRotation() % 180 != 0;
            ratio = turned ? new Ratio(clip.getHeight(), clip.getWidth())
                    : new Ratio(clip.getWidth(), clip.getHeight());
        }
        return new FilterItem("original", "Original", ratio, KIND_ORIGINAL);
    }

    private static FilterItem fixedItem(int[] fixed) {
        String name = fixed[1] + ":" + fixed[2];
        return new FilterItem(name, name, new Ratio(fixed[1], fixed[2]), fixed[0]);
    }
}
