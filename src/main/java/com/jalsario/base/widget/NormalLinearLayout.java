/*
 * A LinearLayout that sets its layer type to LAYER_TYPE_NONE when built; it has only the (context,
 * attrs) constructor used by XML inflation.
 */
package com.jalsario.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class NormalLinearLayout extends LinearLayout {

    public NormalLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initLayerType();
    }

    private void initLayerType() {
        setLayerType(LAYER_TYPE_NONE, null);
    }
}
