package linking;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Tells the kinds of launch links apart.
 */
public final class LinkTypes {

    private LinkTypes() {
    }

    /** A short link that carries its target in the {@code link} query parameter or resolves on the server. */
    public static boolean isDeepLink(Uri uri) {
        if (uri == null || uri.isOpaque()) {
            return false;
        }
        String scheme = uri.getScheme();
        return ("http".equals(scheme) || "https".equals(scheme)) && !isAppsFlyerLink(uri);
    }

    /** A OneLink address whose route arrives later through the AppsFlyer callback. */
    public static boolean isAppsFlyerLink(Uri uri) {
        if (uri == null || uri.isOpaque()) {
            return false;
        }
        String host = uri.getHost();
        return !TextUtils.isEmpty(host) && host.endsWith(".onelink.me");
    }
}
