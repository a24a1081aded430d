// Stand-in for Glide's Volley integration (com.github.bumptech.glide:volley-integration, not served by a reachable
// registry): the factory of its loader of Glide URLs, made from a Context. Volley is not here, so the loader it
// builds fetches through Glide's own HTTP loader.
package com.bumptech.glide.integration.volley;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader;

import java.io.InputStream;

public final class VolleyUrlLoader {
    private VolleyUrlLoader() {
    }

    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        public Factory(Context context) {
        }

        @NonNull
        @Override
        public ModelLoader<GlideUrl, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new HttpGlideUrlLoader();
        }

        @Override
        public void teardown() {
        }
    }
}
