/*
 * Shows the enhance help dialog once, remembering through a preference flag under the key
 * "enhance" that it was shown.
 */
package app.ui.enhance;

import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;

import com.jalsario.video.R;
import app.config.PrefHelper;
import app.dialogs.DialogFactory;
import app.help.BaseGuide;
import app.help2.HelpVideoView;

public class EnhanceHelper extends BaseGuide {
    public EnhanceHelper(Context context) {
        super(context);
    }

    @Override
    protected boolean shouldShow() {
        // The flag is written as soon as the dialog is shown, not when it closes; false tells the
        // caller nothing was shown.
        if (!PrefHelper.isHelpInfoShown(context, "enhance")) {
            SpannableString msg = new SpannableString(context.getString(R.string.text_enhance_help_msg));
            var dialog = DialogFactory.createWrapperDialog(context, R.style.CustomDialogWrapper)
                    .setCustomView(HelpVideoView.create(context, msg,
                            "https://cdn.example/resources/static/video/20241113/helpVideo/enhance_help.mp4",
                            "help/enhance_help.webp"));
            // Closing the dialog ends this guide through dismiss, pairing with the show call
            // below.
            dialog.setDismissListener(this::onDialogDismissed);
            DialogFactory.showSafely(dialog);
            PrefHelper.setHelpInfoShown(context, "enhance");
            show();
            return true;
        }
        return false;
    }

    private void onDialogDismissed(DialogInterface dialog) {
        dismiss();
    }
}
