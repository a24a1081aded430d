/*
 * Holds a banner's containers, its content view and an active flag for a page. Calling load goes
 * straight to attach, which records the parent as the top container; setTextContainer records the
 * bottom container on its own, and setContentView keeps the view a subclass builds. The active
 * flag starts false, is set through setActive and is cleared by endLife. pauseLife and resumeLife
 * do nothing here.
 */
package app.common;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * A banner placed in a page: load attaches it to the icon (top) container; the text (bottom)
 * container shows beside it. Subclasses create the content view in attach.
 */
public abstract class PageLifecycle {
    protected StatusListener listener;
    private View contentView;
    private ViewGroup topContainer;
    private ViewGroup bottomContainer;
    private boolean active;
    private int order;

    public void setListener(StatusListener listener) {
        this.listener = listener;
    }

    public void setTextContainer(ViewGroup container) {
        bottomContainer = container;
    }

    /**
     * A subclass that overrides attach without calling super leaves getTopContainer returning
     * null.
     */
    public void load(Activity activity, ViewGroup container) {
        attach(activity, container);
    }

    public void attach(Activity activity, ViewGroup parent) {
        topContainer = parent;
    }

    public void endLife() {
        active = false;
    }

    public void pauseLife() {
    }

    public void resumeLife() {
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    public View getContentView() {
        return contentView;
    }

    public ViewGroup getTopContainer() {
        return topContainer;
    }

    public ViewGroup getBottomContainer() {
        return bottomContainer;
    }

    public int getOrder() {
        return order;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }
}
