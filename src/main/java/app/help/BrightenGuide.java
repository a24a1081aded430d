/*
 * Shows the brighten help video in a dialog the first time shouldShow runs while the "brighten"
 * preference flag is unset, then routes the dialog's dismissal into BaseGuide.dismiss.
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

public class BrightenGuide extends BaseGuide {

    public BrightenGuide(Context context) {
        super(context);
    }

    @Override
    protected boolean shouldShow() {
        // The flag is set right after the dialog is shown, so a second call returns false even
        // while the dialog is still open.
        if (!PrefHelper.isHelpInfoShown(context, "brighten")) {
            SpannableString str = new SpannableString(context.getString(R.string.brighten));

            CustomViewDialog dialog = DialogFactory.createWrapperDialog(context, R.style.Base_PinkPinkTheme_BaseDialog)
                    .setCustomView(HelpVideoView.create(context, str,
                            "https://content.example/resources/static/video/20241113/helpVideo/brighten_help.mp4",
                            "help/brighten_help.webp"));

            dialog.setDismissListener(this::onDialogClosed);
            DialogFactory.showSafely(dialog);
            PrefHelper.setHelpInfoShown(context, "brighten");

            // Built from a Context only, so show attaches no layout observer and just reports its
            // state.
            show();

            return true;
        }
        return false;
    }

    /**
     * Closing the dialog is what completes this guide.
     */
    private void onDialogClosed(DialogInterface dialog) {
        dismiss();
    }
}
