// Stand-in for the AppsFlyer SDK (com.appsflyer): no attribution service is contacted. The install
// gets a locally generated id, and every deep-link lookup answers NOT_FOUND.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String error);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String error);
}
