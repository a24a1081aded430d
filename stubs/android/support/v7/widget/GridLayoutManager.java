package android.support.v7.widget;

/** Stand-in for the old support library's GridLayoutManager (named by material-dialogs 0.9.6's list dialogs). */
public class GridLayoutManager extends LinearLayoutManager {

    public GridLayoutManager(android.content.Context context) {
        super(context);
    }
}
