/*
 * Queues two one-time onboarding guides for an animation feature on a shared guide queue: a help
 * dialog built from a video view, then a highlight overlay around an anchor view with a tip
 * layout. Each shouldShow() checks its own PrefHelper flag and, when it displays, sets that flag
 * and returns true; otherwise it returns false. Both report to BaseGuide: show() once displayed,
 * and dismiss() when the dialog closes or the overlay's listener reports dismissal.
 */
package app.guide;

import app.help.BaseGuide;
import app.help.GuideQueue;
import app.dialogs.CustomViewDialog;
import app.dialogs.DialogFactory;
import app.help2.HelpVideoView;
import app.config.PrefHelper;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.jalsario.base.widget.guideview.GuideBuilder;
import com.jalsario.base.widget.guideview.GuideComponent;
import com.jalsario.base.widget.guideview.GuideListener;
import com.jalsario.base.widget.guideview.MaskView;
import com.jalsario.video.R;

public class GuideOverlay {

    /**
     * Target of the highlight overlay; its context also builds the help dialog guide.
     */
    View anchor;

    public GuideOverlay(View anchor) {
        this.anchor = anchor;
    }

    public void show(FragmentActivity activity) {
        // The help dialog guide is enqueued before the overlay guide.
        GuideQueue.getInstance().enqueue(new AnimationHelpGuide(anchor.getContext()));
        GuideQueue.getInstance().enqueue(new AnimationGuide(activity, anchor));
    }

    public static class AnimationHelpGuide extends BaseGuide {

        public AnimationHelpGuide(Context context) {
            super(context);
        }

        /**
         * Passed as the dialog's dismiss listener, so closing the dialog ends this guide in
         * BaseGuide.
         */
        private void onDismissed(DialogInterface dialog) {
            dismiss();
        }

        @Override
        protected boolean shouldShow() {
            // The flag is set right after showing, so the dialog is not offered again even if it
            // is closed at once.
            if (!PrefHelper.isHelpInfoShown(context, "animation")) {
                CustomViewDialog dialog = DialogFactory.createWrapperDialog(context, R.style.CustomDialogWrapper)
                        .setCustomView(
                            HelpVideoView.create(context,
                                null,
                                "https://content.vendor.example/resources/static/video/20241113/helpVideo/animation_help.mp4",
                                "help/animation_help.webp"
                            )
                        );
                // Registered before showSafely so an early dismissal still reaches onDismissed.
                dialog.setDismissListener(this::onDismissed);
                DialogFactory.showSafely(dialog);
                PrefHelper.setHelpInfoShown(context, "animation");
                show();
                return true;
            }
            return false;
        }
    }

    public static class AnimationGuide extends BaseGuide {
        public AnimationGuide(FragmentActivity activity, View anchor) {
            super(activity, anchor);
        }

        private void showGuideView() {
            guideView.show(activity);
        }

        @Override
        protected boolean shouldShow() {
            // An anchor that is not visible skips the guide but leaves the flag unset, so a later
            // check can still show it.
            if (isTargetVisible() && !PrefHelper.isHelpInfoShown(context, "animation_guide")) {
                prepare();
                PrefHelper.setHelpInfoShown(context, "animation_guide");
                showGuide();
                return true;
            }
            return false;
        }

        /**
         * The listener forwards shown and dismissed events into BaseGuide; the anchor-change and
         * mask-draw hooks are left empty.
         */
        public void showGuide() {
            GuideBuilder builder = new GuideBuilder();
            builder.setTargetView(anchorView)
                    .setAlpha(192)
                    .setPadding(0);
            builder.setListener(new GuideListener() {
                @Override
                public void onShown() {
                    show();
                }

                @Override
                public void onDismiss() {
                    dismiss();
                }

                @Override
                public void onAnchorChanged(GuideBuilder.GuideAnchor anchor) {

                }

                @Override
                public void onDrawMask(MaskView maskView, Canvas canvas) {

                }
            });
            GuideComponent guideComponent = new GuideOverlayOptions();
            builder.addComponent(guideComponent);
            guideView = builder.create();
            // Posted to the anchor's message queue, so the overlay appears on a later UI-thread
            // pass, after guideView is assigned above.
            anchorView.post(this::showGuideView);
        }

        /**
         * Inflates guide_animation_tip with no parent, so the layout root's own layout_ attributes
         * are not applied, and returns fixed values for show(), both offsets,
         * getHighlightPadding() and observeLayout().
         */
        private class GuideOverlayOptions implements GuideComponent {
            @Override
            public int show() {
                return 2;
            }

            @Override
            public View createView(LayoutInflater inflater) {
                return inflater.inflate(R.layout.guide_animation_tip, null);
            }

            @Override
            public int getXOffset() {
                return 0;
            }

            @Override
            public int getYOffset() {
                return 0;
            }

            @Override
            public int[] getHighlightPadding() {
                return new int[]{
                    -1,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                };
            }

            @Override
            public int observeLayout() {
                return 16;
            }
        }
    }

}
