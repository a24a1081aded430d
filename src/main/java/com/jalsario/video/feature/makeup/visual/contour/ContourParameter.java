package com.jalsario.video.feature.makeup.visual.contour;

/**
 * Holds either an int in arg0 or a string in arg1, chosen by constructor; the other stays 0 or
 * null.
 */
public class ContourParameter {
    public int dataType;
    public int arg0;
    public String arg1;
    boolean enabled = true;

    public ContourParameter(int dataType, int arg0) {
        this.dataType = dataType;
        this.arg0 = arg0;
    }

    public ContourParameter(int dataType, String arg1) {
        this.dataType = dataType;
        this.arg1 = arg1;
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
                ", arg0=" + arg0 +
                ", arg1='" + arg1 + '\'' +
                '}';
    }
}
