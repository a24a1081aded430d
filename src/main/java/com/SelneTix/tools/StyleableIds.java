/*
 * Holds three mode constants and several arrays of integer attribute IDs. If an array is passed to
 * obtainStyledAttributes, the returned TypedArray is indexed in that array's element order, so
 * reordering elements shifts every index.
 */
package com.SelneTix.tools;

public final class StyleableIds {
    /**
     * The modes run 0, 1, 2, with none as zero.
     */
    public static final int modeNone = 0;
    public static final int modeFirst = 1;
    public static final int modeSecond = 2;
    public static final int[] attrsGroupA = new int[]{2130968673, 2130968760, 2130969698};
    public static final int[] attrsGroupB = new int[]{2130969570, 2130969699, 2130969869};
    /**
     * Its last ID also appears in attrsGroupI and attrsGroupL, so a group can share entries with
     * another.
     */
    public static final int[] attrsGroupF = new int[]{2130968667, 2130970071};
    public static final int[] attrsGroupG = new int[]{2130969121, 2130969122};
    public static final int[] attrsGroupH = new int[]{2130969742, 2130969743, 2130969744, 2130969745};
    public static final int[] attrsGroupI = new int[]{2130969242, 2130969243, 2130969244, 2130969429, 2130970071, 2130970135};
    public static final int[] attrsGroupJ = new int[]{2130969723, 2130969909, 2130969910};
    /**
     * Its last ID is also the first ID of attrsGroupL.
     */
    public static final int[] attrsGroupK = new int[]{16842901, 16842904, 16843087, 2130969241};
    public static final int[] attrsGroupL = new int[]{2130969241, 2130969426, 2130969427, 2130969428, 2130969430, 2130969746, 2130969747, 2130970071};
    public static final int[] attrsGroupM = new int[]{2130968675, 2130968711, 2130969466, 2130969710, 2130969713, 2130969714, 2130969715, 2130969793, 2130970044};
}
