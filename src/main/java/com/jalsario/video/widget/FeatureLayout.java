/*
 * Builds an icon-and-label item by inflating a layout into this LinearLayout and styling it from
 * XML attributes: two icon ids, text, a text background, a text colour and a choice between two
 * text views. All constructors chain to the four-argument one, which calls readAttributes to
 * inflate and configure the children. setSelected shows the selected or unselected icon. bind
 * replaces the text and both icon ids, then re-applies the current selection through setSelected.
 */
package com.jalsario.video.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.jalsario.video.R;

import ui.attrs.StyleableAttrs;

public class FeatureLayout extends LinearLayout  {
    public AppCompatImageView iconView;
    TextView textView;
    public int unselectedIconRes;
    public int selectedIconRes;
    public String text;
    Drawable textBackground;
    ColorStateList textColor;

    public FeatureLayout(Context context) {
        this(context, null);
    }

    /**
     * Both icon ids use -1 as the value for none. textVer 0 picks textView2 and any other value
     * picks textView; only the chosen one is made visible, so the other keeps the visibility the
     * inflated layout gives it.
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.FeatureLayout);
        unselectedIconRes = a.getResourceId(5, -1);
        selectedIconRes = a.getResourceId(0, -1);
        text = a.getString(3);
        textBackground = a.getDrawable(2);
        textColor = a.getColorStateList(1);
        int textVer = a.getInt(4, 0);
        a.recycle();
        // Inflating with this as the root attaches the item's views to this layout, so view is
        // this layout and the lookups search its new children.
        View view = View.inflate(context, R.layout.feature_layout_item, this);
        iconView = (AppCompatImageView) view.findViewById(R.id.iconView);
        if (textVer == 0) {
            textView =(TextView) view.findViewById(R.id.textView2);
        } else {
            textView = (TextView) view.findViewById(R.id.textView);
        }
        textView.setVisibility(VISIBLE);
        // The unselected icon is shown at start only when both ids are given; otherwise the icon
        // from the layout stays.
        if (-1 != unselectedIconRes && -1 != selectedIconRes) {
            iconView.setImageResource(unselectedIconRes);
        }
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
        }
        if(null != textBackground) {
            textView.setBackgroundDrawable(textBackground);
        }
        if (null != textColor) {
            textView.setTextColor(textColor);
        }
    }

    public FeatureLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeatureLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public FeatureLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs, defStyleRes);
    }


    /**
     * Unlike readAttributes, this sets the text even when it is empty or null.
     */
    public void bind(String text, int selectedIconRes, int unselectedIconRes) {
        this.text = text;
        textView.setText(text);
        this.selectedIconRes = selectedIconRes;
        this.unselectedIconRes = unselectedIconRes;
        // refresh the icon for the current selection state
        setSelected(isSelected());
    }


    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // When the id for the new state is -1, the current icon stays instead of being cleared.
        if (selected) {
            if (-1 != selectedIconRes) {
                iconView.setImageResource(selectedIconRes);
            }
        } else if (-1 != unselectedIconRes) {
            iconView.setImageResource(unselectedIconRes);
        }
    }

    public void setTextViewWidth(int width) {
        if (null == textView) {
            return;
        }
        // The cast to LinearLayout.LayoutParams holds only while the label's parent is a
        // LinearLayout.
        LayoutParams params = (LayoutParams) textView.getLayoutParams();
        params.width = width;
        textView.setLayoutParams(params);
    }
}
