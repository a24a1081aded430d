/*
 * Exposes the indicator dot drawable's resource id as a constant.
 */
package resources.ids;

import com.jalsario.video.R;

public final class ImageResources {
    public static final int indicatorDot = R.drawable.bg_indicator_dot;
}
