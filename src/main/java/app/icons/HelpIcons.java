package app.icons;

import com.jalsario.video.R;

/**
 * Icons of the buttons laid over the video's layers.
 */
public final class HelpIcons {
    /** The watermark layer's button (tapping it offers to remove the watermark). */
    public static final int helpIcon = R.drawable.custom_dialog_close;

    private HelpIcons() {
    }
}
