/*
 * Base dialog that inflates a fixed layout of header, content area and button bar, and fills the
 * content area with the view its subclass returns from createContentView. The constructor calls
 * both abstract methods before any subclass constructor body runs, so overrides must not depend on
 * state set there. Both buttons share one click handler and get fixed labels. Whether the positive
 * field points at the layout's positive or negative button depends on
 * PlaceholderCache.isEnabled(), and the negative one starts hidden.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.SelneTix.tools.PlaceholderCache;
import com.jalsario.video.R;

public abstract class TwoButtonDialog extends Dialog {
    private final View dividerView;
    private final TextView titleView;
    private final View rootView;
    private final ViewGroup headerView;
    private final ViewGroup buttonBar;
    private final ImageView iconView;
    private final Button positiveButton;
    private final Button negativeButton;
    private final ViewGroup contentContainer;
    private boolean dismissOnAnyButton = true;
    public TwoButtonDialog(Context context, int styleRes) {
        super(context, styleRes);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        this.rootView = View.inflate(context, R.layout.two_button_dialog, null);
        this.headerView = this.rootView.findViewById(R.id.dialog_header);
        this.contentContainer = this.rootView.findViewById(R.id.dialog_content);
        this.buttonBar = this.rootView.findViewById(R.id.dialog_buttons);
        this.titleView = this.headerView.findViewById(R.id.dialog_title);
        this.dividerView = this.headerView.findViewById(R.id.dialog_divider);
        this.iconView = this.headerView.findViewById(R.id.dialog_icon);
        Button positiveButton = this.buttonBar.findViewById(R.id.dialog_positive);
        Button negativeButton = this.buttonBar.findViewById(R.id.dialog_negative);
        // When PlaceholderCache.isEnabled() is true the two fields swap, so positiveButton holds
        // the dialog_negative view. setupButtons and the hiding below act on the fields, so labels
        // and visibility follow the swap and not the layout ids.
        boolean keepOrder = this.keepsButtonOrder();
        if (keepOrder) {
            this.positiveButton = positiveButton;
            this.negativeButton = negativeButton;
        } else {
            this.positiveButton = negativeButton;
            this.negativeButton = positiveButton;
        }

        this.setupButtons();
        this.setDividerVisible(false);
        this.rootView.setBackgroundResource(this.getBackgroundResId());
        View contentView = this.createContentView(this.getContext());
        this.contentContainer.addView(contentView);
        this.negativeButton.setVisibility(View.GONE);
        this.setContentView(this.rootView);
    }

    private void setupButtons() {
        View.OnClickListener clickListener = it -> onButtonClick(it);
        positiveButton.setOnClickListener(clickListener);
        negativeButton.setOnClickListener(clickListener);
        positiveButton.setText("确定");
        negativeButton.setText("取消");
    }

    private boolean keepsButtonOrder() {
        return !PlaceholderCache.isEnabled();
    }

    private void onButtonClick(View button) {
        // dismissOnAnyButton is never changed in this class, so every click calls dismiss(). That
        // call is virtual, so a subclass override decides what actually happens.
        if (dismissOnAnyButton || button == negativeButton) dismiss();
    }

    @Override
    public void dismiss() {
        // Any exception from the framework dismiss is printed and swallowed.
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDividerVisible(boolean visible) {
        this.dividerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setButtonBarVisible(boolean visible) {
        this.buttonBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setHeaderVisible(boolean visible) {
        this.headerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setTitle(int resId) {
        String title = this.getContext().getString(resId);
        this.setTitle(title);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        this.titleView.setText(title);
        // The header shows only with a non-empty title, so setTitle("") or null hides it.
        // setTitle(int) resolves the string and comes here, so both paths share this rule.
        this.setHeaderVisible(!TextUtils.isEmpty(title));
    }

    protected abstract int getBackgroundResId();

    protected abstract View createContentView(Context context);
}
