/*
 * Shape settings for a text background fill: a color plus radius, shapeType and cornerOffset, and
 * an optional SecondLayout that has its own color and two offsets. equals and copy both go through
 * the nested SecondLayout, so changes to its fields affect equality and copies never share it.
 */
package com.jalsario.sticker.data.text;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import app.sticker.text.TextStyleUtils;

import java.io.Serializable;
import java.util.Objects;

@Keep
public class TextFillConfig extends TextColor implements Serializable {

    /**
     * radius, shapeType and cornerOffset default to 0, and secondLayout defaults to null, until a
     * setter runs.
     */
    private int radius;
    private int shapeType;
    private int cornerOffset;
    private SecondLayout secondLayout;

    public TextFillConfig(String color) {
        super(color);
    }

    @Override
    public boolean equals(@Nullable Object object) {
        if (object == null || !(object instanceof TextFillConfig)) {
            return false;
        }
        if (this == object) {
            return true;
        }

        TextFillConfig that = (TextFillConfig) object;
        // All five parts must match; colors are compared through TextStyleUtils.equalsOrBothEmpty,
        // and Objects.equals treats two null secondLayouts as equal, otherwise calling
        // SecondLayout.equals.
        return this.radius == that.radius
                && this.shapeType == that.shapeType
                && this.cornerOffset == that.cornerOffset
                && TextStyleUtils.equalsOrBothEmpty(getColor(), that.getColor())
                && Objects.equals(this.secondLayout, that.secondLayout);
    }

    public int getCornerOffset() {
        return cornerOffset;
    }

    public int getRadius() {
        return radius;
    }

    public SecondLayout getSecondLayout() {
        return secondLayout;
    }

    public int getShapeType() {
        return shapeType;
    }

    public void setCornerOffset(int cornerOffset) {
        this.cornerOffset = cornerOffset;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setSecondLayout(SecondLayout secondLayout) {
        this.secondLayout = secondLayout;
    }

    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
    }

    @Override
    public TextFillConfig copy() {
        // The color goes through the constructor, and the three ints are then set one by one.
        TextFillConfig textFillConfig = new TextFillConfig(getColor());
        textFillConfig.setRadius(radius);
        textFillConfig.setShapeType(shapeType);
        textFillConfig.setCornerOffset(cornerOffset);
        // secondLayout gets its own copy, so editing the copy's dx or dy leaves this config alone;
        // null stays null.
        if (secondLayout != null) {
            textFillConfig.setSecondLayout(secondLayout.copy());
        }
        return textFillConfig;
    }

    @Keep
    public static class SecondLayout extends TextColor implements Serializable {
        private int dx;
        private int dy;

        public SecondLayout(String color) {
            super(color);
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            if (obj == null || !(obj instanceof SecondLayout)) {
                return false;
            }
            if (this == obj) {
                return true;
            }
            SecondLayout that = (SecondLayout) obj;
            // Equal when dx, dy and the color, compared through TextStyleUtils.equalsOrBothEmpty,
            // all match.
            return this.dx == that.dx && this.dy == that.dy && TextStyleUtils.equalsOrBothEmpty(getColor(), that.getColor());
        }

        public int getDx() {
            return dx;
        }

        public int getDy() {
            return dy;
        }


        public void setDx(int dx) {
            this.dx = dx;
        }

        public void setDy(int dy) {
            this.dy = dy;
        }

        @Override
        public SecondLayout copy() {
            // Builds a new layer with the same color, dx and dy, so nothing is shared with the
            // original.
            SecondLayout secondLayout = new SecondLayout(getColor());
            secondLayout.setDx(dx);
            secondLayout.setDy(dy);
            return secondLayout;
        }
    }

}
