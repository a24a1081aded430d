package com.SelneTix.tools;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import androidx.core.content.ContextCompat;

/**
 * Builds state lists from resource ids: pressed, then checked or selected, then normal.
 */
public class ViewStyleUtils {

    public static ColorStateList createColorStateList(Context context, int normalColorId, int checkedColorId, int pressedColorId) {
        int[][] states = {
                {android.R.attr.state_pressed},
                {android.R.attr.state_checked},
                {android.R.attr.state_selected},
                {}
        };
        int checked = ContextCompat.getColor(context, checkedColorId);
        int[] colors = {ContextCompat.getColor(context, pressedColorId), checked, checked, ContextCompat.getColor(context, normalColorId)};
        return new ColorStateList(states, colors);
    }

    public static Drawable createStateDrawable(Context context, int normalResId, int checkedResId, int pressedResId) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, ContextCompat.getDrawable(context, pressedResId));
        drawable.addState(new int[]{android.R.attr.state_checked}, ContextCompat.getDrawable(context, checkedResId));
        drawable.addState(new int[]{android.R.attr.state_selected}, ContextCompat.getDrawable(context, checkedResId));
        drawable.addState(new int[]{}, ContextCompat.getDrawable(context, normalResId));
        return drawable;
    }
}
