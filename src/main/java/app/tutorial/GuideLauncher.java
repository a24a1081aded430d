/*
 * Shows a one-time help video dialog and a one-time highlight guide around a given view, each as
 * an item in the shared GuideQueue. Each guide decides in shouldShow whether to appear. It returns
 * false when its preference flag is already set and records the flag as soon as it shows, so a
 * later check finds it set and skips it. Both report back through BaseGuide's show() and
 * dismiss(). The overlay builds its guide view with GuideBuilder and a GuideComponent that
 * describes the tip.
 */
package app.tutorial;

import com.jalsario.video.R;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.common2.SubscriptionPrefs;
import app.config.PrefHelper;
import app.dialogs.CustomViewDialog;
import app.dialogs.DialogFactory;
import app.help.BaseGuide;
import app.help.GuideQueue;
import app.help2.HelpVideoView;

import com.SelneTix.tools.DensityUtils;
import com.jalsario.base.widget.guideview.GuideBuilder;
import com.jalsario.base.widget.guideview.GuideComponent;
import com.jalsario.base.widget.guideview.GuideListener;
import com.jalsario.base.widget.guideview.MaskView;

/**
 * Queues the help-video dialog and, only when SubscriptionPrefs.isSubscribing(activity) holds, the
 * anchored guide overlay after it.
 */
public class GuideLauncher {
    /**
     * The anchor that the overlay highlights; its context also creates the help dialog.
     */
    View view;

    public GuideLauncher(View view) {
        this.view=view;
    }

    public void show(FragmentActivity activity) {
        // Enqueued first, so the queue holds the dialog ahead of the overlay.
        GuideQueue.getInstance().enqueue(new HelpVideoDialog(view.getContext()));
        if (SubscriptionPrefs.INSTANCE.isSubscribing(activity)) {
            GuideQueue.getInstance().enqueue(new GuideOverlay(activity, view));
        }
    }

    // region HelpVideoDialog
    public static class HelpVideoDialog extends BaseGuide {

        public HelpVideoDialog(Context context) {
            super(context);
        }

        private void onHelpDismissed(DialogInterface it) {
            dismiss();
        }

        @Override
        protected boolean shouldShow() {
            if (!PrefHelper.isHelpInfoShown(context,"facepaint")) {
                SpannableString title = new SpannableString(context.getString(R.string.paint_info));
                CustomViewDialog dialog = DialogFactory
                        .createWrapperDialog(context, R.style.TransparentDialogTheme)
                        .setCustomView(
                                HelpVideoView.create(context, title,
                                        "https://cdn.video.example/resources/static/video/20241113/helpVideo/facepaint_pop.mp4",
                                        "help/facepaint_pop.webp"));

                // Closing the dialog ends this guide through dismiss().
                dialog.setDismissListener(this::onHelpDismissed);
                DialogFactory.showSafely(dialog);
                // The flag is set right after the dialog is shown, not when it is dismissed, so a
                // later shouldShow finds it set whether or not the user watched the video.
                PrefHelper.setHelpInfoShown(context,"facepaint");
                show();
                return true;
            } else {
                return false;
            }
        }
    }
    // endregion

    // region GuideOverlay
    public static class GuideOverlay extends BaseGuide {

        public GuideOverlay(FragmentActivity activity, View anchorView) {
            super(activity, anchorView);
        }

        private void showGuide() {
            guideView.show(activity);
        }


        @Override
        protected boolean shouldShow() {
            // Skipped when the anchor is not visible; the flag then stays unset, so a later check
            // can still show the guide.
            if (isTargetVisible() && !PrefHelper.isHelpInfoShown(context,"facepaint_guide")) {

                prepare();
                PrefHelper.setHelpInfoShown(context,"facepaint_guide");

                buildGuide();
                return true;
            } else {
                return false;
            }
        }

        public void buildGuide() {
            GuideBuilder builder = new GuideBuilder();
            builder.setTargetView(anchorView)
                    .setAlpha(192)
                    .setHighlightStyle(0);
            // onShown and onDismiss forward to BaseGuide's show() and dismiss(); the anchor and
            // mask callbacks do nothing.
            builder.setListener(new GuideListener() {
                @Override
                public void onShown() {
                    show();
                }

                @Override
                public void onAnchorChanged(GuideBuilder.GuideAnchor guideAnchor) {
                }

                @Override
                public void onDrawMask(MaskView maskView, Canvas canvas) {
                }

                @Override
                public void onDismiss() {
                    dismiss();
                }
            });
            builder.addComponent(new GuideViewOptions());
            guideView = builder.create();

            // Posted to the anchor's message queue, so the guide is shown on the UI thread after
            // shouldShow has returned.
            anchorView.post(this::showGuide);
        }

        /**
         * Describes the tip drawn with the highlight: its content comes from back_tip_layout, and
         * it sets the tip's position offsets.
         */
        private class GuideViewOptions implements GuideComponent {

            @Override
            public int[] getHighlightPadding() {
                return new int[]{-1, -2};
            }

            @Override
            public int show() {
                return 2;
            }

            @Override
            public View createView(LayoutInflater layoutInflater) {
                // Inflated with a null parent, so the guide view decides where to attach it.
                return layoutInflater.inflate(R.layout.back_tip_layout, null);
            }

            @Override
            public int observeLayout() {
                return 16;
            }

            @Override
            public int getXOffset() {
                return 0;
            }

            @Override
            public int getYOffset() {
                // DensityUtils converts 2dp to pixels and the result is negated, so the tip is
                // offset by that amount in the negative y direction.
                return -(int) DensityUtils.dpToPx(2f);
            }
        }
    }
    // endregion
}
