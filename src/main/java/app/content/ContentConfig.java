package app.content;

import android.app.Application;

/**
 * Configuration that the content assistants (banner, popular tools, splash) read: where each
 * content type is stored, the application, and the banner shown when none is available.
 */
public interface ContentConfig {
    /** Download directory of a content type: 1 banner, 2 popular tools, 3 splash. */
    String getContentPath(int contentType);

    Application getApplication();

    BannerConfig getBannerConfig();

    /** The look of the popular-tools cards; null keeps the card layout's own look. */
    default PopularToolStyle getStyle() {
        return null;
    }
}
