/*
 * Holds an int and a long; the one-argument constructor leaves second at 0.
 */
package app.frame.data;

public class PairValue {
    public int first;
    public long second;

    public PairValue(int first) {
        this.first = first;
    }

    public PairValue(int first, long second) {
        this.first = first;
        this.second = second;
    }
}
