/*
 * Makes a LinearLayout act as a radio group whose buttons may sit anywhere inside its direct
 * children, not only as direct children. When a child is added, the hierarchy listener finds the
 * first CompoundButton in that child, gives it an id if it has none, and attaches the shared check
 * listener. That listener, check and addView keep at most one button checked through checkedId.
 * They turn on ignoreCheckChange while they uncheck the previous button, so the group's own
 * changes are not treated as user input. Every change of checkedId goes through setCheckedId,
 * which notifies the registered id listener.
 */
package com.jalsario.video.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

public class NestRadioGroup extends LinearLayout {
    /**
     * -1 means no button is checked.
     */
    private int checkedId = -1;

    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private PassThroughHierarchyChangeListener passThroughListener;
    private OnCheckedIdChangeListener checkedIdListener;

    /**
     * True while the group itself is checking or unchecking buttons, so CheckedChangeListener
     * ignores the callbacks this causes.
     */
    private boolean ignoreCheckChange = false;

    public NestRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Depth-first search that returns the view itself if it is a CompoundButton, otherwise the
     * first one found in child order. Any further buttons inside the same child are not found.
     */
    private static CompoundButton findCompoundButton(View view) {
        if (view instanceof CompoundButton) {
            return (CompoundButton) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                CompoundButton button = findCompoundButton(child);
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    private void init() {
        checkedId = -1;
        checkedChangeListener = new CheckedChangeListener();
        passThroughListener = new PassThroughHierarchyChangeListener();
        // Calls super because the override below only stores an outside listener as the delegate.
        super.setOnHierarchyChangeListener(passThroughListener);
    }

    private void setButtonChecked(int id, boolean checked) {
        // findViewById searches the whole subtree, so this also reaches nested buttons.
        View radioButton = findViewById(id);
        if (radioButton != null && radioButton instanceof CompoundButton) {
            ((CompoundButton) radioButton).setChecked(checked);
        }
    }

    private void setCheckedId(int id) {
        checkedId = id;
        if (checkedIdListener != null) {
            checkedIdListener.onCheckedChanged(this, checkedId);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        CompoundButton button = findCompoundButton(child);
        if (button != null && button.isChecked()) {
            ignoreCheckChange = true;
            if (checkedId != -1) {
                setButtonChecked(checkedId, false);
            }
            ignoreCheckChange = false;
            setCheckedId(button.getId());
        }

        super.addView(child, index, params);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
        // ViewGroup converts params that fail this test through generateLayoutParams before adding
        // the child.
        return params instanceof RadioGroupLayoutParams;
    }

    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    /**
     * check(-1) clears the selection. Checking the id that is already checked returns early, so
     * the listener is not told twice. If nothing is checked, check(-1) still notifies the listener
     * with -1.
     */
    public void check(int id) {
        if (id != -1 && (id == checkedId)) {
            return;
        }

        ignoreCheckChange = true;
        if (checkedId != -1) {
            setButtonChecked(checkedId, false);
        }

        if (id != -1) {
            setButtonChecked(id, true);
        }
        ignoreCheckChange = false;

        setCheckedId(id);
    }

    @Override
    public RadioGroupLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new RadioGroupLayoutParams(getContext(), attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // checkedId can only be set here if a child was inflated already checked. The check is
        // re-applied and the listener is notified again after inflation.
        if (checkedId != -1) {
            ignoreCheckChange = true;
            setButtonChecked(checkedId, true);
            ignoreCheckChange = false;
            setCheckedId(checkedId);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedIdChangeListener checkedIdListener) {
        this.checkedIdListener = checkedIdListener;
    }

    @Override
    public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
        // Keeps the internal listener installed and forwards events to the caller's listener after
        // the group's own handling.
        passThroughListener.delegate = listener;
    }

    @Override
    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
        return new RadioGroupLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public static class RadioGroupLayoutParams extends LinearLayout.LayoutParams {
        public RadioGroupLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public RadioGroupLayoutParams(int w, int h) {
            super(w, h);
        }

        /**
         * Missing layout_width or layout_height default to WRAP_CONTENT instead of being required,
         * so buttons in XML may leave them out.
         */
        @Override
        protected void setBaseAttributes(TypedArray a, int widthAttr, int heightAttr) {
            if (a.hasValue(widthAttr)) {
                width = a.getLayoutDimension(widthAttr, "layout_width");
            } else {
                width = WRAP_CONTENT;
            }

            if (a.hasValue(heightAttr)) {
                height = a.getLayoutDimension(heightAttr, "layout_height");
            } else {
                height = WRAP_CONTENT;
            }
        }
    }

    /**
     * Example: with 5 checked and the user checking 7, 5 is unchecked while events are ignored, so
     * its callback returns early, and the listener then gets 7 once.
     */
    private class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (ignoreCheckChange) {
                return;
            }

            // Unchecking the selected button clears the selection.
            if (!isChecked) {
                if (buttonView.getId() == checkedId) {
                    setCheckedId(-1);
                }
                return;
            }

            // Any outside check unchecks the previously selected button and records the id of the
            // button that changed.
            ignoreCheckChange = true;
            if (checkedId != -1) {
                setButtonChecked(checkedId, false);
            }
            ignoreCheckChange = false;

            int id = buttonView.getId();
            setCheckedId(id);
        }
    }

    public interface OnCheckedIdChangeListener {
        void onCheckedChanged(NestRadioGroup group, int checkedId);
    }

    private class PassThroughHierarchyChangeListener implements ViewGroup.OnHierarchyChangeListener {
        private ViewGroup.OnHierarchyChangeListener delegate;

        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        public void onChildViewAdded(View parent, View child) {
            // Only direct children are wired. A button is found inside the child's subtree, but
            // views added deeper are not seen here.
            if (parent == NestRadioGroup.this) {
                CompoundButton button = findCompoundButton(child);
                if (button != null) {
                    if (button.getId() == View.NO_ID) {
                        // A generated id lets checkedId and findViewById track a button that had
                        // none.
                        button.setId(View.generateViewId());
                    }

                    button.setOnCheckedChangeListener(checkedChangeListener);
                }
            }

            if (delegate != null) {
                delegate.onChildViewAdded(parent, child);
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            if (parent == NestRadioGroup.this) {
                CompoundButton button = findCompoundButton(child);
                if (button != null) {
                    // Detaching the listener stops a removed button from changing the group's
                    // selection.
                    button.setOnCheckedChangeListener(null);
                }
            }

            if (delegate != null) {
                delegate.onChildViewRemoved(parent, child);
            }
        }
    }
}
