/*
 * Holds int values with a current index, an optional text and a mode that starts at 2. The int
 * constructors fill values with one element or a given array; the String constructor leaves values
 * null, so currentValue and the text fall-backs throw until values is set. setIndex and setValueAt
 * ignore out-of-range indexes, and currentIndex reports 0 for an invalid one.
 */
package app.frame.data;

import android.text.TextUtils;

import app.assets.ColorUtils;
import app.render.LayoutConstants;

public class ValueSelector {
    public String text;

    public int mode = 2;

    private int index;  //values 中 当前使用的下标
    public int[] values;

    public boolean flag;

    public ValueSelector(int value) {
        setSingleValue(value);
    }

    public ValueSelector(int[] values) {
        this.values = values;
    }

    public ValueSelector(int value, boolean flag) {
        setSingleValue(value);
        this.flag = flag;
    }

    public static ValueSelector ofMode3() {
        ValueSelector vs = new ValueSelector(1);
        vs.mode = 3;
        return vs;
    }

    public static ValueSelector ofMode1() {
        ValueSelector vs = new ValueSelector(1);
        vs.mode = 1;
        return vs;
    }

    public ValueSelector(String text) {
        this.text = text;
    }

    /**
     * Reads at the stored index without clamping, so replacing values with a shorter array, e.g.
     * setSingleValue while index is 2, makes this throw ArrayIndexOutOfBoundsException.
     */
    public int currentValue() {
        return values[index];
    }

    public int currentIndex() {
        return (index < 0 || index >= values.length) ? 0 : index;
    }

    public void setSingleValue(int value) {
        this.values = new int[]{value};
    }

    public void setIndex(int index) {
        if (index < 0 || index >= values.length) {
            return;
        }
        this.index = index;
    }

    public void setValueAt(int value, int index) {
        if (values != null) {
            if (index < 0 || index >= values.length) {
                return;
            }
            this.values[index] = value;
        }
    }

    /**
     * With empty text, shows the current value in hex via ColorUtils.
     */
    public String displayText() {
        return TextUtils.isEmpty(text) ? ColorUtils.toHexString(currentValue(), true) : text;
    }

    /**
     * A parse failure is swallowed and falls back to the current value, as does empty text.
     */
    public int parseIntText() {
        if (!TextUtils.isEmpty(text)) {
            try {
                return (int) ColorUtils.parseHexValue(text);
            } catch (IllegalArgumentException ignore) {
            }
        }
        return currentValue();
    }

    /**
     * Same fall-back as parseIntText but using parseHexStrict, with the result cast down to int.
     */
    public int parseLongText() {
        if (!TextUtils.isEmpty(text)) {
            try {
                return (int) ColorUtils.parseHexStrict(text);
            } catch (IllegalArgumentException ignore) {
            }
        }
        return currentValue();
    }

    /**
     * Mode 3 counts as special whatever the value; otherwise the current value is tested against
     * the layout mask.
     */
    public boolean isSpecialValue() {
        return 3 == mode || LayoutConstants.isSpecialMask(currentValue());
    }

    public boolean isMode3() {
        return 3 == mode;
    }
}
