package com.jalsario.video.feature.makeup.visual.contour;

/**
 * Holds either an int in intValue or a string in textValue, chosen by constructor; the other stays 0 or
 * null.
 */
public class ContourParameter {
    public int dataType;
    public int intValue;
    public String textValue;
    boolean enabled = true;

    public ContourParameter(int dataType, int intValue) {
        this.dataType = dataType;
        this.intValue = intValue;
    }

    public ContourParameter(int dataType, String textValue) {
        this.dataType = dataType;
        this.textValue = textValue;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns this so it can be chained after construction. New instances start enabled.
     */
    public ContourParameter setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    @Override
    public String toString() {
        return "ContourParameter{" +
                "dataType=" + dataType +
                ", intValue=" + intValue +
                ", textValue='" + textValue + '\'' +
                '}';
    }
}
