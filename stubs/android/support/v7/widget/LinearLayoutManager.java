package android.support.v7.widget;

import android.content.Context;

/** Stand-in for the old support library's LinearLayoutManager (named by material-dialogs 0.9.6's list dialogs). */
public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }
}
