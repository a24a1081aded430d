/*
 * Writes a non-null T into an untyped context object, possibly throwing IOException.
 */
package encoding;

import androidx.annotation.NonNull;

import java.io.IOException;

public interface ValueEncoder<T> {
    void encode(@NonNull T t, @NonNull Object context) throws IOException;
}
