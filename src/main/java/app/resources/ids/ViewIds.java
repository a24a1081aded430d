package app.resources.ids;

import com.jalsario.video.R;

/** Views of one card of the home "popular tools" list ({@link LayoutIds#layoutId}). */
public final class ViewIds {
    public static final int thumbnail = R.id.popular_tool_thumbnail;
    public static final int videoView = R.id.popular_tool_video;
    public static final int title = R.id.popular_tool_title;
    public static final int container = R.id.popular_tool_container;
    public static final int nameView = R.id.popular_tool_name;
    public static final int overlay = R.id.popular_tool_overlay;
    public static final int proIcon = R.id.popular_tool_pro;

    private ViewIds() {
    }
}
