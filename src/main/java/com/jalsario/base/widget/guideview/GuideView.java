package com.jalsario.base.widget.guideview;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

/**
 * A guide overlay over a whole screen: dims it, leaves the target view clear and shows tip views
 * next to the target. A touch on the overlay dismisses it.
 */
public class GuideView {
    /** Sides of the target a tip is placed on ({@link GuideComponent#observeLayout()}). */
    public static final int ANCHOR_LEFT = 1;
    public static final int ANCHOR_TOP = 2;
    public static final int ANCHOR_RIGHT = 3;
    public static final int ANCHOR_BOTTOM = 4;
    public static final int ANCHOR_OVER = 5;
    /** How a tip lines up along that side ({@link GuideComponent#show()}). */
    public static final int FIT_START = 32;
    public static final int FIT_END = 48;
    public static final int FIT_CENTER = 16;

    private final GuideStyle style;
    private final List<GuideComponent> components;
    private final GuideListener listener;
    private MaskView maskView;
    private ViewGroup parent;

    GuideView(GuideStyle style, List<GuideComponent> components, GuideListener listener) {
        this.style = style;
        this.components = components;
        this.listener = listener;
    }

    public void show(FragmentActivity activity) {
        if (maskView != null || activity == null || activity.isFinishing()) return;
        parent = (ViewGroup) activity.getWindow().getDecorView();
        maskView = new MaskView(activity);
        int[] location = new int[2];
        parent.getLocationInWindow(location);
        maskView.offsetX = location[0];
        maskView.offsetY = location[1];
        maskView.setFullingAlpha(style.alpha);
        maskView.setHighTargetGraphStyle(style.shape);
        maskView.setGuideListener(listener);
        Rect target = GuideUtils.getViewRect(style.view, maskView.offsetX, maskView.offsetY);
        target.inset(-style.padding, -style.padding);
        maskView.setTargetRect(target);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (GuideComponent component : components) {
            View tip = component.createView(inflater);
            if (tip == null) continue;
            maskView.addView(tip, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tip.post(() -> placeTip(tip, component, target));
        }
        maskView.setClickable(true);
        maskView.setOnClickListener(v -> dismiss());
        parent.addView(maskView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (listener != null) {
            listener.onAnchorChanged(new GuideBuilder.GuideAnchor(target));
            listener.onShown();
        }
    }

    private static void placeTip(View tip, GuideComponent component, Rect target) {
        int w = tip.getWidth();
        int h = tip.getHeight();
        int x;
        int y;
        switch (component.observeLayout()) {
            case ANCHOR_LEFT:
                x = target.left - w;
                y = fit(component.show(), target.top, target.bottom, h);
                break;
            case ANCHOR_RIGHT:
                x = target.right;
                y = fit(component.show(), target.top, target.bottom, h);
                break;
            case ANCHOR_BOTTOM:
                x = fit(component.show(), target.left, target.right, w);
                y = target.bottom;
                break;
            case ANCHOR_OVER:
                x = target.centerX() - w / 2;
                y = target.centerY() - h / 2;
                break;
            case ANCHOR_TOP:
            default:
                x = fit(component.show(), target.left, target.right, w);
                y = target.top - h;
                break;
        }
        tip.setTranslationX(x + component.getXOffset());
        tip.setTranslationY(y + component.getYOffset());
    }

    private static int fit(int fit, int start, int end, int size) {
        if (fit == FIT_START) return start;
        if (fit == FIT_END) return end - size;
        return (start + end - size) / 2;
    }

    public void dismiss() {
        if (maskView == null) return;
        if (parent != null) parent.removeView(maskView);
        maskView = null;
        parent = null;
        if (listener != null) listener.onDismiss();
    }
}
