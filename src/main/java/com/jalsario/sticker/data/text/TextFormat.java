/*
 * Value object holding six integer text-format settings (bold, italic, underline, strikeout,
 * capital type and align type), with copy and equality covering all six.
 */
package com.jalsario.sticker.data.text;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

@Keep
public class TextFormat {

    /**
     * 加粗
     */
    private int isBold;

    /**
     * 倾斜
     */
    private int isItalic;

    /**
     * 下划线
     */
    private int isUnderLine;

    /**
     * 贯穿线（删除线）
     */
    private int isStrikeout;

    /**
     * Integer code for capitalization, kept as given; nothing here limits its range.
     */
    private int capitalType;

    /**
     * Integer code for alignment; it takes part in equals like every other field.
     */
    private int alignType;

    /**
     * Argument order is bold, italic, underline, strikeout, capitalType, alignType; copy passes
     * the fields in this same order, so any change to the order must be made in both places.
     */
    public TextFormat(int isBold, int isItalic, int isUnderLine, int isStrikeout, int capitalType, int alignType) {
        this.isBold = isBold;
        this.isItalic = isItalic;
        this.isUnderLine = isUnderLine;
        this.isStrikeout = isStrikeout;
        this.capitalType = capitalType;
        this.alignType = alignType;
    }

    /**
     * All fields are primitive ints, so the copy is fully independent of this object.
     */
    public TextFormat copy() {
        return new TextFormat(isBold, isItalic, isUnderLine, isStrikeout, capitalType, alignType);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == null || !(obj instanceof TextFormat)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        TextFormat that = (TextFormat) obj;
        // All six fields must match, so two formats that differ only in alignment are not equal.
        return this.isBold == that.isBold
                && this.isItalic == that.isItalic
                && this.isUnderLine == that.isUnderLine
                && this.isStrikeout == that.isStrikeout
                && this.capitalType == that.capitalType
                && this.alignType == that.alignType;
    }

    public int getAlignType() {
        return alignType;
    }

    public int getCapitalType() {
        return capitalType;
    }

    public int getIsBold() {
        return isBold;
    }

    public int getIsItalic() {
        return isItalic;
    }

    public int getIsStrikeout() {
        return isStrikeout;
    }

    public int getIsUnderLine() {
        return isUnderLine;
    }

    public void setAlignType(int alignType) {
        this.alignType = alignType;
    }

    public void setCapitalType(int capitalType) {
        this.capitalType = capitalType;
    }

    public void setIsBold(int isBold) {
        this.isBold = isBold;
    }

    public void setIsItalic(int isItalic) {
        this.isItalic = isItalic;
    }

    public void setIsStrikeout(int isStrikeout) {
        this.isStrikeout = isStrikeout;
    }

    public void setIsUnderLine(int isUnderLine) {
        this.isUnderLine = isUnderLine;
    }
}
