/*
 * Chainable sink for single unnamed values, a nullable String or a boolean, each add returning the
 * context.
 */
package encoding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

public interface PrimitiveEncoderContext {
    @NonNull
    PrimitiveEncoderContext add(@Nullable String value) throws IOException;

    @NonNull
    PrimitiveEncoderContext add(boolean value) throws IOException;
}
