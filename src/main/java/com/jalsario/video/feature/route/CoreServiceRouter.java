package com.jalsario.video.feature.route;

import android.content.Context;

import router.Router;
import service.CoreServiceProvider;

public class CoreServiceRouter {

    /**
     * Returns false when the /servicehelper/core provider is not registered; otherwise the
     * provider decides.
     */
    public static boolean isCoreServiceReady(Context context) {
        CoreServiceProvider provider = (CoreServiceProvider) Router.getInstance().findService("/servicehelper/core");
        if (null != provider) {
            return provider.isReady(context);
        }
        return false;
    }
}
