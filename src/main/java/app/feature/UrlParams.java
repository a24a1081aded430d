/*
 * Appends fixed device, language, country and client-version query parameters to a URL, with
 * userid always empty.
 */
package app.feature;

import app.config.AppPaths;
import com.SelneTix.tools.LocaleHelper;

public class UrlParams {

    public static String appendParams(String url) {
        StringBuilder urlBuilder = new StringBuilder(url);

        // A URL ending in "?" gets no separator, one that already has a query gets "&", and any
        // other gets "?". For example, "h/p" becomes "h/p?mi=".
        if (!url.endsWith("?")) {
            if (!url.contains("?")) {
                urlBuilder.append("?");
            } else {
                urlBuilder.append("&");
            }
        }

        urlBuilder.append("mi").append("=").append(AppPaths.instance.getDeviceInfo()).append("&");
        urlBuilder.append("userid").append("=").append("").append("&");

        urlBuilder.append("lang").append("=").append(LocaleHelper.getLanguageCode()).append("&");
        urlBuilder.append("country").append("=").append(LocaleHelper.getCountry()).append("&");

        urlBuilder.append("clientver").append("=").append("1.28.11");

        return urlBuilder.toString();
    }

}
