package playerconfig;

import android.content.Context;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.RenderersFactory;

/**
 * Builds the renderers factory of the trim preview player; enabled turns on the fallback to
 * another decoder when the first one fails to start.
 */
public class PlayerOptionBuilder {

    private final Context context;
    private boolean enabled;

    public PlayerOptionBuilder(Context context) {
        this.context = context;
    }

    public PlayerOptionBuilder setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public RenderersFactory build() {
        return new DefaultRenderersFactory(context).setEnableDecoderFallback(enabled);
    }
}
