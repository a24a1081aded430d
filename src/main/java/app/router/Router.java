package app.router;

import android.app.Application;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Root$$app;
import com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi;

import java.util.HashMap;
import java.util.Map;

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
        addRoutes(new ARouter$$Root$$arouterapi());
        addRoutes(new ARouter$$Root$$app());
    }

    /**
     * ARouter looks for its route tables by scanning the APK's dex files, which a host without them (Robolectric)
     * lacks; the generated root tables hand their groups on directly.
     */
    private void addRoutes(IRouteRoot root) {
        Map<String, Class<? extends IRouteGroup>> groups = new HashMap<>();
        root.loadInto(groups);
        for (Class<? extends IRouteGroup> group : groups.values()) {
            try {
                ARouter.getInstance().addRouteGroup(group.getConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                e.printStackTrace();
            }
        }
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
