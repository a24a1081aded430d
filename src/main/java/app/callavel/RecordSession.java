package app.callavel;

/**
 * A recording run of the live makeup engine.
 */
public class RecordSession {

    /** Told how far the recording has got. */
    public interface RecordProgressListener {
        void onProgress(long total, long remaining);
    }
}
