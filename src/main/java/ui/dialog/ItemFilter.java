/*
 * Single-method callback deciding whether a ValueHolder item is accepted.
 */
package ui.dialog;

import app.result.ValueHolder;

public interface ItemFilter<T> {
    boolean accept(ValueHolder<T> value);
}
