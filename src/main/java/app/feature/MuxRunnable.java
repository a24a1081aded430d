/*
 * The constructor captures the output, video and audio paths and the callback. run passes them
 * unchanged, in VideoMuxer.mux's own argument order, so the muxing happens on whichever thread
 * runs this object.
 */
package app.feature;

/** Runs {@link VideoMuxer#mux} with the given paths, for a worker thread. */
class MuxRunnable implements Runnable {
    private final String outputPath;
    private final VideoMuxer.MuxCallback callback;
    private final String videoPath;
    private final String audioPath;

    MuxRunnable(String outputPath, VideoMuxer.MuxCallback callback, String videoPath, String audioPath) {
        this.outputPath = outputPath;
        this.callback = callback;
        this.videoPath = videoPath;
        this.audioPath = audioPath;
    }

    @Override
    public void run() {
        VideoMuxer.mux(outputPath, callback, videoPath, audioPath);
    }
}
