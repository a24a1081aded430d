/*
 * Builds a settings-style row by inflating a layout with a leading icon, a title, a hint and a
 * trailing arrow or switch. The constructor chain ends in readAttributes, which reads the title,
 * icon id and two visibility flags and then calls inflateViews to look up the children and set
 * their visibility once. Afterwards, getSwitchCompat exposes the switch and setHint changes the
 * hint text.
 */
package com.jalsario.video.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.jalsario.video.R;

import ui.attrs.StyleableAttrs;

public class LineInfoView extends ConstraintLayout {
    int iconRes;
    String title;
    boolean showSwitch;
    boolean showHint;
    AppCompatImageView iconView;
    SwitchCompat switchView;
    AppCompatTextView hintView;
    AppCompatImageView arrowView;

    public LineInfoView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Missing boolean attributes keep the field default of false, and a missing icon gives -1. The
     * views are inflated before recycle but use only the copied fields.
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.LineInfoView);
        title = a.getString(2);
        showSwitch = a.getBoolean(3, showSwitch);
        showHint = a.getBoolean(0, showHint);
        iconRes = a.getResourceId(1, -1);
        inflateViews(context);
        a.recycle();
    }

    private void inflateViews(Context context) {
        View view = View.inflate(context, R.layout.view_line_info, this);
        iconView = (AppCompatImageView) view.findViewById(R.id.leadingIcon);
        // An id of -1 means no icon, and the icon then keeps the visibility set in the layout.
        if (iconRes > -1) {
            iconView.setImageResource(iconRes);
            iconView.setVisibility(VISIBLE);
        }
        TextView textView = (TextView) view.findViewById(R.id.textView);
        textView.setText(title);
        // the switch takes the place of the arrow
        arrowView = findViewById(R.id.arrowView);
        switchView = findViewById(R.id.smartSwitch);
        // The choice between arrow and switch is made once, here, at construction.
        if (showSwitch) {
            arrowView.setVisibility(GONE);
            switchView.setVisibility(VISIBLE);
        } else {
            arrowView.setVisibility(VISIBLE);
            switchView.setVisibility(GONE);
        }
        hintView = view.findViewById(R.id.hintView);
        if (showHint) {
            hintView.setVisibility(VISIBLE);
        } else {
            hintView.setVisibility(GONE);
        }
    }

    public SwitchCompat getSwitchCompat() {
        return switchView;
    }
    public void setHint(String hint) {
        // An empty hint hides the view, but with showHint set the next branch shows it again with
        // empty text. The text changes only when showHint is set, so without it a non-empty hint
        // is ignored and visibility stays as it was.
        if (TextUtils.isEmpty(hint)) {
            hintView.setVisibility(GONE);
        }
        if (showHint) {
            hintView.setVisibility(VISIBLE);
            hintView.setText(hint);
        }
    }

    public LineInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public LineInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs, defStyleRes);
    }


}
