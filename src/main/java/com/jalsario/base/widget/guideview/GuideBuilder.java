package com.jalsario.base.widget.guideview;

import android.graphics.Rect;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects a guide's target view, look, listener and tip components, then builds the
 * {@link GuideView}.
 */
public class GuideBuilder {

    /** Where the highlight was placed: the target's rect relative to the mask. */
    public static class GuideAnchor {
        public final Rect targetRect;

        GuideAnchor(Rect targetRect) {
            this.targetRect = targetRect;
        }
    }

    private final GuideStyle style = new GuideStyle();
    private final List<GuideComponent> components = new ArrayList<>();
    private GuideListener listener;
    private boolean built;

    public GuideBuilder setTargetView(View view) {
        if (view == null) throw new GuideBuildException("target view must not be null");
        style.view = view;
        return this;
    }

    /** Alpha of the dimming layer, 0 to 255. */
    public GuideBuilder setAlpha(int alpha) {
        if (alpha < 0 || alpha > 255) throw new GuideBuildException("alpha must be 0..255");
        style.alpha = alpha;
        return this;
    }

    /** Highlight shape: {@link MaskView#SHAPE_RECT} or {@link MaskView#SHAPE_CIRCLE}. */
    public GuideBuilder setHighlightStyle(int shape) {
        style.shape = shape;
        return this;
    }

    /** Space in pixels around the target inside the highlight. */
    public GuideBuilder setPadding(int padding) {
        style.padding = padding;
        return this;
    }

    public GuideBuilder setListener(GuideListener listener) {
        this.listener = listener;
        return this;
    }

    public GuideBuilder addComponent(GuideComponent component) {
        if (built) throw new GuideBuildException("already created");
        components.add(component);
        return this;
    }

    public GuideView create() {
        if (style.view == null) throw new GuideBuildException("no target view");
        built = true;
        return new GuideView(style, new ArrayList<>(components), listener);
    }
}
