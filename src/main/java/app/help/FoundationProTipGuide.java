/*
 * Marks the foundation pro tip as seen the first time it is asked, then finishes at once without
 * displaying anything.
 */
package app.help;

import com.jalsario.video.R;
import app.config.PrefHelper;
import makeup.ui.FoundationFragment;

public class FoundationProTipGuide extends BaseGuide {

    FoundationFragment host;

    /**
     * Keeps the caller's listener so that dismiss can report to it.
     */
    public FoundationProTipGuide(FoundationFragment host, StateListener listener) {
        super(host.getContext());
        this.host = host;
        this.listener = listener;
    }

    @Override
    protected boolean shouldShow() {
        // The flag is set and dismiss runs in one step, so the listener receives only state 4,
        // never 1 or 3.
        if (!PrefHelper.isHelpInfoShown(context, "foundation_pro_guide")) {
            PrefHelper.setHelpInfoShown(context, "foundation_pro_guide");
            dismiss();
            return true;
        }
        return false;
    }


}
