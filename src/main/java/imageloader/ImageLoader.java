/*
 * Wraps Glide so callers pick a source kind (url, file path, asset path or resource id) and pass
 * one DisplayOptions, which toRequestOptions turns into placeholder, error, crop, scale and cache
 * settings. String sources are routed by shape: a leading slash means a file on disk, a string
 * with no leading slash and no colon means an asset in loadUrl, and anything else goes to Glide as
 * given. Each request starts from Glide.with(context), and most end in into, which adds an
 * optional cross-fade. The callback variants report success with the drawable's intrinsic size, or
 * failure with zeros.
 */
package imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

import display.DisplayOptions;
import imageoptions.ImageCallback;

/**
 * Loads thumbnails into image views through Glide: from urls, files, assets and resources.
 */
public class ImageLoader {
    /**
     * Eagerly created and stateless, so one shared instance serves every caller.
     */
    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    private static RequestOptions toRequestOptions(DisplayOptions options) {
        RequestOptions requestOptions = new RequestOptions();
        // Null options give a bare RequestOptions, leaving Glide's own defaults in place.
        if (options == null) {
            return requestOptions;
        }
        if (options.placeholderRes != 0) {
            requestOptions = requestOptions.placeholder(options.placeholderRes);
        }
        if (options.errorRes != 0) {
            requestOptions = requestOptions.error(options.errorRes);
        }
        if (options.circle) {
            requestOptions = requestOptions.circleCrop();
        }
        // Scale 1 crops to fill, scale 2 fits inside, and any other value adds no scaling.
        if (options.scale == 1) {
            requestOptions = requestOptions.centerCrop();
        } else if (options.scale == 2) {
            requestOptions = requestOptions.fitCenter();
        }
        requestOptions = requestOptions.diskCacheStrategy(options.cache ? DiskCacheStrategy.AUTOMATIC : DiskCacheStrategy.NONE);
        // cacheMode 1 overrides the cache flag: it skips the memory cache and, even when cache is
        // true, the disk cache.
        if (options.cacheMode == 1) {
            requestOptions = requestOptions.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        }
        return requestOptions;
    }

    @SuppressWarnings("unchecked")
    private void into(RequestBuilder<?> request, ImageView view, DisplayOptions options) {
        // The cast lets transition be called on the wildcard builder; every request built in this
        // class loads into a Drawable.
        if (options != null && options.fade) {
            ((RequestBuilder<android.graphics.drawable.Drawable>) request).transition(DrawableTransitionOptions.withCrossFade());
        }
        request.apply(toRequestOptions(options)).into(view);
    }

    /** A url; a path with no scheme ("help/frames.webp") is a bundled asset. */
    public void loadUrl(Context context, String url, ImageView view, DisplayOptions options) {
        if (url != null && !url.isEmpty() && !url.startsWith("/") && !url.contains(":")) {
            loadAsset(context, url, view, options);
            return;
        }
        into(Glide.with(context).load(url), view, options);
    }

    public void loadFile(Context context, String path, ImageView view, DisplayOptions options) {
        // A null path is passed on as a null model rather than wrapped in a File.
        into(Glide.with(context).load(path == null ? null : new File(path)), view, options);
    }

    public void loadAsset(Context context, String assetPath, ImageView view, DisplayOptions options) {
        into(Glide.with(context).load("file:///android_asset/" + assetPath), view, options);
    }

    public void loadResource(Context context, int resId, ImageView view, DisplayOptions options) {
        into(Glide.with(context).load(resId), view, options);
    }

    /** A url, an asset path or a path on disk. */
    public void loadImage(Context context, String source, ImageView view, DisplayOptions options) {
        // Absolute paths are loaded as files; everything else goes through loadUrl, which may
        // still route it to the assets.
        if (source != null && source.startsWith("/")) {
            loadFile(context, source, view, options);
        } else {
            loadUrl(context, source, view, options);
        }
    }

    /** A saved look's thumbnail on disk, read afresh each time. */
    public void loadLookImage(Context context, String path, ImageView view, DisplayOptions options) {
        // Both caches are switched off after the options are applied, so they override the
        // options' own cache settings and a thumbnail rewritten at the same path is read again.
        RequestBuilder<android.graphics.drawable.Drawable> request = Glide.with(context).load(path == null ? null : new File(path))
                .apply(toRequestOptions(options)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        if (options != null && options.fade) {
            request = request.transition(DrawableTransitionOptions.withCrossFade());
        }
        request.into(view);
    }

    /** A bundled image: a path on disk, else an asset path. */
    public void loadResImage(Context context, String path, ImageView view, DisplayOptions options) {
        // Any string without a leading slash, a url included, is treated as an asset path here.
        if (path != null && path.startsWith("/")) {
            loadFile(context, path, view, options);
        } else {
            loadAsset(context, path, view, options);
        }
    }

    public void displayImage(Context context, String source, ImageView view, DisplayOptions options) {
        // Same routing as loadImage.
        loadImage(context, source, view, options);
    }

    public void displayThumbnail(Context context, int resId, ImageView view, DisplayOptions options) {
        // Same as loadResource.
        loadResource(context, resId, view, options);
    }

    /** A url, or a path on disk, telling the callback how the load ended. */
    public void load(Context context, String source, ImageView view, DisplayOptions options, ImageCallback callback) {
        if (source != null && source.startsWith("/")) {
            loadFile(context, source, view, options, callback);
        } else {
            // Unlike loadImage, a source without a leading slash goes straight to Glide, with no
            // asset routing.
            into(Glide.with(context).load(source).listener(listenerFor(callback)), view, options);
        }
    }

    public void loadFile(Context context, String path, ImageView view, DisplayOptions options, ImageCallback callback) {
        into(Glide.with(context).load(path == null ? null : new File(path)).listener(listenerFor(callback)), view, options);
    }

    private static RequestListener<android.graphics.drawable.Drawable> listenerFor(ImageCallback callback) {
        return new RequestListener<android.graphics.drawable.Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<android.graphics.drawable.Drawable> target, boolean isFirstResource) {
                if (callback != null) callback.onResult(false, 0, 0);
                // Returning false lets Glide go on and show the error drawable on the view.
                return false;
            }

            @Override
            public boolean onResourceReady(android.graphics.drawable.Drawable resource, Object model, Target<android.graphics.drawable.Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // Returning false lets Glide set the drawable on the view; the intrinsic sizes are
                // -1 for a drawable that has no intrinsic size.
                if (callback != null) callback.onResult(true, resource.getIntrinsicWidth(), resource.getIntrinsicHeight());
                return false;
            }
        };
    }
}
