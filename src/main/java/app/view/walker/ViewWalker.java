package app.view.walker;

import android.view.View;

import org.json.JSONObject;

public interface ViewWalker {


    /**
     * Provide position and size info about the view.
     * @return the view json object
     */
    public JSONObject getViewInfo(View view);

    /**
     * Walk the views reachable from the given view and hand each one to the visitor.
     */
    public void traverse(View mainWindow, JSONObject mainWindowInfo, ViewVisitor viewVisitor, boolean sortByZ, boolean viewPosGlobal);

    /**
     * The walker passed to visit is the one to use for descending into that view's children.
     */
    interface ViewVisitor {

        void visit(View currentView, ViewWalker viewWalker, JSONObject parentInfo, boolean sortByZ);

    }

}
