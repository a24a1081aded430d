/*
 * Shows the eyebrow help video dialog once, using the "eyebrow" preference flag, and finishes the
 * guide on dialog dismissal.
 */
package app.help;

import com.jalsario.video.R;
import android.content.Context;
import android.content.DialogInterface;

import app.config.PrefHelper;
import app.dialogs.CustomViewDialog;
import app.dialogs.DialogFactory;
import app.help2.HelpVideoView;

public class EyebrowGuide extends BaseGuide {

    public EyebrowGuide(Context context) {
        super(context);
    }

    @Override
    protected boolean shouldShow() {
        if (!PrefHelper.isHelpInfoShown(context, "eyebrow")) {

            // The video view is created with null in place of caption text, unlike the guides that
            // pass a SpannableString.
            CustomViewDialog dialog = DialogFactory.createWrapperDialog(context, R.style.Base_PinkPinkTheme_BaseDialog)
                    .setCustomView(HelpVideoView.create(context, null,
                            "https://content.example/resources/static/video/20241113/helpVideo/eyebrow_pop.mp4",
                            "help/eyebrow_pop.webp"));

            dialog.setDismissListener(this::onDialogClosed);
            DialogFactory.showSafely(dialog);
            // The flag is written after the show request, so a repeat call returns false.
            PrefHelper.setHelpInfoShown(context, "eyebrow");

            // No fragment or anchor is set, so only the state listener is told.
            show();
            return true;
        }

        return false;
    }

    /**
     * Dialog closure completes the guide through dismiss.
     */
    private void onDialogClosed(DialogInterface dialog) {
        dismiss();
    }
}
