/*
 * Shows the pro template help video dialog one time, gated by the "pro_template" preference flag,
 * and finishes the guide once the dialog is dismissed.
 */
package app.help;

import com.jalsario.video.R;
import android.content.Context;
import android.content.DialogInterface;

import app.config.PrefHelper;
import app.dialogs.CustomViewDialog;
import app.dialogs.DialogFactory;
import app.help2.HelpVideoView;

public class ProTemplateGuide extends BaseGuide {

    public ProTemplateGuide(Context context) {
        super(context);
    }

    @Override
    protected boolean shouldShow() {
        if (!PrefHelper.isHelpInfoShown(context, "pro_template")) {
            // The video view gets null instead of caption text.
            CustomViewDialog dialog = DialogFactory.createWrapperDialog(context, R.style.Base_PinkPinkTheme_BaseDialog)
                    .setCustomView(HelpVideoView.create(context, null,
                            "https://content.example/resources/static/video/20241113/helpVideo/pro_template_help.mp4",
                            "help/pro_template_help.webp"));

            // Registered before showing, so the guide ends when the user closes the dialog.
            dialog.setDismissListener(this::onDialogClosed);
            DialogFactory.showSafely(dialog);
            PrefHelper.setHelpInfoShown(context, "pro_template");

            // Only notifies the listener, because a Context-only guide has no view to observe.
            show();
            return true;
        }

        return false;
    }

    /**
     * Routes dialog closure into BaseGuide.dismiss.
     */
    private void onDialogClosed(DialogInterface dialog) {
        dismiss();
    }
}
