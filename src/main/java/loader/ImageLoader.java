package loader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

import display.DisplayOptions;

/**
 * Loads images into ImageViews with Glide, from a url, an asset path, a file path or a drawable resource,
 * shown the way the given {@link DisplayOptions} say.
 */
public class ImageLoader {
    private static final ImageLoader manager = new ImageLoader();

    public static ImageLoader getManager() {
        return manager;
    }

    public void load(Context context, String url, ImageView imageView, DisplayOptions options) {
        into(Glide.with(context).load(url), imageView, options);
    }

    public void loadAssetPath(Context context, String assetPath, ImageView imageView, DisplayOptions options) {
        into(Glide.with(context).load("file:///android_asset/" + assetPath), imageView, options);
    }

    public void loadFilePath(Context context, String filePath, ImageView imageView, DisplayOptions options) {
        into(Glide.with(context).load(new File(filePath)), imageView, options);
    }

    public void loadResId(Context context, int resId, ImageView imageView, DisplayOptions options) {
        into(Glide.with(context).load(resId), imageView, options);
    }

    private void into(RequestBuilder<Drawable> request, ImageView imageView, DisplayOptions options) {
        if (options != null) {
            RequestOptions requestOptions = new RequestOptions();
            if (options.placeholderRes != 0) {
                requestOptions = requestOptions.placeholder(options.placeholderRes);
            }
            if (options.errorRes != 0) {
                requestOptions = requestOptions.error(options.errorRes);
            }
            if (options.circle) {
                requestOptions = requestOptions.circleCrop();
            } else if (options.scale == 1) {
                requestOptions = requestOptions.centerCrop();
            } else if (options.scale == 2) {
                requestOptions = requestOptions.fitCenter();
            }
            if (options.cacheMode == 1) {
                requestOptions = requestOptions.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
            } else if (options.cache) {
                requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
            }
            request = request.apply(requestOptions);
            if (options.fade) {
                request = request.transition(DrawableTransitionOptions.withCrossFade());
            }
        }
        request.into(imageView);
    }
}
