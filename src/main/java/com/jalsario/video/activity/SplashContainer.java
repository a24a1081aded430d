/*
 * Splash content hosted by SplashActivity. initData picks a cached splash entry only when the
 * launch intent has neither data nor a package, and showSplash binds the views and shows that
 * entry as a video, an image, or nothing. A ContainerHandler ends the screen with two message
 * codes: 1 for the fixed delay and 2 for a video that fails to prepare in time. Expiry, video end,
 * a skip tap or a content tap then either reports result 0 to the listener or opens the entry's
 * link. The finished flag, set by the taps, stops later taps or a video end from acting again, and
 * ON_DESTROY releases the player and cancels both timers.
 */
package com.jalsario.video.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.SelneTix.tools.Logger;
import com.jalsario.extra.generalui.videoplayer.player.VideoView;
import com.jalsario.openapi.response.SplashResponse;

import com.jalsario.video.R;
import java.lang.ref.WeakReference;

import app.analytics.TrackingManager;
import app.insets.InsetsHelper;
import display.DisplayOptions;
import app.home.HomeContentManager;
import imageloader.ImageLoader;
import app.billing.core.PageState;
import app.videoplayer.exo.ExoVideoPlayerFactory;

public class SplashContainer extends BackgroundContainer {
    /**
     * Created lazily by getHandler; message 1 is the fixed delay and message 2 the video-prepare
     * timeout.
     */
    private ContainerHandler handler;
    private RelativeLayout layoutContainer;
    private TextView titleView;
    private TextView descView;
    /**
     * Blinking call-to-action view, shown only when the entry has button text.
     */
    TextView buttonView;
    private TextView buttonLabel;
    private VideoView videoView;
    /**
     * Entry chosen in initData. It is null for link or package launches, or when the assistant
     * selects nothing; in that case showSplash runs only the plain timer.
     */
    private SplashResponse.SplashBean splashBean;

    /**
     * Tags the container with the SPLASH page state and the splash source string before any view
     * work.
     */
    public SplashContainer(AppCompatActivity activity, ResultListener listener) {
        super(activity, listener);
        this.fromType = PageState.SPLASH;
        this.source = activity.getString(R.string.val_splash_source);
    }

    /**
     * Removes both pending timeouts, so a tap or destroy is not followed by a second notifyResult
     * from the handler; a null handler means nothing was ever posted.
     */
    private void cancelTimers() {
        if (this.handler != null) {
            this.handler.removeMessages(1);
            this.handler.removeMessages(2);
        }

    }

    private ContainerHandler getHandler() {
        if (this.handler == null) {
            this.handler = new ContainerHandler(this);
        }

        return this.handler;
    }

    /**
     * Image load callback. It runs the same steps whatever the success flag and size: reveal the
     * content, make it and the skip view clickable, bind the text and record an impression.
     */
    private void onImageLoaded(boolean success, int w, int h) {
        this.layoutContainer.setAlpha(1.0F);
        this.layoutContainer.setOnClickListener(this);
        this.activity.findViewById(R.id.splash_skip).setOnClickListener(this);
        this.bindSplashContent();
        HomeContentManager.getInstance().getSplashAssistant().recordImpression(this.splashBean);
    }

    /**
     * Runs after showSplash returns, through a post on the video view, and has InsetsHelper adjust
     * the skip view's top margin.
     */
    private void showSkipButton() {
        View skipView = this.activity.findViewById(R.id.splash_skip);
        InsetsHelper.INSTANCE.applyTopMargin(skipView);
    }

    /**
     * Fades from opaque to transparent over 800 ms, and REVERSE mode plays each following cycle
     * backwards, repeating without end, which gives the blink; bindSplashContent clears it when
     * the button is hidden.
     */
    private void startBlink(View view) {
        Animation anim = new AlphaAnimation(1.0F, 0.0F);
        anim.setDuration(800L);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        view.setAnimation(anim);
    }

