/*
 * Top level of the walk. It gathers the distinct root views of every valid host view known to
 * EventManager's subscribers, orders them by z, and hands each one to the visitor together with
 * the delegate walker, which then walks its children. getViewInfo ignores its argument and returns
 * a zero-sized info carrying the ScreenConfig details.
 */
package app.view.walker;

import subscriber.EventSubscriber;

import registry.EventManager;

import viewinfo.ScreenConfig;
import viewinfo.ViewInfoJson;
import viewinfo.ViewUtils;

import android.view.View;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;

import org.json.JSONObject;

/**
 * Capture All the ROOT Views
 */
public class RootViewWalker implements ViewWalker {


    private final ViewWalker delegate;

    public RootViewWalker(ViewWalker delegate) {
        this.delegate = delegate;
    }

    @Override
    public JSONObject getViewInfo(View view) {

        JSONObject info = ViewInfoJson.createInfo(0, 0, 0, 0);
        ViewInfoJson.addDetails(info, ScreenConfig.getDetails());

        return info;
    }

    @NonNull
    ArrayList<View> collectRootViews() {

        ArrayList<View> rootViews = new ArrayList<>();

        EventManager eventManager = EventManager.getInstance();
        if (eventManager == null) {
            return rootViews;
        }
        Collection<EventSubscriber> subscribers = eventManager.getSubscribers();
        // Keyed by identity, so a root shared by several subscribers' host views is added only
        // once, compared by reference rather than by equals.
        IdentityHashMap<View, View> rootViewSet = new IdentityHashMap<>(2 * subscribers.size() + 3);

        for (EventSubscriber subscriber : subscribers) {
            View hostView = subscriber.getHostView();
            if (hostView != null && ViewUtils.isValid(hostView)) {
                View rootView = hostView.getRootView();
                if (rootView != null && !rootViewSet.containsKey(rootView)) {
                    rootViewSet.put(rootView, rootView);
                    // insert sort to arrange the windows depth order
                    float focusZ = ViewUtils.getZ(rootView);
                    int index = rootViews.size();
                    while (index > 0) {
                        View compareTo = rootViews.get(index - 1);
                        if (ViewUtils.getZ(compareTo) > focusZ) {
                            index--;
                        } else {
                            break;
                        }
                    }
                    rootViews.add(index, rootView);
                }
            }
        }

        return rootViews;
    }


    @Override
    public void traverse(View mainWindow, JSONObject mainWindowInfo, ViewVisitor viewVisitor, boolean sortByZ, boolean viewPosGlobal) {
        ArrayList<View> rootViews = collectRootViews();
        for (View rootView : rootViews) {
            // The delegate, not this walker, is passed to the visitor, so recursion below each
            // root walks children rather than roots again.
            viewVisitor.visit(rootView, delegate, mainWindowInfo, viewPosGlobal);
        }
    }


}
