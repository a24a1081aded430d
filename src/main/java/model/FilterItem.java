package model;

import com.SelneTix.tools.DensityUtils;
import com.jalsario.video.widget.recyclerView.BaseTabData;

import ui.geometry.Ratio;

/**
 * One frame ratio of the trim screen's ratio list (see filter.FilterFactory): its ratio
 * (first = width, second = height) and kind.
 */
public class FilterItem extends BaseTabData {
    /** Longer side of the ratio icon in the list, in dp. */
    private static final float ICON_SIZE_DP = 32;

    public Ratio ratio;
    public int kind;

    public FilterItem(String key, String name, Ratio ratio, int kind) {
        this.key = key;
        this.name = name;
        this.ratio = ratio;
        this.kind = kind;
    }

    public int getViewWidth() {
        float size = DensityUtils.dpToPx(ICON_SIZE_DP);
        return ratio.first >= ratio.second ? (int) size : (int) (size * ratio.first / ratio.second);
    }

    public int getViewHeight() {
        float size = DensityUtils.dpToPx(ICON_SIZE_DP);
        return ratio.second >= ratio.first ? (int) size : (int) (size * ratio.second / ratio.first);
    }
}
