/*
 * Converts scaled-pixel sizes to pixels with the system display metrics, and splits a string
 * around numbers of at least two digits, e.g. "ab12cd" gives "ab" and "cd".
 */
package util;

import android.content.res.Resources;
import android.util.TypedValue;

import java.util.regex.Pattern;

public class SizeUtils {
    public static float spToPx(float spSize) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spSize, Resources.getSystem()
                .getDisplayMetrics());
    }

    public static String[] splitNumbers(String name) {
        Pattern pattern = Pattern.compile("[0-9]+[.]?[0-9]+");
        return pattern.split(name);
    }
}
