package callback;

import model.DownloadError;

/**
 * Reports of one chunk thread of a download; index is the chunk's 1-based slot.
 */
public interface ChunkCallback {
    void onChunkStart(int index);

    /** position is how far the chunk got, end where it stops. */
    void onChunkProgress(int index, long position, long end);

    /** The chunk stopped before its end (cancelled). */
    void onChunkBlocked(int index, long position, long end);

    void onChunkError(int index, DownloadError error);
}
