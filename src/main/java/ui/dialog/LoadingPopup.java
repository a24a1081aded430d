/*
 * Shows a full-screen loading overlay with a spinning view and a percentage label in a PopupWindow
 * over the hosting Activity's content view. show() rebuilds the animations, views and window every
 * time, setProgress updates the label, and dismiss() or the window's own close ends it. The
 * context must be an Activity, because show() casts it. A cancel listener set before show() makes
 * the window focusable and routes any close not started by dismiss() to that listener.
 */
package ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import resources.ids.LayoutResources;
import resources.ids.PopupViewIds;

public class LoadingPopup {

    private LayoutInflater inflater;
    private RelativeLayout overlayLayout;
    private RelativeLayout contentLayout;

    private RotateAnimation spinAnimation;
    private AlphaAnimation fadeOutAnimation;
    private AlphaAnimation fadeInAnimation;
    /**
     * Last value passed to setProgress, kept even when no label exists yet.
     */
    public int progress;
    private PopupWindow popupWindow;
    private View line;

    private TextView progressText;

    private Runnable cancelListener;


    private Context context;
    public LoadingPopup(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }


    private void initAnimations() {

        // Makes one full turn about the view's centre every 2000 ms, repeating without end at
        // constant speed.
        spinAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setDuration(2000);
        spinAnimation.setRepeatMode(Animation.RESTART);
        spinAnimation.setRepeatCount(Animation.INFINITE);
        spinAnimation.setInterpolator(new LinearInterpolator());

        fadeInAnimation = new AlphaAnimation(0, 1);
        fadeInAnimation.setFillAfter(true);
        fadeInAnimation.setDuration(200);
        fadeInAnimation.setInterpolator(new LinearInterpolator());

        fadeOutAnimation = new AlphaAnimation(1, 0);
        fadeOutAnimation.setFillAfter(true);
        fadeOutAnimation.setDuration(100);
        fadeOutAnimation.setInterpolator(new LinearInterpolator());
        // When the fade-out ends the popup is dismissed, so starting this animation closes the
        // popup after 100 ms.
        fadeOutAnimation.setAnimationListener(new AlphaAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            overlayLayout.clearAnimation();
            line.clearAnimation();
            // popupWindow is cleared before window.dismiss() so that onWindowDismissed finds no
            // match and does not call the cancel listener.
            PopupWindow window = popupWindow;
            popupWindow = null;
            window.dismiss();
            progressText.setText("0%");
        }
    }

    /**
     * With a cancel listener the popup takes the back key: back closes it and calls the listener.
     * dismiss() does not.
     */
    public void setOnCancelListener(Runnable listener) {
        // Takes effect at the next show(), since focus and the dismiss listener are set there.
        cancelListener = listener;
    }

    private void onWindowDismissed(PopupWindow window) {
        // The identity check ignores closes of a window that dismiss() already released or show()
        // replaced. Only a close of the current window, such as by the back key, reaches the
        // listener.
        if (window == popupWindow) {
            popupWindow = null;
            progressText.setText("0%");
            cancelListener.run();
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void show() {
        dismiss();
        // Returns after dismissing any earlier popup but before building a new one, so nothing is
        // shown on a finishing Activity.
        if (((Activity) context).isFinishing()) return;
        initAnimations();
        contentLayout = (RelativeLayout) inflater.inflate(LayoutResources.loadingPopupLayout, null);
        line = contentLayout.findViewById(PopupViewIds.spinnerView);
        progressText = contentLayout.findViewById(PopupViewIds.progressText);
        overlayLayout = contentLayout.findViewById(PopupViewIds.overlayLayout);
        popupWindow = new PopupWindow(contentLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Activity activity = (Activity) context;
        View parent = activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT);
        if (cancelListener != null) {
            PopupWindow window = popupWindow;
            window.setFocusable(true);
            window.setOnDismissListener(() -> onWindowDismissed(window));
        }
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        overlayLayout.startAnimation(fadeInAnimation);
        line.startAnimation(spinAnimation);
    }

    /**
     * Before the first show() there is no label, so only the field changes. Once shown, the text
     * reads, for example, 45%.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        if (progressText != null) {
            progressText.setText(progress + "%");
        }
    }
}
