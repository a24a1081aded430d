/*
 * Plays one processed video from the URL in the intent's AIVideoItem, with save, delete, report
 * and close actions. ExoPlayer reads through a 50 MB LRU disk cache, and a weak-referenced Handler
 * moves the seek bar every 30 ms while the video plays. The pause button's visibility doubles as
 * the "user paused" state, which is read by onResume, by the seek bar, by STATE_READY handling and
 * by the progress loop. A showing loading dialog also stops the loop, and STATE_READY restarts it.
 * The player and cache are released in onDestroy.
 */
package com.jalsario.video.feature.ai.visual;

import app.ai.network.ApiCallsKt;
import app.ai.network.HttpRequestsKt;
import app.ai.network.PermissionHelperKt;
import com.SelneTix.tools.Logger;
import app.analytics.TrackingManager;
import app.config.PathConfig;
import app.insets.BaseActivity;

import display.DisplayOptions;
import imageloader.ImageLoader;
import loading.LoadingDialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.jalsario.video.R;
import com.jalsario.video.feature.ai.bean.AIVideoItem;

import java.io.File;
import java.lang.ref.WeakReference;

import kotlin.Unit;

/**
 * Playback screen for one AI-enhanced video, with save, pause, seek, delete, and report actions.
 */
@Route(path = "/feature/app/aienhanceplaying")
public class ElmeToPlayingActivity extends BaseActivity {

    private static final String TAG = "ElmeToPlayingActivity";

    /**
     * Being static and holding only a WeakReference, queued messages do not keep the activity
     * alive; the no-argument constructor binds it to the creating thread's looper, which is the
     * main thread here.
     */
    static class PlaybackProgressHandler extends Handler {
        private static final int MSG_UPDATE_PROGRESS = 1;
        private static final int DEFAULT_CHECK_DELAY_MS = 30;
        private final WeakReference<ElmeToPlayingActivity> activity;

