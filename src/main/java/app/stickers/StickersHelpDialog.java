/*
 * Shows the stickers help once. If the stored flag for stickers is unset, shouldShow wraps a help
 * video view, built from the help text, a video address and an image path, in a CustomViewDialog
 * and shows it. It then records the flag and shows this guide. Closing the wrapper also dismisses
 * the guide.
 */
package app.stickers;

import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;

import app.dialogs.CustomViewDialog;
import app.dialogs.DialogFactory;
import app.config.PrefHelper;
import app.help.BaseGuide;
import app.help2.HelpVideoView;
import com.jalsario.video.R;

public class StickersHelpDialog extends BaseGuide {
    public StickersHelpDialog(Context context) {
        super(context);
    }

    /**
     * 关闭帮助
     */
    private void onHelpDismissed(DialogInterface dialog) {
        this.dismiss();
    }

    /**
     * 弹出帮助引导
     */
    @Override
    protected boolean shouldShow() {
        if (!PrefHelper.isHelpInfoShown(context, "stickers")) {
            SpannableString message = new SpannableString(context.getString(R.string.stickers_help));
            CustomViewDialog dialog = DialogFactory.createWrapperDialog(context, R.style.CustomDialogWrapper).setCustomView(HelpVideoView.create(context, message, "https://content.example/resources/static/video/20241113/helpVideo/stickers_help.mp4", "help/stickers_help.webp"));
            dialog.setDismissListener(it-> this.onHelpDismissed(it));
            DialogFactory.showSafely(dialog);
            // The flag is stored even if showSafely swallowed an error, so the help is not offered
            // again.
            PrefHelper.setHelpInfoShown(context, "stickers");
            this.show();
            return true;
        } else return false;
    }
}
