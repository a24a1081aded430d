/*
 * Presents the eye-reflection help video in a dialog one time, tracked by the "eye_reflection"
 * preference flag, and ends the guide when that dialog is dismissed.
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

public class EyeReflectionGuide extends BaseGuide {

    public EyeReflectionGuide(Context context) {
        super(context);
    }

    @Override
    protected boolean shouldShow() {
        // An already-set flag makes this return false, leaving the caller free to move on.
        if (!PrefHelper.isHelpInfoShown(context, "eye_reflection")) {
            SpannableString str = new SpannableString(context.getString(R.string.reflection));

            CustomViewDialog dialog = DialogFactory.createWrapperDialog(context, R.style.Base_PinkPinkTheme_BaseDialog)
                    .setCustomView(HelpVideoView.create(context, str,
                            "https://content.example/resources/static/video/20241113/helpVideo/eye_reflection_help.mp4",
                            "help/eye_reflection_help.webp"));

            // Hooking dismissal first lets BaseGuide.dismiss notify the manager and listener when
            // the user closes the dialog.
            dialog.setDismissListener(this::onDialogClosed);
            DialogFactory.showSafely(dialog);
            PrefHelper.setHelpInfoShown(context, "eye_reflection");
            // With only a Context, show adds no layout observer and simply reports its state.
            show();

            return true;
        }

        return false;
    }

    /**
     * This is the only route from this guide to dismiss.
     */
    private void onDialogClosed(DialogInterface dialog) {
        dismiss();
    }

}
