/*
 * Queues two one-time onboarding guides for the frames feature: a dialog playing a help video,
 * then a highlight overlay pointing at a target view. showGuides puts both on the shared
 * GuideQueue in that order, so the dialog guide is handled first. Each guide's shouldShow checks
 * its own preference flag, stores it right away and starts showing, so each appears at most once
 * per stored preference state. Both forward the dismissal of their UI to the guide's dismiss().
 */
package app.nav;

import app.config.PrefHelper;
import app.dialogs.CustomViewDialog;
import app.dialogs.DialogFactory;
import app.help.BaseGuide;
import app.help.GuideQueue;
import app.help2.HelpVideoView;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.jalsario.base.widget.guideview.GuideBuilder;
import com.jalsario.base.widget.guideview.GuideComponent;
import com.jalsario.base.widget.guideview.GuideListener;
import com.jalsario.base.widget.guideview.MaskView;
import com.jalsario.video.R;

public class HelpGuides {
    /**
     * View whose context builds the dialog guide and which becomes the target of the overlay
     * guide.
     */
    View view;

    public HelpGuides(View view) {
        this.view = view;
    }

    /**
     * Enqueue order decides display order; the activity is needed only by the overlay guide, which
     * shows its overlay on it.
     */
    public void showGuides(FragmentActivity activity) {
        GuideQueue.getInstance().enqueue(new FramesHelpGuide(this.view.getContext()));
        GuideQueue.getInstance().enqueue(new FramesGuide(activity, this.view));
    }

    public static class FramesHelpGuide extends BaseGuide {
        private void onDialogDismiss(DialogInterface dialog) {
            dismiss();
        }

        public FramesHelpGuide(Context context) {
            super(context);
        }

        @Override
        protected boolean shouldShow() {
            // Returning false here lets the queue skip this guide once its help has been marked
            // shown.
            if (PrefHelper.isHelpInfoShown(this.context, "frames")) {
                return false;
            }
            // The dialog wraps a help video view built from a video source and a bundled image
            // asset.
            CustomViewDialog dialog = DialogFactory.createWrapperDialog(this.context, R.style.CustomDialogWrapper).setCustomView(HelpVideoView.create(this.context, null, "https://content.app.example/resources/static/video/20241113/helpVideo/frames.mp4", "help/frames.webp"));
            // Closing the dialog dismisses the guide, so the guide ends with the dialog rather
            // than when shouldShow returns.
            dialog.setDismissListener(new DialogInterface.OnDismissListener() {
                public final void onDismiss(DialogInterface dialogInterface) {
                    FramesHelpGuide.this.onDialogDismiss(dialogInterface);
                }
            });
            DialogFactory.showSafely(dialog);
            // The flag is stored as soon as the dialog is shown, not when it is closed, so a
            // dialog cut short still counts as seen.
            PrefHelper.setHelpInfoShown(this.context, "frames");
            show();
            return true;
        }
    }

    public static class FramesGuide extends BaseGuide {
        private void showHint() {
            this.guideView.show(this.activity);
        }

        public FramesGuide(FragmentActivity activity, View targetView) {
            super(activity, targetView);
        }

        @Override
        protected boolean shouldShow() {
            // When the target is not visible the flag is left unset, so a later call can still
            // show this guide.
            if (!isTargetVisible() || PrefHelper.isHelpInfoShown(this.context, "frames_guide")) {
                return false;
            }
            prepare();
            PrefHelper.setHelpInfoShown(this.context, "frames_guide");
            showGuide();
            return true;
        }

        public void showGuide() {
            GuideBuilder builder = new GuideBuilder();
            // The highlight is placed on anchorView rather than directly on the view passed to the
            // constructor.
            builder.setTargetView(this.anchorView).setAlpha(192).setHighlightStyle(0);
            // Only onShown and onDismiss act: they forward the overlay's lifecycle to the guide,
            // while anchor changes and mask drawing are ignored.
            builder.setListener(new GuideListener() {
                @Override
                public void onShown() {
                    FramesGuide.this.show();
                }

                @Override
                public void onAnchorChanged(GuideBuilder.GuideAnchor guideAnchor) {
                }

                @Override
                public void onDrawMask(MaskView maskView, Canvas canvas) {
                }

                @Override
                public void onDismiss() {
                    FramesGuide.this.dismiss();
                }
            });
            builder.addComponent(new GuideViewProvider());
            this.guideView = builder.create();
            // Showing is posted to the anchor's message queue, so it runs later on the UI thread
            // instead of inside shouldShow.
            this.anchorView.post(new Runnable() {
                public final void run() {
                    FramesGuide.this.showHint();
                }
            });
        }

        /**
         * Supplies the tip view drawn beside the highlight; the returned numbers are settings read
         * by the guide view library.
         */
        private class GuideViewProvider implements GuideComponent {
            @Override
            public View createView(LayoutInflater inflater) {
                // Inflating with a null root attaches nothing to a parent, so the XML root's
                // layout parameters are not applied here.
                return inflater.inflate(R.layout.layout_guide_frames_tip, null);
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
            public int show() {
                return 16;
            }

            @Override
            public int[] getHighlightPadding() {
                return new int[]{-1, -2};
            }

            @Override
            public int observeLayout() {
                return 2;
            }
        }
    }
}
