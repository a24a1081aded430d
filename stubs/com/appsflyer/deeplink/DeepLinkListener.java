// Stand-in for the AppsFlyer SDK (com.appsflyer): no attribution service is contacted. The install
// gets a locally generated id, and every deep-link lookup answers NOT_FOUND.
package com.appsflyer.deeplink;

public interface DeepLinkListener {
    void onDeepLinking(DeepLinkResult deepLinkResult);
}
