package android.support.v7.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the old support library's RecyclerView, which no registry here serves: material-dialogs 0.9.6 names it
 * for its list dialogs, which the app does not show (its input dialog checks whether a child is one). It holds the
 * members the library calls and lays nothing out.
 */
public class RecyclerView extends ViewGroup {

    private LayoutManager layoutManager;

    public RecyclerView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void setAdapter(Adapter<?> adapter) {
    }

    public void addOnScrollListener(OnScrollListener listener) {
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        public abstract int getItemCount();

        public void notifyDataSetChanged() {
        }

        public void notifyItemChanged(int position) {
        }

        public void notifyItemInserted(int position) {
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return -1;
        }
    }

    public abstract static class LayoutManager {
        public void scrollToPosition(int position) {
        }

        public boolean canScrollVertically() {
            return false;
        }
    }

    public abstract static class OnScrollListener {
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }
}
