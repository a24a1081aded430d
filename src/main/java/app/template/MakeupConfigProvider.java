/*
 * Supplies an Android Context plus resource, style, template and cache directory paths as strings.
 */
package app.template;

import android.content.Context;

public interface MakeupConfigProvider {
    Context getContext();

    String getResourceDir();

    String getStyleDir();

    String getTemplateDir();

    String getCacheDir();
}
