/*
 * A tagged value holding either an int or a String. kind tells which field was set; the other
 * keeps its default of 0 or null.
 */
package app.review;

public class ExportEvent {
    public static int KIND_INT = 1;
    public static int KIND_STRING = 2;

    public int kind;
    public int intValue;
    public String strValue;


    public ExportEvent(int intValue) {
        this.kind = KIND_INT;
        this.intValue = intValue;
    }

    public ExportEvent(String strValue) {
        this.kind = KIND_STRING;
        this.strValue = strValue;
    }
}
