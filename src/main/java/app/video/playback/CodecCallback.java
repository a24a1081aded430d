package app.video.playback;

/**
 * decoder event callback
 */
public interface CodecCallback {
    /**
     * owner is the decoder raising the event; VideoPlayer checks its media type.
     */
    void onStart(BaseDecoder owner);

    void onSample(BaseDecoder owner, byte[] sample, long timeUs);

    void onEnd(BaseDecoder owner);

    /**
     * A decoder began a run of decoding; nothing to do unless the callback needs it.
     */
    default void onPlaybackStart(BaseDecoder owner) {
    }

    /**
     * @param type 1:video, 2:audio
     * @return FrameSample
     */
    FrameSample getStats(int type);

    void onEvent(BaseDecoder owner, int eventType);

    void onError(BaseDecoder owner, String msg);
}
