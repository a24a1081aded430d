package app.video.playback;

/**
 * The clock a video decoder paces against: the other track's position in microseconds, whether
 * that track reached its end (ready: it finished, so the video starts over with it) and whether
 * there is no clock to follow (eos).
 */
public class PlaybackClock {
    public final long timeUs;
    public final boolean ready;
    public final boolean eos;

    public PlaybackClock(long timeUs, boolean ready, boolean eos) {
        this.timeUs = timeUs;
        this.ready = ready;
        this.eos = eos;
    }

    public static PlaybackClock of(FrameSample sample) {
        if (sample == null) {
            return new PlaybackClock(-1, false, true);
        }
        return new PlaybackClock(sample.decodedPosition, sample.ended, sample.eos || sample.decodedPosition < 0 && sample.ended);
    }
}
