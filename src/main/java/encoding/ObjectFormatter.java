/*
 * Renders an object as text, either written to a Writer or returned as a String.
 */
package encoding;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.Writer;

public interface ObjectFormatter {
    void write(@NonNull Object obj, @NonNull Writer writer) throws IOException;

    @NonNull
    String format(@NonNull Object obj);
}
