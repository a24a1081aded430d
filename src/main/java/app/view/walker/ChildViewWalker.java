/*
 * Walks one level of a view hierarchy. traverse hands each direct child of a ViewGroup to the
 * visitor, either in child order or grouped by ascending z. The visitor gets this walker back, so
 * it can recurse by calling traverse on a child. getViewInfo reports a view's on-screen position
 * and size.
 */
package app.view.walker;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import viewinfo.ViewInfoJson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;

public class ChildViewWalker implements ViewWalker {


    /**
     * Reused buffer for getLocationOnScreen, shared by every getViewInfo call on this walker.
     */
    private final int[] location;


    public ChildViewWalker() {
        location = new int[2];
    }

    private void traverseChildren(ViewGroup currentView, JSONObject parentInfo, ViewVisitor viewVisitor, boolean viewPosGlobal) {
        // visit the view hierarchy
        for (int i = 0; i < currentView.getChildCount(); i++) {
            View child = currentView.getChildAt(i);
            viewVisitor.visit(child, this, parentInfo, viewPosGlobal);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void traverseChildrenByZ(ViewGroup currentView, JSONObject parentInfo, ViewVisitor viewVisitor, boolean viewPosGlobal) {
        // children grouped by z, visited from the lowest z up
        HashMap<Float, ArrayList<View>> zBucket = new HashMap<>();
        for (int i = 0; i < currentView.getChildCount(); i++) {
            View child = currentView.getChildAt(i);
            ArrayList<View> bucket = zBucket.get(child.getZ());
            if (bucket == null) {
                bucket = new ArrayList<>();
                zBucket.put(child.getZ(), bucket);
            }
            bucket.add(child);

        }
        ArrayList<Float> floatList = new ArrayList<>(zBucket.keySet());
        Collections.sort(floatList);
        for (Float key : floatList) {
            ArrayList<View> children = zBucket.get(key);
            for (View child : children) {
                viewVisitor.visit(child, this, parentInfo, viewPosGlobal);
            }
        }
    }


    @Override
    public JSONObject getViewInfo(View view) {

        // A null view yields an all-zero info object rather than null.
        if (view == null) {
            return ViewInfoJson.createInfo(0, 0, 0, 0);
        }

        int w = view.getWidth();
        int h = view.getHeight();

        view.getLocationOnScreen(location);
        return ViewInfoJson.createInfo(location[0], location[1], w, h);
    }

    @Override
    public void traverse(View currentView, JSONObject parentInfo, ViewVisitor viewVisitor, boolean sortByZ,
                         boolean viewPosGlobal) {
        // A view that is not a group has no children, so nothing is visited.
        if (!(currentView instanceof ViewGroup)) {
            return;
        }
        ViewGroup viewGroup = (ViewGroup) currentView;
        if (sortByZ) {
            traverseChildrenByZ(viewGroup, parentInfo, viewVisitor, viewPosGlobal);
        } else {
            traverseChildren(viewGroup, parentInfo, viewVisitor, viewPosGlobal);
        }
    }

}
