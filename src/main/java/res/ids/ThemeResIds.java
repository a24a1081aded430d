/*
 * Holds one colour resource ID, assigned once in a static initializer.
 */
package res.ids;

import com.jalsario.video.R;

public final class ThemeResIds {
    public static final int themeResId;

    static {
        themeResId = R.color.hint_view_background;
    }

    public ThemeResIds() {
    }
}
