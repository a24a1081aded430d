/*
 * Describes one makeup item: a name, an effect key, a value or value array, a start value, count
 * or range, and a private kind that the factories set and the isKind predicates test. Factories
 * built from a ValueSelector or MakeupTemplate copy its current value and clamped index. Only
 * create, createFlagged and fromKey leave visible true.
 */
package app.frame.data;

import android.text.TextUtils;

import app.makeup4.MakeupConfigLoader;
import app.render.LayoutConstants;

public class MakeupItem {

    private MakeupItem(String name) {
        this.name = name;
    }

    /**
     * Keeps value and values in step by replacing values with a fresh one-element array.
     */
    private void setValue(int value) {
        this.value = value;
        values = new int[1];
        values[0] = value;
    }

    public static MakeupItem create(String name) {
        return new MakeupItem(name);
    }

    public static MakeupItem createFlagged(String name, boolean flag) {
        MakeupItem effectItem = MakeupItem.create(name);
        effectItem.upper = flag;
        return effectItem;
    }

    /**
     * E.g. selector values {5, 9} at index 1 give value 9, values {9}, range 1; a selector without
     * a values array throws.
     */
    public static MakeupItem fromSelector(ValueSelector vs, String name) {
        MakeupItem effectItem = create(name);
        effectItem.setValue(vs.currentValue());
        effectItem.visible = false;
        effectItem.kind = 2;
        effectItem.upper = vs.flag;
        effectItem.range = vs.currentIndex();
        return effectItem;
    }

    /**
     * Unlike fromSelector, this assigns the selector's own values array, so later setValueAt calls
     * on the selector show through getValues. Without a selector, value stays 1, range 0, and kind
     * 0.
     */
    public static MakeupItem fromKey(MakeupTemplate info, String name) {
        MakeupItem effectItem = create(name);
        effectItem.effectKey = info.key;
        effectItem.upper = info.isUpper();
        if (info.selector != null) {
            effectItem.value = info.selector.currentValue();
            effectItem.range = info.selector.currentIndex();
            effectItem.values = info.selector.values;
        }
        return effectItem;
    }

    public static MakeupItem fromKeyUpper(MakeupTemplate info, String name) {
        MakeupItem effectItem = create(name);
        effectItem.effectKey = info.key;
        effectItem.upper = info.isUpper();
        effectItem.visible = false;
        if (info.selector != null) {
            effectItem.value = info.selector.currentValue();
            effectItem.range = info.selector.currentIndex();
            effectItem.values = info.selector.values;
        }
        effectItem.kind = 1;
        return effectItem;
    }

    /**
     * Kind 5 satisfies both isKindTwoThreeFive and isKindOneFourFive.
     */
    public static MakeupItem fromKeyLayer(MakeupTemplate info, String name) {
        MakeupItem effectItem = fromKeyUpper(info, name);
        effectItem.kind = 5;
        return effectItem;
    }

    /**
     * Note the order: max goes to range and min to startValue; createWithRange("x", 100, -100)
     * gives range 100, startValue -100.
     */
    public static MakeupItem createWithRange(String name, int max, int min) {
        MakeupItem effectItem = create(name);
        effectItem.visible = false;
        effectItem.startValue = min;
        effectItem.range = max;
        effectItem.kind = 0;
        return effectItem;
    }

    public static MakeupItem createWithStartFlag(String name, int startValue, boolean flag) {
        MakeupItem effectItem = createWithStart(name, startValue);
        effectItem.upper = flag;
        return effectItem;
    }

    public static MakeupItem createWithStart(String name, int startValue) {
        MakeupItem effectItem = create(name);
        effectItem.visible = false;
        effectItem.startValue = startValue;
        effectItem.kind = 0;
        return effectItem;
    }

    public static MakeupItem createWithCount(String name, int count) {
        MakeupItem effectItem = create(name);
        effectItem.visible = false;
        effectItem.count = count;
        effectItem.startValue = count;
        effectItem.kind = 6;
        return effectItem;
    }

    /**
     * createWithValue sets kind 2, which is then overridden to 3.
     */
    public static MakeupItem createWithFlag(String name, int value, boolean flag) {
        MakeupItem effectItem = createWithValue(name, value);
        effectItem.flagged = flag;
        effectItem.kind = 3;
        return effectItem;
    }

    public static MakeupItem createWithValue(String name, int value) {
        MakeupItem effectItem = create(name);
        effectItem.setValue(value);
        effectItem.visible = false;
        effectItem.kind = 2;
        return effectItem;
    }

    public static MakeupItem createWithKey(String name, String key) {
        return createWithKeyFlag(name, key, false);
    }

    public static MakeupItem createWithKeyFlag(String name, String key, boolean flag) {
        MakeupItem effectItem = create(name);
        effectItem.effectKey = key;
        effectItem.upper = flag;
        effectItem.visible = false;
        effectItem.kind = 1;
        return effectItem;
    }

    /**
     * The array is created on first use with three slots, so i must be 0 to 2 or this throws.
     * active copies special at call time, so later changes to special do not reach stored states.
     */
    public void setStateAt(int value, int i) {
        ItemState state = new ItemState();
        state.active = special;
        state.value = value;
        if (states == null) {
            states = new ItemState[3];
        }
        states[i] = state;
    }

    public boolean isKindZeroThreeOrSix() {
        return 0 == kind || 3 == kind || isKindSix();
    }

    public boolean isKindTwoThreeFive() {
        return 2 == kind || 3 == kind || 5 == kind;
    }

    public boolean isKindOneFourFive() {
        return 1 == kind || 4 == kind || 5 == kind;
    }

    public boolean isKindSix() {
        return 6 == kind;
    }

    public boolean isSpecialValue() {
        return LayoutConstants.isSpecialMask(value);
    }

    /**
     * Built once from value when absent; later changes to value do not alter the cached array.
     */
    public int[] getValues() {
        if (values == null) {
            values = new int[1];
            values[0] = value;
        }
        return values;
    }

    /**
     * Returns null instead of throwing when there is no array or i lies outside it.
     */
    public ItemState getStateAt(int i) {
        return (states == null || i < 0 || i >= states.length) ? null : states[i];
    }

    /**
     * Converts name, not effectKey; names outside MakeupParam's switch give null.
     */
    public <T> T getNativeType() {
        return MakeupParam.toNativeType(name);
    }

    public boolean isKeyHidden() {
        return MakeupConfigLoader.isNoneValue(effectKey);
    }

    /**
     * True when there is no tab, its key is empty after removing a leading "#", or the raw key is
     * "0".
     */
    public boolean isTabEmpty() {
        return null == tab || TextUtils.isEmpty(tab.getCleanKey()) || "0".equals(tab.key);
    }

    public String effectKey = "none";
    public String name;
    public boolean upper;
    public boolean flagged;
    public int value = 1;
    public boolean special;
    public int startValue;
    public int count;
    public int range;
    private int kind;
    public boolean visible = true;
    public boolean locked;
    public boolean highlighted;
    private int[] values;
    private ItemState[] states;
    public boolean hasKey;
    public MakeupTab tab;
}
