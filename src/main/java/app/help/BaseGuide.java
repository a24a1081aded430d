/*
 * Holds the lifecycle shared by one-off help guides. Subclasses override shouldShow to decide
 * whether to display, and call prepare, show and dismiss, which each report a state code to an
 * optional StateListener. A guide is built from a plain Context, from an activity plus an anchor
 * view, or from a BaseFragment. The fragment or anchor view decides which view is observed and
 * what counts as visible. show attaches a global-layout listener that re-shows guideView when that
 * view's on-screen rectangle changes. dismiss detaches it and then notifies the GuideCallback
 * manager and the listener.
 */
package app.help;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.fragment.app.FragmentActivity;

import com.jalsario.base.widget.guideview.GuideView;

import makeup.ui.BaseFragment;

public class BaseGuide {

    /**
     * Called with the guide that changed and a state code: prepare passes 1, show passes 3 and
     * dismiss passes 4.
     */
    public interface StateListener {
        public void onStateChanged(BaseGuide guide, int state);
    }

    protected Context context;
    protected FragmentActivity activity;
    /**
     * No constructor sets this, and dismiss skips the callback while it is null.
     */
    GuideCallback manager;
    protected GuideView guideView;
    BaseFragment fragment;
    protected View anchorView;
    StateListener listener;

    /**
     * A guide built from a Context alone has neither a fragment nor an anchor view, so
     * observeLayout attaches nothing and visibleRect stays null.
     */
    public BaseGuide(Context context) {
        this.context = context;
    }

    public BaseGuide(FragmentActivity activity, View anchorView) {
        this.activity = activity;
        this.context = anchorView.getContext();
        this.anchorView = anchorView;

        this.visibleRect = new Rect();
    }

    public BaseGuide(BaseFragment fragment) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        this.context = fragment.getContext();

        this.visibleRect = new Rect();
    }

    /**
     * Holds the last global visible rectangle of the observed view; onLayoutChanged compares each
     * new rectangle against it so that layouts with no change do nothing.
     */
    Rect visibleRect;
    ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * Attaches at most one listener, preferring the fragment's root view over anchorView. The
     * starting rectangle is recorded before attaching, so the first layout pass re-shows the guide
     * only if the view has already moved.
     */
    private void observeLayout() {
        if (layoutListener == null) {
            View v;
            if (fragment != null && fragment.getView() != null)
                v = fragment.getView();
            else
                v = anchorView != null ? anchorView : null;

            if (v != null) {
                v.getGlobalVisibleRect(visibleRect);
                layoutListener = () -> onLayoutChanged(v);
                v.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            }
        }

    }

    // Re-shows the guide view when the observed view's visible area moves or resizes.
    private void onLayoutChanged(View v) {
        Rect r = new Rect();
        v.getGlobalVisibleRect(r);
        // Global layout fires on any change in the tree, so returning early on an equal rectangle
        // keeps guideView from being re-shown on every pass.
        if (visibleRect.equals(r)) return;

        visibleRect = r;
        if (guideView != null && isTargetVisible()) {
            guideView.show(activity);
        }
    }

    /**
     * Removes the listener from the fragment view while it still exists, otherwise from
     * anchorView, and then reports completion.
     */
    protected void dismiss() {
        if (layoutListener != null) {
            if (fragment != null && fragment.getView() != null)
                fragment.getView().getViewTreeObserver()
                        .removeOnGlobalLayoutListener(layoutListener);
            else if (anchorView != null)
                anchorView.getViewTreeObserver()
                        .removeOnGlobalLayoutListener(layoutListener);
        }

        if (manager != null) {
            manager.onGuideFinished(this);
        }

        if (listener != null) {
            listener.onStateChanged(this, 4);
        }
    }

    protected void show() {
        observeLayout();
        if (listener != null){
            listener.onStateChanged(this, 3);
        }
    }

    protected void prepare() {
        if (listener != null){
            listener.onStateChanged(this, 1);
        }
    }

    /**
     * With a fragment, visible means the fragment is visible and has a root view set to VISIBLE;
     * without a fragment, any non-null anchorView counts.
     */
    protected boolean isTargetVisible() {
        if (fragment != null) {
            return fragment.isVisible() && fragment.getView() != null && fragment.getView().getVisibility() == View.VISIBLE;
        } else {
            return anchorView != null;
        }
    }

    /**
     * Returns false by default. The overrides return true once they have displayed their help or
     * consumed it.
     */
    protected boolean shouldShow() {
        return false;
    }
}
