package encoding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

public interface PrimitiveEncoderContext {
    @NonNull
    PrimitiveEncoderContext add(@Nullable String str) throws IOException;

    @NonNull
    PrimitiveEncoderContext add(boolean z) throws IOException;
}