        public PlaybackProgressHandler(ElmeToPlayingActivity activity) {
            super();
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            ElmeToPlayingActivity playingActivity = activity.get();
            // Returning without reposting ends the loop once the activity is gone or finishing.
            if (playingActivity == null || playingActivity.isFinishing()) {
                return;
            }
            if (msg.what == MSG_UPDATE_PROGRESS) {
                // While the dialog is shown (buffering), the loop stops; the STATE_READY branch of
                // the player listener restarts it.
                if (playingActivity.loadingDialog.isShowing()) {
                    removeMessages(MSG_UPDATE_PROGRESS);
                } else {
                    long currentPosition = playingActivity.player.getCurrentPosition();
                    // Before the duration is known, getDuration returns the negative C.TIME_UNSET,
                    // so this check fails and the loop stops without reposting.
                    if (currentPosition >= 0 && currentPosition <= playingActivity.player.getDuration()) {
                        // The next tick is queued before the UI update, so about 33 updates run
                        // per second.
                        sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, DEFAULT_CHECK_DELAY_MS);

                        // Progress is in milliseconds to match setMax(duration); false disables
                        // the animation so the thumb does not lag.
                        playingActivity.seekBar.setProgress((int) currentPosition, false);
                    }
                }
            }
        }
    }

    private ExoPlayer player;
    private AIVideoItem videoItem;
    private ImageView coverView;
    private ImageView pauseButton;
    private SeekBar seekBar;
    /**
     * Defaults to 0 when the intent has no order id; it is passed to the report and delete calls.
     */
    private int orderId;
    private String videoTitle;
    private LoadingDialog loadingDialog;
    private PlaybackProgressHandler progressHandler;
    /**
     * Kept so onDestroy can release it; ExoPlayer allows only one SimpleCache per folder at a
     * time.
     */
    private Cache videoCache;

    private final DisplayOptions coverOptions = new DisplayOptions.DisplayOptionsBuilder()
            .placeholder(R.drawable.bg_default)
            .error(R.drawable.bg_default)
            .centerCrop()
            .fade()
            .cache()
            .build();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_enhance_play);
        initArguments();
        initViews();
        TrackingManager.getInstance().track(getString(R.string.ai_enhance_slug), getString(R.string.Open_slug),
                getString(R.string.ai_enhance_history_finish__playing_slug));
    }

    protected void initArguments() {
        // The item arrives under the "extra_file_name" key; initPlayer and initViews dereference
        // it, so it must be present.
        videoItem = (AIVideoItem) getIntent().getSerializableExtra("extra_file_name");
        orderId = getIntent().getIntExtra("extra_order_id", 0);
        videoTitle = getIntent().getStringExtra("extra_video_title");

        // Created here because initPlayer, run from initViews, already uses both the dialog and
        // the handler.
        loadingDialog = new LoadingDialog(activity);
        progressHandler = new PlaybackProgressHandler(this);
    }

    protected void initViews() {
        // Its callbacks use coverView and seekBar, which are assigned just after; player events
        // are delivered later through the main looper, so they are set in time.
        initPlayer();
        initSeekBar();
        coverView = findViewById(R.id.cover_view);
        ImageLoader.getInstance().loadUrl(this, videoItem.getCover(), coverView, coverOptions);

        findViewById(R.id.save_video).setOnClickListener(this);
        findViewById(R.id.close_view).setOnClickListener(this);
        findViewById(R.id.report_view).setOnClickListener(this);
        findViewById(R.id.share_view).setOnClickListener(this);

        pauseButton = findViewById(R.id.pause_view);
        pauseButton.setOnClickListener(this);
        // The layout's default title is kept when the extra is empty or missing.
        if (!TextUtils.isEmpty(videoTitle)) ((TextView)findViewById(R.id.title_view)).setText(videoTitle);
    }

    /** Load the processed video with caching and show a spinner until playback is ready. */
    private void initPlayer() {
        player = new ExoPlayer.Builder(activity).build();
        player.setPlayWhenReady(true);
        File cacheFile = new File(PathConfig.downloadDir, "exo_cache");
        // The evictor removes the least recently used content once the cache passes 50 * 1024 *
        // 1024 = 52,428,800 bytes.
        videoCache = new SimpleCache(cacheFile, new LeastRecentlyUsedCacheEvictor(50 * 1024 * 1024));
        DefaultDataSource.Factory defaultDataSourceFactory = new DefaultDataSource.Factory(activity);

        // FLAG_IGNORE_CACHE_ON_ERROR makes reads go straight to the network source if the cache
        // fails, instead of failing playback.
        CacheDataSource.Factory cacheDataSourceFactory = new CacheDataSource.Factory()
                    .setCache(videoCache)
                    .setUpstreamDataSourceFactory(defaultDataSourceFactory)
                    .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(videoItem.getVideo()));
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(cacheDataSourceFactory).createMediaSource(mediaItem);
        player.setMediaSource(mediaSource);
        PlayerView playerView = findViewById(R.id.playerView);
        playerView.setPlayer(player);
        // Tapping the video toggles play and pause through onClick.
        playerView.setOnClickListener(this);
        player.addAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onRenderedFirstFrame(@NonNull EventTime eventTime, @NonNull Object output, long renderTimeMs) {
                coverView.setVisibility(View.GONE);
                // Until the first frame renders, the seek bar keeps its default maximum.
                seekBar.setMax((int) player.getDuration());
            }
        });
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                if (playbackState == Player.STATE_BUFFERING) {
                    // Showing the dialog also stops the progress loop on its next tick.
                    loadingDialog.show();
                } else if (playbackState == Player.STATE_READY) {
                    loadingDialog.dismiss();
                    // A visible pause button means the user paused, so the loop is not restarted;
                    // the old messages are removed first so that only one chain runs.
                    if (!pauseButton.isShown()) {
                        progressHandler.removeMessages(PlaybackProgressHandler.MSG_UPDATE_PROGRESS);
                        progressHandler.sendEmptyMessageDelayed(PlaybackProgressHandler.MSG_UPDATE_PROGRESS,PlaybackProgressHandler.DEFAULT_CHECK_DELAY_MS);
                    }
                } else if (playbackState == Player.STATE_ENDED) {
                    // At the end the video rewinds, shows as paused and resets the bar with an
                    // animation, so the next tap plays from the start.
                    player.seekTo(0);
                    pausePlayback();
                    seekBar.setProgress(0, true);
                }
            }
        });
        player.prepare();
        // The spinner is shown at once, before the first state change, and is dismissed in
        // STATE_READY.
        loadingDialog.show();
    }

    private void initSeekBar() {
        seekBar = findViewById(R.id.play_seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic updates from the handler pass fromUser as false, so they do not
                // trigger seeks back into the player.
                if (!fromUser) return;
                player.seekTo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pausing and stopping the loop keeps the handler from moving the thumb under the
                // user's finger.
                player.pause();
                progressHandler.removeMessages(PlaybackProgressHandler.MSG_UPDATE_PROGRESS);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // After a drag, playback resumes only if the user had not paused before.
                if (!pauseButton.isShown()){
                    resumePlayback();
                }
            }
        });
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        super.onClick(view);
        int viewId = view.getId();
        if (viewId == R.id.save_video) {
            requestSavePermission();
        }
        else if (viewId == R.id.playerView) {
            if (player.isPlaying()){
                pausePlayback();
            } else {
                resumePlayback();
            }
        }
        else if (viewId == R.id.pause_view) {
            resumePlayback();
        }
        else if (viewId == R.id.share_view) {
            // The share_view button opens the delete confirmation.
            showDeleteDialog();
        }
        else if (viewId == R.id.close_view) {
            finish();
        }
        else if (viewId == R.id.report_view) {
            // The video is paused before the report dialog opens; the video URL and order id
            // identify the content.
            pausePlayback();
            ApiCallsKt.showContentReportDialog(this, videoItem.getVideo(), null, null, orderId);
        }
    }

    /** Request storage permission, then save the video. */
    private void requestSavePermission() {
        // saveVideo runs only as the callback of this storage permission request.
        PermissionHelperKt.requestStoragePermission(this, getSupportFragmentManager(), this::saveVideo);
    }

    /**
     * It returns kotlin.Unit so that the method reference fits the Kotlin callback type.
     */
    private Unit saveVideo() {
        pausePlayback();
        HttpRequestsKt.downloadWithProgressDialog(this, videoItem.getVideo());
        return null;
    }

    private void showDeleteDialog() {
        pausePlayback();
        new AlertDialog.Builder(activity).setMessage(R.string.ai_enhance_cancel_tips)
                .setPositiveButton(R.string.confirm, this::onDeleteConfirmed).setNegativeButton(R.string.cancel, null).show();
    }

    private void onDeleteConfirmed(DialogInterface dialogInterface, int which) {
        deleteOrder();
    }

    private void deleteOrder() {
        loadingDialog.show();
        // The int order id is widened to long and sent as a one-element array.
        ApiCallsKt.deleteOrders(this, new Long[]{(long) orderId}, this::onOrderDeleted);
    }

    private void onOrderDeleted(Boolean success) {
        loadingDialog.dismiss();
        // RESULT_OK is sent and the screen closes whatever the success value is.
        setResult(RESULT_OK);
        finish();
    }

    private void pausePlayback() {
        player.pause();
        // The visible pause button is the paused state that other methods read.
        pauseButton.setVisibility(View.VISIBLE);
        progressHandler.removeMessages(PlaybackProgressHandler.MSG_UPDATE_PROGRESS);
    }

    private void resumePlayback() {
        player.play();
        pauseButton.setVisibility(View.GONE);
        // Sends a tick immediately without removing any pending one first.
        progressHandler.sendEmptyMessage(PlaybackProgressHandler.MSG_UPDATE_PROGRESS);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The pause button is not shown here, so onResume restarts playback on its own.
        player.pause();
        progressHandler.removeMessages(PlaybackProgressHandler.MSG_UPDATE_PROGRESS);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!pauseButton.isShown()){
            resumePlayback();
        }
    }

    @Override
    protected void onDestroy() {
        if(player != null){
            player.stop();
            player.release();
        }
        if (videoCache != null) {
            try {
                // Releasing frees the cache folder so that a new SimpleCache can open it later; a
                // failure is only logged.
                videoCache.release();
            } catch (Exception e) {
                Logger.logError(TAG, "onDestroy error=" + e.getMessage());
            }
        }
        super.onDestroy();
    }
}
