/*
 * Queues the contour help for a ContourFragment. Every user gets a one-time video dialog;
 * subscribers also get a one-time overlay that masks the screen, outlines the fragment's layer
 * container with a dashed red frame and shows a hint. The overlay guide waits until the fragment
 * is visible and calls prepare. It then builds a GuideView whose listener maps onShown to show and
 * onDismiss to dismiss, and displays it after a short delay. Each guide records its preference
 * flag before displaying, so each appears at most once.
 */
package app.help;

import com.jalsario.video.R;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.common2.SubscriptionPrefs;
import app.config.PrefHelper;
import app.dialogs.CustomViewDialog;
import app.dialogs.DialogFactory;
import app.help2.HelpVideoView;

import com.SelneTix.tools.DensityUtils;
import com.jalsario.base.widget.guideview.GuideBuilder;
import com.jalsario.base.widget.guideview.GuideComponent;
import com.jalsario.base.widget.guideview.GuideListener;
import com.jalsario.base.widget.guideview.GuideUtils;
import com.jalsario.base.widget.guideview.MaskView;
import com.jalsario.video.feature.makeup.visual.contour.ContourFragment;

import makeup.ui.BaseFragment;

public class GuideLauncher {

    ContourFragment host;

    public GuideLauncher(ContourFragment host) {
        this.host = host;
    }


    /**
     * Both guides are enqueued rather than shown directly, and the overlay is added only if
     * SubscriptionPrefs reports a subscription at the moment start runs.
     */
    public void start() {
        GuideQueue.getInstance().enqueue(new ContourHighlightGuide(host.getContext()));
        if (SubscriptionPrefs.INSTANCE.isSubscribing(host.getContext())) {
            GuideQueue.getInstance().enqueue(new ContourOverlayGuide(host));
        }
    }

    /**
     * Video help dialog keyed by the "contour_highlight" flag. It is built from a Context, so no
     * layout observer is attached.
     */
    public static class ContourHighlightGuide extends BaseGuide {

        public ContourHighlightGuide(Context context) {
            super(context);
        }

        @Override
        protected boolean shouldShow() {
            if (!PrefHelper.isHelpInfoShown(context, "contour_highlight")) {
                SpannableString str = new SpannableString(context.getString(R.string.auto_contonr_original_title));

                CustomViewDialog dialog = DialogFactory.createWrapperDialog(context, R.style.Base_PinkPinkTheme_BaseDialog)
                        .setCustomView(HelpVideoView.create(context, str,
                                "https://content.example/resources/static/video/20241113/helpVideo/auto_ch2_help.mp4",
                                "help/auto_ch2_help.webp"));

                // Closing the dialog completes this guide through BaseGuide.dismiss.
                dialog.setDismissListener(this::onDialogClosed);
                DialogFactory.showSafely(dialog);
                PrefHelper.setHelpInfoShown(context, "contour_highlight");

                show();

                return true;
            }
            return false;
        }

        private void onDialogClosed(DialogInterface dialog) {
            dismiss();
        }

    }

    /**
     * Bound to a fragment, so BaseGuide observes the fragment view's layout and re-shows guideView
     * whenever its visible rectangle changes.
     */
    public static class ContourOverlayGuide extends BaseGuide {

        public ContourOverlayGuide(BaseFragment fragment) {
            super(fragment);
        }

        @Override
        protected boolean shouldShow() {
            // Visibility is checked first, so a hidden fragment leaves the flag unset and a later
            // call can still show the overlay.
            if (isTargetVisible() && !PrefHelper.isHelpInfoShown(context, "contour_highlight_guide")) {
                // prepare reports its state before the GuideView is built.
                prepare();
                PrefHelper.setHelpInfoShown(context, "contour_highlight_guide");
                showGuide();
                return true;
            }

            return false;
        }

        /**
         * Targets the whole fragment view. show is deferred until the GuideView reports onShown,
         * which is also when layout observation starts.
         */
        public void showGuide() {
            GuideBuilder builder = new GuideBuilder();
            builder.setTargetView(fragment.getView())
                    .setAlpha(192)
                    .setHighlightStyle(0);
            builder.setListener(new GuideListener() {
                @Override
                public void onShown() {
                    show();
                }

                @Override
                public void onAnchorChanged(GuideBuilder.GuideAnchor anchor) {

                }

                @Override
                public void onDrawMask(MaskView maskView, Canvas canvas) {
                    // Dashed red frame around the layer container, slightly enlarged.
                    ConstraintLayout parent = fragment.getView().findViewById(R.id.layerCon);
                    // The container rectangle is taken relative to the mask offsets and grown by 2
                    // dp on every side. For example, if 2 dp converts to 6 px, a 300 px wide
                    // container becomes 312 px wide, with the stroke drawn just outside it.
                    Rect target = GuideUtils.getViewRect(parent, maskView.offsetX, maskView.offsetY);
                    int dashWidth = (int) DensityUtils.dp2px(2);
                    int dashHeight = (int) DensityUtils.dp2px(2);
                    target.left -= dashWidth;
                    target.right += dashWidth;
                    target.top -= dashHeight;
                    target.bottom += dashHeight;
                    Paint paint = new Paint();
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setAntiAlias(true);
                    paint.setStrokeWidth(DensityUtils.dp2px(2));
                    paint.setColor(0xffff0000);
                    // The dash pattern is 6 px drawn, then 6 px skipped, starting at phase 0.
                    paint.setPathEffect(new DashPathEffect(new float[]{6, 6}, 0));
                    float gap = DensityUtils.dp2px(2);
                    canvas.drawRect(target, paint);
                }

                @Override
                public void onDismiss() {
                    dismiss();
                }
            });

            // The tip component supplies the hint view and its placement relative to the
            // highlight.
            builder.addComponent(new ContourTipProvider());
            // guideView must be assigned here before showOverlay runs, and BaseGuide's layout
            // listener re-shows this same instance.
            guideView = builder.create();

            // Posting 300 ms later on the fragment view's queue defers display; showOverlay uses
            // the activity current at that moment.
            fragment.getView().postDelayed(this::showOverlay, 300);
        }

        private void showOverlay() {
            guideView.show(fragment.getActivity());
        }

        /**
         * Supplies the hint view and the padding, gravity and offsets that GuideBuilder uses to
         * place it.
         */
        private class ContourTipProvider implements GuideComponent {

            @Override
            public int[] getHighlightPadding() {
                return new int[]{-1, -2};
            }

            @Override
            public int observeLayout() {
                return 2;
            }

            @Override
            public View createView(LayoutInflater inflater) {
                View tipView = inflater.inflate(R.layout.layout_guide_brighten_page_tip, null);
                // The cast relies on the guide having been built with a ContourFragment, as start
                // does. The hint text follows highlight mode at the moment the view is created.
                if (((ContourFragment) fragment).isHighlightMode()) {
                    ((AppCompatTextView) tipView.findViewById(R.id.tipTxt)).setText(R.string.pro_hcontour_auto_hint);
                } else {
                    ((AppCompatTextView) tipView.findViewById(R.id.tipTxt)).setText(R.string.pro_contour_auto_hint);
                }
                return tipView;
            }

            @Override
            public int show() {
                return Gravity.CENTER_VERTICAL;
            }

            @Override
            public int getXOffset() {
                return 0;
            }

            @Override
            public int getYOffset() {
                // A negative value moves the tip up by 2 dp converted to pixels.
                return -(int) DensityUtils.dp2px(2);
            }
        }
    }

}
