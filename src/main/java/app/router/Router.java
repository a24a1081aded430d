package app.router;

import android.app.Application;

import com.alibaba.android.arouter.core.LogisticsCenter;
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
        addRoutes(new ARouter$$Root$$arouterapi());
        addRoutes(new ARouter$$Root$$app());
        ARouter.init(application);
    }

    /**
     * ARouter looks for its route tables by scanning the APK's dex files, which a host without them (Robolectric)
     * lacks; the generated root tables hand their groups on directly, before init looks up its own services.
     */
    private void addRoutes(IRouteRoot root) {
        Map<String, Class<? extends IRouteGroup>> groups = new HashMap<>();
        root.loadInto(groups);
        for (Map.Entry<String, Class<? extends IRouteGroup>> group : groups.entrySet()) {
            try {
                LogisticsCenter.addRouteGroupDynamic(group.getKey(), group.getValue().getConstructor().newInstance());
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
