/*
 * Declares a chainable sink for named values, each keyed by a FieldDescriptor, with overloads for
 * double, int, long, boolean and a nullable object; every add may throw IOException.
 */
package encoding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

public interface EncoderContext {

    @NonNull
    EncoderContext add(@NonNull FieldDescriptor fieldDescriptor, double value) throws IOException;

    @NonNull
    EncoderContext add(@NonNull FieldDescriptor fieldDescriptor, int value) throws IOException;

    @NonNull
    EncoderContext add(@NonNull FieldDescriptor fieldDescriptor, long value) throws IOException;

    @NonNull
    EncoderContext add(@NonNull FieldDescriptor fieldDescriptor, @Nullable Object value) throws IOException;

    @NonNull
    EncoderContext add(@NonNull FieldDescriptor fieldDescriptor, boolean value) throws IOException;
}
