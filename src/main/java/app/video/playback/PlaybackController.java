/*
 * A process-wide holder for one VideoPlayer that sits between the player and the app's sample
 * listener. It relays sample, end and ready events to the current listener. It also remembers the
 * last frame's buffer, size and timestamp so that replay() can push that frame again. createPlayer
 * or obtainPlayer must run before attach or attachNew, because those two call getPlayer() without
 * a null check.
 */
package app.video.playback;

import android.content.Context;

public class PlaybackController implements SampleListener {
    private VideoPlayer player;
    private SampleListener listener;
    long lastTimestamp;
    byte[] lastBuffer;
    int lastWidth, lastHeight;

    private static final class SingletonHolder {
        static final PlaybackController INSTANCE = new PlaybackController();
    }

    public PlaybackController() { }

    public static PlaybackController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void onSample(byte[] sample, int width, int height, long timeUs) {
        // The array reference is kept as is, so replay resends whatever that array holds at the
        // time of the replay.
        lastBuffer = sample;
        lastTimestamp = timeUs;
        lastWidth = width;
        lastHeight = height;
        if (null != listener) {
            listener.onSample(sample, width, height, timeUs);
        }
    }

    @Override
    public void onEnd() {
        if (null != listener) {
            listener.onEnd();
        }
    }

    @Override
    public void onReady(BaseDecoder owner, boolean restarting) {
        if (null != listener) {
            listener.onReady(owner, restarting);
        }
    }

    /**
     * Registers the playback listener on the player and forwards samples to the given listener.
     */
    public void attach(final PlaybackListener playbackListener, SampleListener sampleListener) {
        listener = sampleListener;
        // player hook
        getPlayer().setListeners(playbackListener, this);
    }

    public VideoPlayer getPlayer() {
        return player;
    }

    /**
     * Creates the player lazily, using the application context. With a null context and no player
     * yet, it returns null.
     */
    public VideoPlayer obtainPlayer(Context context) {
        if (null == this.player && null != context) {
            createPlayer(context);
        }
        return this.player;
    }

    public long getTimestamp() {
        return lastTimestamp;
    }

    public void replay() {
        // reload the current frame
        if (null != lastBuffer) {
            onSample(lastBuffer, lastWidth, lastHeight, lastTimestamp);
        }
    }

    /**
     * Like attach, but the player's reattach also sends the start, ready and end events to the new
     * listeners.
     */
    public void attachNew(final PlaybackListener playbackListener, SampleListener sampleListener) {
        listener = sampleListener;
        // player hook
        getPlayer().reattach(playbackListener, this);
    }

    public void createPlayer(Context context) {
        player = new VideoPlayer(context.getApplicationContext());
    }

    /**
     * The player reference is kept, so obtainPlayer will not build a new one. Clearing lastBuffer
     * turns replay into a no-op until the next sample arrives.
     */
    public void release() {
        if (null != player) {
            player.releaseAll();
        }
        lastBuffer = null;
    }
}
