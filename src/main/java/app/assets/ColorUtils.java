/*
 * Converts Android color ints into normalized float channels and hex strings, and parses "#RRGGBB"
 * or "#AARRGGBB" strings into colors or plain numbers. Each parser accepts only strings that start
 * with '#', and for input it can't handle it returns transparent or 0 instead of throwing.
 */
package app.assets;

import android.graphics.Color;
import android.text.TextUtils;

public class ColorUtils {

    public static float normalizedRed(int color) {
        return Color.red(color) / 255.f;
    }

    public static float normalizedGreen(int color) {
        return Color.green(color) / 255.f;
    }

    public static float normalizedBlue(int color) {
        return Color.blue(color) / 255.f;
    }

    public static float normalizedAlpha(int color) {
        return Color.alpha(color) / 255.f;
    }

    /**
     * Color.rgb forces alpha to 0xFF, so the hex always has eight digits starting with ff: red
     * gives #ffff0000 with keepAlpha and #ff0000 without. The input's own alpha never appears.
     */
    public static String toHexString(int color, boolean keepAlpha) {
        String rgbHex = Integer.toHexString(Color.rgb(Color.red(color), Color.green(color) ,Color.blue(color)));
        if (!keepAlpha) {
            if (rgbHex.length() == 8) {
                rgbHex = rgbHex.substring(2);
            }
        }
        return "#" + rgbHex;
    }

    /**
     * For nine characters, alpha is folded into the channels: r, g and b are each multiplied by
     * a/255 and truncated, so #80FF0000 gives a red of about half of 255. Zero alpha counts as
     * fully opaque. Both the nine- and seven-character forms return an int whose alpha byte is
     * zero.
     */
    public static int parseColor(String hexWithAlpha) {
        if (TextUtils.isEmpty(hexWithAlpha) || !hexWithAlpha.startsWith("#")) {
            return Color.TRANSPARENT;
        }
        try {
            if (9 == hexWithAlpha.length()) {
                long value = Long.parseLong(hexWithAlpha.substring(1), 16);
                float a = (value >> 24) / 255.f;
                long r = (value >> 16) & 0xff;
                long g = (value >> 8) & 0xff;
                long b = value & 0xff;
                a = a > 0 ? a : 1.0f;
                return (((int) (b * a))) | (((int) (g * a)) << 8) | (((int) (r * a)) << 16);
            } else if (7 == hexWithAlpha.length() || "#1000000".equals(hexWithAlpha)) {
                return Integer.parseInt(hexWithAlpha.substring(1), 16);
            }
        } catch (Exception e) {
            return Color.TRANSPARENT;
        }
        return Color.TRANSPARENT;
    }

    public static long parseHexValue(String hexWithAlpha) {
        if (TextUtils.isEmpty(hexWithAlpha) || !hexWithAlpha.startsWith("#")) {
            return 0;
        }
        // The RRGGBB digits: two alpha digits are dropped from nine-character input. Any other
        // length gives 0.
        String rgbHex = 9 == hexWithAlpha.length() ? hexWithAlpha.substring(3)
                : 7 == hexWithAlpha.length() ? hexWithAlpha.substring(1) : "";
        if (!TextUtils.isEmpty(rgbHex)) {
            try {
                return Long.parseLong(rgbHex, 16);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Unlike parseHexValue, it keeps every digit after '#', so nine-character input puts alpha in
     * bits 24 to 31; #FF000000 gives 0xFF000000 as a positive long.
     */
    public static long parseHexStrict(String hex) {
        if (TextUtils.isEmpty(hex) || (7 != hex.length() && 9 != hex.length()) || !hex.startsWith("#")) {
            return 0;
        }
        String target = hex.substring(1);
        try {
            return Long.parseLong(target, 16);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

}
