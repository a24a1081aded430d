/*
 * Opens the foundation pro help video dialog the first time the "foundation_pro" preference flag
 * is found unset, and completes the guide when the user closes it.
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

public class FoundationProGuide extends BaseGuide {

    public FoundationProGuide(Context context) {
        super(context);
    }


    @Override
    protected boolean shouldShow() {
        // Returns false without building anything once the flag has been recorded.
        if (!PrefHelper.isHelpInfoShown(context, "foundation_pro")) {
            SpannableString str = new SpannableString(context.getString(R.string.foundation_pro));
            CustomViewDialog dialog = DialogFactory.createWrapperDialog(context, R.style.Base_PinkPinkTheme_BaseDialog)
                    .setCustomView(HelpVideoView.create(context, str,
                            "https://content.example/resources/static/video/20241113/helpVideo/foundationpro_help.mp4",
                            "help/foundationpro_help.webp"));
            // Registering the dismiss listener before showing ties the guide's end to the dialog
            // closing.
            dialog.setDismissListener(this::onDialogClosed);
            DialogFactory.showSafely(dialog);
            PrefHelper.setHelpInfoShown(context, "foundation_pro");
            // Because this guide has only a Context, show attaches no layout listener and just
            // reports state 3.
            show();
            return true;
        }
        return false;
    }

    /**
     * Passes the dialog's dismissal on to BaseGuide.dismiss.
     */
    private void onDialogClosed(DialogInterface dialog) {
        dismiss();
    }

}