    /**
     * Title, description and button are each set to GONE when the entry's text is empty, otherwise
     * shown with that text, and the button also starts blinking. Needs a non-null splashBean,
     * which both callers only reach with an entry present.
     */
    private void bindSplashContent() {
        if (TextUtils.isEmpty(this.splashBean.getTitle())) {
            this.titleView.setVisibility(View.GONE);
        } else {
            this.titleView.setVisibility(View.VISIBLE);
            this.titleView.setText(this.splashBean.getTitle());
        }

        if (TextUtils.isEmpty(this.splashBean.getDesc())) {
            this.descView.setVisibility(View.GONE);
        } else {
            this.descView.setVisibility(View.VISIBLE);
            this.descView.setText(this.splashBean.getDesc());
        }

        if (TextUtils.isEmpty(this.splashBean.getButtonText())) {
            this.buttonView.clearAnimation();
            this.buttonView.setVisibility(View.GONE);
            this.buttonLabel.setVisibility(View.GONE);
        } else {
            this.buttonView.setVisibility(View.VISIBLE);
            this.startBlink(this.buttonView);
            this.buttonLabel.setVisibility(View.VISIBLE);
            this.buttonLabel.setText(this.splashBean.getButtonText());
        }

    }

    @Override
    protected void initViews() {
        // Inflates the splash layout into the host activity; showSplash looks up its views from
        // this layout.
        this.activity.setContentView(R.layout.activity_splash);
    }

    @Override
    protected void initData() {
        // Only plain launches pick a cached entry; with intent data or an explicit package no
        // entry is chosen, and showSplash uses its 50 ms timer.
        if (this.getActivityIntent().getData() == null && this.getActivityIntent().getPackage() == null) {
            HomeContentManager.getInstance().loadSplashFromCache();
            this.splashBean = HomeContentManager.getInstance().getSplashAssistant().selectSplash();
        }

    }

    @Override
    protected void initListeners() {
    }

