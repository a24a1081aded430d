/*
 * Shows the iris color help video in a dialog the first time the "iriscolor" preference flag is
 * found unset, and ends the guide when the dialog closes.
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

public class IrisColorGuide extends BaseGuide {

    public IrisColorGuide(Context context) {
        super(context);
    }

    @Override
    protected boolean shouldShow() {
        // Returns false without side effects once the flag has been recorded.
        if (!PrefHelper.isHelpInfoShown(context, "iriscolor")) {

            SpannableString str = new SpannableString(context.getString(R.string.iris_color));

            CustomViewDialog dialog = DialogFactory.createWrapperDialog(context, R.style.Base_PinkPinkTheme_BaseDialog)
                    .setCustomView(HelpVideoView.create(context, str,
                            "https://content.example/resources/static/video/20241113/helpVideo/eye_color_help.mp4",
                            "help/eye_color_help.webp"));

            // The dismiss listener is set before showing, so closing the dialog always reaches
            // BaseGuide.dismiss.
            dialog.setDismissListener(this::onDialogClosed);
            DialogFactory.showSafely(dialog);
            PrefHelper.setHelpInfoShown(context, "iriscolor");
            // With only a Context, show attaches no layout observer and only informs the listener.
            show();

            return true;
        }

        return false;
    }

    /**
     * Dialog dismissal is the sole trigger for finishing this guide.
     */
    private void onDialogClosed(DialogInterface dialog) {
        dismiss();
    }
}
