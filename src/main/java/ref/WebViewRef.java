/*
 * Holds a WebView weakly, so this reference alone does not keep it from garbage collection.
 */
package ref;

import android.webkit.WebView;

import java.lang.ref.WeakReference;

public class WebViewRef extends WeakReference<WebView> {
    public WebViewRef(WebView view) {
        super(view);
    }
}
