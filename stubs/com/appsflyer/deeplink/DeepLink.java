// Stand-in for the AppsFlyer SDK (com.appsflyer): no attribution service is contacted. The install
// gets a locally generated id, and every deep-link lookup answers NOT_FOUND.
package com.appsflyer.deeplink;

public class DeepLink {
    private final Boolean deferred;
    private final String deepLinkValue;

    public DeepLink(Boolean deferred, String deepLinkValue) {
        this.deferred = deferred;
        this.deepLinkValue = deepLinkValue;
    }

    public Boolean isDeferred() {
        return deferred;
    }

    public String getDeepLinkValue() {
        return deepLinkValue;
    }
}
