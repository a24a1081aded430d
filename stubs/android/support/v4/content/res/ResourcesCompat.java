package android.support.v4.content.res;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/** Stand-in for the old support library's ResourcesCompat (used by material-dialogs 0.9.6); hands on to AndroidX. */
public class ResourcesCompat {

    public static Drawable getDrawable(Resources res, int id, Resources.Theme theme) {
        return androidx.core.content.res.ResourcesCompat.getDrawable(res, id, theme);
    }
}
