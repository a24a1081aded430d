/*
 * Reports whether the core service is available by asking the helper registered at
 * /servicehelper/core, and returns false when the lookup finds no helper.
 */
package com.jalsario.video.feature.route;

import android.content.Context;

import app.router.Router;
import services.ServiceHelper;

public class CoreServiceRouter {

    public static boolean isCoreServiceReady(Context context) {
        ServiceHelper provider = (ServiceHelper) Router.getInstance().getService("/servicehelper/core");
        if (null != provider) {
            return provider.isServiceAvailable(context);
        }
        return false;
    }
}
