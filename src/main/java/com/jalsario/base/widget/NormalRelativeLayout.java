/*
 * A RelativeLayout that sets its layer type to LAYER_TYPE_NONE in both constructors. The
 * visibility overrides only call the superclass.
 */
package com.jalsario.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import ui.OnVisibilityChangedListener;

public class NormalRelativeLayout extends RelativeLayout {
    public NormalRelativeLayout(Context context) {
        super(context);
        initLayerType();
    }

    public NormalRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayerType();
    }

    private void initLayerType() {
        setLayerType(LAYER_TYPE_NONE, null);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * The listener argument is not stored anywhere.
     */
    public void setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }
}
