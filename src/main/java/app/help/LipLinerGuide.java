/*
 * Displays the lip-liner help video dialog once, remembered through the "lipliner" preference
 * flag, and completes the guide on dialog dismissal.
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

public class LipLinerGuide extends BaseGuide {

    public LipLinerGuide(Context context) {
        super(context);
    }

    @Override
    protected boolean shouldShow() {
        // A set flag short-circuits to false, so the dialog is never built twice.
        if (!PrefHelper.isHelpInfoShown(context, "lipliner")) {
            SpannableString str = new SpannableString(context.getString(R.string.liplining));
            CustomViewDialog dialog = DialogFactory.createWrapperDialog(context, R.style.Base_PinkPinkTheme_BaseDialog)
                    .setCustomView(HelpVideoView.create(context, str,
                            "https://content.example/resources/static/video/20241113/helpVideo/lip_liner_pop.mp4",
                            "help/lip_liner_pop.webp"));

            // Wiring dismissal before showing ensures the manager and listener hear when the user
            // closes it.
            dialog.setDismissListener(this::onDialogClosed);
            DialogFactory.showSafely(dialog);
            PrefHelper.setHelpInfoShown(context, "lipliner");

            // No fragment or anchor view exists here, so this only reports state 3.
            show();

            return true;
        }

        return false;
    }

    /**
     * Converts the dialog's close into the guide's finish.
     */
    private void onDialogClosed(DialogInterface dialog) {
        dismiss();
    }


}
