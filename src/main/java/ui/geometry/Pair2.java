/*
 * Mutable pair of two values of the same type. The copy constructor shares the other pair's
 * element references.
 */
package ui.geometry;

public class Pair2<T> {
    public T first;
    public T second;

    public Pair2(T item1, T item2) {
        this.first = item1;
        this.second = item2;
    }

    public Pair2(Pair2<T> other) {
        this.first = other.first;
        this.second = other.second;
    }
}
