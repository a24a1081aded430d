package app.resources.ids;

import com.jalsario.video.R;

/** Layout of one card of the home "popular tools" list. */
public final class LayoutIds {
    public static final int layoutId = R.layout.item_popular_tool;

    private LayoutIds() {
    }
}
