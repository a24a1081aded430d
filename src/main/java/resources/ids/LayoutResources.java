/*
 * Holds two layout resource ids, one a raw integer, one generated.
 */
package resources.ids;

import com.jalsario.video.R;

public final class LayoutResources {
    public static final int layoutId = 2131558495;
    public static final int loadingPopupLayout = R.layout.popup_loading;
}