    /**
     * Content taps act only when the splash is not finished, was not requested from home, and the
     * entry has a link; the tap is logged by tracking name when one exists. Skip taps stop the
     * timers and video and report 0 once.
     */
    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        int vid = v.getId();
        switch (vid) {
            case R.id.splash_content:
                if (!this.finished && PageState.HOME != this.requestFlags) {
                    if (this.splashBean != null) {
                        if (!TextUtils.isEmpty(splashBean.getTrackingName())) {
                            TrackingManager.getInstance().logEvent(this.activity.getString(R.string.ev_splash), this.activity.getString(R.string.key_click), this.splashBean.getTrackingName());
                        }

                        if (!TextUtils.isEmpty(this.splashBean.getLink())) {
                            // Set before routing, so repeated taps and the video-end listener do
                            // nothing further.
                            this.finished = true;
                            HomeContentManager.getInstance().getSplashAssistant().recordClick(this.splashBean);
                            this.openRoute(this.splashBean.getLink());
                            this.cancelTimers();
                            if (this.videoView != null) {
                                this.videoView.pause();
                            }

                            // Finishes the host directly instead of reporting a result, so
                            // SplashActivity's routeOnLaunch does not run on this path.
                            this.activity.finish();
                        }
                    }
                }
                break;
            case R.id.splash_skip:
                if (!this.finished) {
                    this.finished = true;
                    this.cancelTimers();
                    if (this.videoView != null) {
                        this.videoView.pause();
                    }

                    this.notifyResult(0);
                }

                return;
            default:
                return;
        }

    }

    /**
     * Only ON_DESTROY does work, since the chain of checks reduces to event == ON_DESTROY.
     * Releasing the player and cancelling the timers there stops the handler from calling
     * notifyResult after the activity is gone.
     */
    @Override
    public void onStateChanged(@NonNull LifecycleOwner owner, @NonNull Lifecycle.Event event) {
        if (event != Lifecycle.Event.ON_CREATE && event != Lifecycle.Event.ON_START && event != Lifecycle.Event.ON_RESUME && event != Lifecycle.Event.ON_PAUSE && event != Lifecycle.Event.ON_STOP && event == Lifecycle.Event.ON_DESTROY) {
            if (this.videoView != null) {
                this.videoView.release();
            }

            this.cancelTimers();
        }
    }

    /**
     * Needs the layout from initViews and the entry from initData. The delay is 2500 ms by default
     * and 50 ms for data or package launches. An image entry raises it to 5000 ms. A playable
     * video entry posts no fixed timer and relies on the 2000 ms prepare timeout and the player's
     * states.
     */
    public void showSplash() {
        this.layoutContainer = (RelativeLayout) this.activity.findViewById(R.id.splash_content);
        this.titleView = (TextView) this.activity.findViewById(R.id.splash_title);
        this.descView = (TextView) this.activity.findViewById(R.id.splash_desc);
        this.buttonLabel = (TextView) this.activity.findViewById(R.id.splash_button_label);
        this.videoView = (VideoView) this.activity.findViewById(R.id.video_view);
        this.videoView.setPlayerFactory(ExoVideoPlayerFactory.create());
        this.buttonView = (TextView) this.activity.findViewById(R.id.splash_button);
        int delayTime = 2500;
        if (this.getActivityIntent().getData() != null || this.getActivityIntent().getPackage() != null) {
            delayTime = 50;
        }

        boolean showVideo = false;
        if (this.splashBean != null) {
            if (!TextUtils.isEmpty(this.splashBean.getTrackingName())) {
                TrackingManager.getInstance().logEvent(this.activity.getString(R.string.ev_splash), this.activity.getString(R.string.key_show), this.splashBean.getTrackingName());
            }

            // Video is used only for file type 1 when the assistant reports the file available; an
            // unavailable type-1 entry matches neither branch, so the plain timer runs with no
            // media.
            if (this.splashBean.getFileType() == 1 && HomeContentManager.getInstance().getSplashAssistant().isAvailable(this.splashBean)) {
                showVideo = true;
                // If the player has not reached the prepared state within 2000 ms, message 2 ends
                // the splash with result 0.
                this.getHandler().sendEmptyMessageDelayed(2, 2000L);
                this.videoView.setOnStateChangeListener(new VideoView.OnStateChangeListener() {
                    @Override
                    public void onPlayStateChanged(int playState) {
                        Logger.logDebug("DevTrace", "splash onPlayStateChanged[playerState:" + playState + "]");
                        // Prepared: the timeout is cancelled and the content revealed with the
                        // same steps as onImageLoaded.
                        if (playState == VideoView.STATE_PREPARED) {
                            SplashContainer.this.getHandler().removeMessages(2);
                            SplashContainer.this.layoutContainer.setAlpha(1.0F);
                            SplashContainer.this.layoutContainer.setOnClickListener(SplashContainer.this);
                            SplashContainer.this.activity.findViewById(R.id.splash_skip).setOnClickListener(SplashContainer.this);
                            SplashContainer.this.bindSplashContent();
                            HomeContentManager.getInstance().getSplashAssistant().recordImpression(SplashContainer.this.splashBean);
                        } else if (playState == VideoView.STATE_PLAYBACK_COMPLETED || playState == VideoView.STATE_ERROR || playState == VideoView.STATE_PAUSED) {
                            SplashContainer.this.getHandler().removeMessages(2);
                            if (!SplashContainer.this.finished) {
                                SplashContainer.this.notifyResult(0);
                            }
                        }
                    }

                    @Override
                    public void onPlayerStateChanged(int playState) {
                        Logger.logDebug("DevTrace", "splash onPlayerChanged[playerState:" + playState + ",id:" + SplashContainer.this.splashBean.getId() + "]");
                    }
                });
                this.videoView.setUrl(HomeContentManager.getInstance().getSplashAssistant().getFilePath(this.splashBean));
                this.videoView.play();
            } else if (this.splashBean.getFileType() == 2) {
                ImageView imageView = (ImageView) this.activity.findViewById(R.id.image_view);
                imageView.setVisibility(View.VISIBLE);
                DisplayOptions options = (new DisplayOptions.DisplayOptionsBuilder()).cache().fitCenter().fade().build();
                ImageLoader.getInstance().load(this.activity, this.splashBean.getFileUrl(), imageView, options, (success, w, h) -> {
                    this.onImageLoaded(success, w, h);
                });
                // Images stay for 5000 ms; the content becomes visible only when the load callback
                // runs.
                delayTime = 5000;
            }
        }

        // A video entry posts no message 1 and relies on the player callbacks and the message-2
        // timeout.
        if (!showVideo) {
            this.getHandler().sendEmptyMessageDelayed(1, (long) delayTime);
        }

        this.videoView.post(this::showSkipButton);
    }

    /**
     * Static, holding the container through a weak reference, so delayed messages do not keep it
     * alive; once the container is collected, messages do nothing.
     */
    static class ContainerHandler extends Handler {
        private final WeakReference<SplashContainer> containerRef;

        public ContainerHandler(SplashContainer container) {
            // Bound to the looper of the thread that first calls getHandler, which is the UI
            // thread here, since showSplash runs from SplashActivity.onCreate.
            super(Looper.myLooper());
            this.containerRef = new WeakReference<>(container);
        }

        @Override
        public void handleMessage(Message msg) {
            SplashContainer container = this.containerRef.get();
            if (container != null) {
                int what = msg.what;
                // Both the fixed delay and the video timeout report 0, which SplashActivity
                // handles by running routeOnLaunch.
                if (what == 1 || what == 2) {
                    container.notifyResult(0);
                }
            }

        }
    }
}
