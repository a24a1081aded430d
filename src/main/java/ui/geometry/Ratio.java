/*
 * Integer width and height, stored as first and second.
 */
package ui.geometry;

public class Ratio extends Pair2<Integer> {
    public Ratio(int width, int height) {
        super(width, height);
    }
    public Ratio(Ratio other) {
        super(other);
    }
}
