/*
 * Reports the music stream volume as a ratio. startObserving reads it, sends it to the listener
 * once and subscribes to settings changes; onChange rereads it and calls the listener only when
 * the value differs from lastVolume. The Handler given to the constructor decides which thread
 * onChange runs on, and stopObserving unsubscribes.
 */
package app.volume;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;

/**
 * Watches the system settings and reports changes of the music stream volume.
 */
public final class VolumeObserver extends ContentObserver {

    private final Context context;
    private final AudioManager audioManager;

    private final VolumeRatioCalculator ratioCalculator;
    private final VolumeListener listener;

    /**
     * The last ratio passed to the listener; it is 0 until startObserving sets it.
     */
    private float lastVolume;

    public VolumeObserver(Handler handler, Context context, VolumeRatioCalculator ratioCalculator, VolumeListener listener) {
        super(handler);
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.ratioCalculator = ratioCalculator;
        this.listener = listener;
    }

    private float readVolume() {
        int index = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // The calculator owns the ratio formula; this method only supplies the current index and
        // the stream maximum.
        return ratioCalculator.toVolumeRatio(index, maxVolume);
    }

    private boolean isVolumeChanged(float newVolume) {
        return newVolume != lastVolume;
    }

    private void notifyVolumeChanged() {
        listener.onVolumeChanged(lastVolume);
    }

    public void startObserving() {
        lastVolume = readVolume();
        notifyVolumeChanged();
        // notifyForDescendants true matches every settings URI, so unrelated settings also trigger
        // onChange, and the comparison there drops those.
        context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, this);
    }

    public void stopObserving() {
        context.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        float newVolume = readVolume();
        if (isVolumeChanged(newVolume)) {
            lastVolume = newVolume;
            notifyVolumeChanged();
        }
    }
}
