/*
 * Holds either an int or a T, depending on which constructor is used; the other field keeps its
 * default.
 */
package app.result;

public class ValueHolder<T> {
    public int intValue;
    public T objectValue;

    public ValueHolder(int type) {
        intValue = type;
    }

    public ValueHolder(T type) {
        objectValue = type;
    }
}
