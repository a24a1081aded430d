package app.video.playback;

/**
 * Playback state of one decoder as reported to the other: its decoded position, the player's
 * position, the duration and whether it ended, reached end of stream or is playing.
 */
public class FrameSample {
    public final long decodedPosition;
    public final long position;
    public final long durationUs;
    public final boolean ended;
    public final boolean eos;
    public final boolean playing;

    public FrameSample(long decodedPosition, long position, long durationUs, boolean ended, boolean eos, boolean playing) {
        this.decodedPosition = decodedPosition;
        this.position = position;
        this.durationUs = durationUs;
        this.ended = ended;
        this.eos = eos;
        this.playing = playing;
    }
}
