package app.color;

/**
 * A colour picked in the palette: {@code type} -127 = changed, -128 = confirmed; {@code value}
 * is the colour; {@code key} the template the palette was opened for.
 */
public class ColorSelection {
    public final byte type;
    public final int value;
    public final String key;

    public ColorSelection(byte type, int value, String key) {
        this.type = type;
        this.value = value;
        this.key = key;
    }
}
