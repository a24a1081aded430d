/*
 * Static helpers for text sticker styles: hex color conversion through ColorUtils, a luminance
 * darkness test, font checks and a comparison of string arrays that tolerates nulls.
 */
package app.sticker.text;

import android.graphics.Color;
import android.text.TextUtils;

import com.jalsario.sticker.data.text.TextFont;
import com.jalsario.sticker.data.text.TextStyleData;

import app.assets.ColorUtils;

public class TextStyleUtils {
    public static String toHexColor(int color) {
        return ColorUtils.toHexString(color, true);
    }

    public static String getColor(TextStyleData data) {
        return data.getTextColor();
    }

    public static int getFontOffset(TextFont data) {
        // font_05 gets 20, and every other font gets 40.
        return data.getFont().equals("font_05") ?
                20 : 40;
    }

    public static int toColorInt(String hex) {
        return (int) ColorUtils.parseHexStrict(hex);
    }

    // dark when the perceived luminance is at most half
    public static boolean isDark(int color) {
        // Black gives 1 and is dark, while white gives 0; grey 128 gives 0.498 and is not dark,
        // but grey 127 gives 0.502 and is.
        return 1 - (0.299 * Color.red(color) +
                0.587 * Color.green(color) +
                0.114 * Color.blue(color)) / 255 >= 0.5;
    }

    public static boolean isNoColor(String hex) {
        return "#00000001".equals(hex)
                || "#000001".equals(hex);
    }

    public static boolean isSpecialFont(String key) {
        return "font_09".equals(key);
    }

    public static boolean isDarkText(TextStyleData data) {
        return isDark(toColorInt(data.getTextColor()));
    }

    /**
     * Equal when both are null, or when they have the same length and each pair passes
     * equalsOrBothEmpty, so {"a", null} equals {"a", ""}.
     */
    public static boolean sameStrings(String[] a, String[] b) {
        if (a == null && b == null) return true;
        if ((a == null && b != null)
                || ((a != null && b == null))) return false;
        if (a.length != b.length) return false;
        boolean same = true;
        for (int i = 0; i < a.length; ++i) {
            if (!equalsOrBothEmpty(a[i], b[i])) {
                same = false;
                break;
            }
        }
        return same;
    }

    public static boolean equalsOrBothEmpty(String a, String b) {
        // Null and the empty string count as equal to each other.
        return (!TextUtils.isEmpty(a) && a.equals(b))
                || (TextUtils.isEmpty(a) && TextUtils.isEmpty(b));
    }
}
