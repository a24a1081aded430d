/*
 * Hosts a caller-supplied view in a bare dialog. The constructor hides the inherited header and
 * button bar, and dismiss() is overridden to do nothing, so the close button closes the dialog
 * through dismissCustomView. Closing first calls stop() on a hosted view that implements
 * Stoppable. The dialog listens to its own dismissal and passes it on to the listener given to
 * setDismissListener.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import com.jalsario.video.R;

public class CustomViewDialog extends TwoButtonDialog implements DialogInterface.OnDismissListener {
    /**
     * Assigned inside createContentView, which runs from the superclass constructor. The field has
     * no initializer, so this class's own field initialization does not reset the assignment.
     */
    private RelativeLayout customContainer;
    private View customView;
    private ImageButton closeButton;
    private DialogInterface.OnDismissListener dismissListener;

    public CustomViewDialog(Context context, int styleRes) {
        super(context, styleRes);
        this.setHeaderVisible(false);
        this.setButtonBarVisible(false);
        // Takes the dialog's own dismiss-listener slot, so outside code registers through
        // setDismissListener. Calling setOnDismissListener elsewhere would cut off that
        // forwarding.
        this.setOnDismissListener(this);
    }

    @Override
    protected int getBackgroundResId() {
        // 0 leaves the root view with no background resource.
        return 0;
    }

    // Only the close button dismisses this dialog.
    @Override
    public void dismiss() {
    }

    private void dismissCustomView() {
        // Lets the hosted view halt its work before the window goes. super.dismiss() bypasses this
        // class's empty override.
        if (this.customView instanceof Stoppable && this.customView != null) {
            ((Stoppable)this.customView).stop();
        }

        super.dismiss();
    }

    @Override
    protected View createContentView(Context context) {
        FrameLayout rootLayout =  (FrameLayout) View.inflate(context, R.layout.custom_view_dialog, null);
        this.customContainer = rootLayout.findViewById(R.id.custom_container);
        this.closeButton = rootLayout.findViewById(R.id.custom_close);
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomViewDialog.this.dismissCustomView();
            }
        });
        return rootLayout;
    }

    /**
     * Removes any earlier view, then adds the new one sized to its content. Returns this so the
     * call can be chained onto the factory method.
     */
    public CustomViewDialog setCustomView(View customView) {
        if (this.customView != null) {
            this.customContainer.removeView(this.customView);
        }

        this.customView = customView;
        this.customContainer.addView(this.customView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public void setDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (this.dismissListener != null) {
            this.dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void show() {
        super.show();
    }

    public interface Stoppable {
        void stop();
    }
}
