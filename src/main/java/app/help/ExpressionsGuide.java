/*
 * Displays the expressions help video dialog once, gated by the "expressions" preference flag. The
 * guide finishes through BaseGuide.dismiss when the user closes the dialog.
 */
package app.help;

import com.jalsario.video.R;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;

import app.config.PrefHelper;
import app.dialogs.CustomViewDialog;
import app.dialogs.DialogFactory;
import app.help2.HelpVideoView;

public class ExpressionsGuide extends BaseGuide {

    public ExpressionsGuide(Context context) {
        super(context);
    }

    @Override
    protected boolean shouldShow() {
        // Once the flag is set, later calls return false immediately and build no dialog.
        if (!PrefHelper.isHelpInfoShown(context, "expressions")) {
            SpannableString str = new SpannableString(context.getString(R.string.layers_expressions));
            CustomViewDialog dialog = DialogFactory.createWrapperDialog(context,
                    R.style.Base_PinkPinkTheme_BaseDialog)
                    .setCustomView(HelpVideoView.create(context, str,
                            "https://content.example/resources/static/video/20241113/helpVideo/expression.mp4",
                            "help/expression.webp"));

            // The dismiss listener is registered before showing, so closing the dialog always ends
            // the guide.
            dialog.setDismissListener(this::onDialogClosed);
            DialogFactory.showSafely(dialog);
            PrefHelper.setHelpInfoShown(context, "expressions");

            // There is no fragment or anchor view, so this only notifies the state listener.
            show();
            return true;
        }
        return false;
    }

    /**
     * Forwards dialog dismissal into the shared finish path.
     */
    private void onDialogClosed(DialogInterface dialog) {
        dismiss();
    }
}
