/*
 * Receives decoded video frames with their size, end-of-stream and decoder-ready events.
 */
package app.video.playback;

public interface SampleListener {
    void onSample(byte[] sampleData, int w, int h, long timeUs);

    void onEnd();

    void onReady(BaseDecoder owner, boolean restarting);
}
