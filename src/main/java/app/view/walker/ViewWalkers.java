/*
 * Builds the two walkers once and wires the root walker to delegate to the child walker. Visitors
 * started from the root walker therefore descend with this same child walker instance.
 */
package app.view.walker;

public class ViewWalkers {

    private final ViewWalker childWalker;
    private final ViewWalker rootWalker;

    public ViewWalkers() {
        childWalker = new ChildViewWalker();
        rootWalker = new RootViewWalker(childWalker);
    }

    public ViewWalker getRootWalker() {
        return rootWalker;
    }

    public ViewWalker getChildWalker() {
        return childWalker;
    }
}
