package app.router;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * The app's one facade over ARouter: set-up, page navigation by path and service look-up.
 */
public class Router {
    private static final Router INSTANCE = new Router();

    public static Router getInstance() {
        return INSTANCE;
    }

    private Router() {
    }

    /** Initialises ARouter; {@code debug} turns on its log and debug mode first. */
    public void init(Application application, boolean debug) {
        if (debug) {
            ARouter.openLog();
            ARouter.openDebug();
        }
        ARouter.init(application);
    }

    /** Opens the page, or returns the service, registered under {@code path}; null when none is. */
    public Object navigation(String path) {
        return ARouter.getInstance().build(path).navigation();
    }

    /** The service (IProvider) registered under {@code path}, or null. */
    public Object getService(String path) {
        return navigation(path);
    }
}
