package session;

import app.makeup.CallaVelProcessor;
import app.makeup4.EffectManager;

/**
 * What the share screen records: the editor's makeup engine (its makeup and beauty parameters), and
 * whether the export keeps the video's audio and at what volume.
 */
public class NRecord {
    private static final NRecord instance = new NRecord();

    private boolean audioEnabled = true;
    private float volume = 1f;

    private NRecord() {
    }

    public static NRecord getInstance() {
        return instance;
    }

    /** The engine of the editor session, or null when no editor has run. */
    public CallaVelProcessor getMakeupEngine() {
        return EffectManager.getInstance().engine;
    }

    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    public void setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
    }

    /** The audio's volume, 0 to 1; 0 while the audio is off. */
    public float getVolume() {
        return audioEnabled ? volume : 0f;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }
}
