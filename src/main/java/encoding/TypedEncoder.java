/*
 * Encodes a non-null value of type T into an untyped context object.
 */
package encoding;

import androidx.annotation.NonNull;

import java.io.IOException;

public interface TypedEncoder<T> {
    void encode(@NonNull T t, @NonNull Object context) throws IOException;
}
