/*
 * Sets up Glide for the app. Network URLs load through Volley rather than Glide's default loader,
 * bitmaps decode as RGB_565 by default, and Glide does not scan the manifest for modules.
 */
package com.jalsario.video.common.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.volley.VolleyUrlLoader;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

import java.io.InputStream;

@GlideModule
public class MyAppModuleLoader extends AppGlideModule {
  @Override
  public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
    super.registerComponents(context, glide, registry);
    // replace removes the existing GlideUrl-to-InputStream loaders first, so every URL load goes
    // through Volley.
    registry.replace(GlideUrl.class, InputStream.class, new VolleyUrlLoader.Factory(context));
  }

  @Override
  public void applyOptions(@NonNull Context context, @NonNull GlideBuilder glide) {
    super.applyOptions(context, glide);
    // RGB_565 uses 2 bytes per pixel instead of 4. A 1000×1000 image therefore takes about 2 MB
    // rather than 4 MB, but loses alpha and some colour depth.
    glide.setDefaultRequestOptions(new RequestOptions().format(DecodeFormat.PREFER_RGB_565));
  }

  @Override public boolean isManifestParsingEnabled() {
    // Only this annotated module configures Glide; modules declared in the manifest are not looked
    // up.
    return false;
  }
}
