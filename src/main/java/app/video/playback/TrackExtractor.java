/*
 * Opens a MediaSource in a MediaExtractor at construction and records the index and format of the
 * first video track and the first audio track, matched by MIME prefix. hasVideo and hasAudio
 * report what was found. release closes the source and the extractor and clears both formats.
 */
package app.video.playback;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;

public class TrackExtractor {
    boolean hasVideo;
    MediaExtractor extractor;
    MediaFormat videoFormat;
    MediaFormat audioFormat;
    /**
     * These stay 0 when no track of that kind exists, so check the matching format before using
     * them.
     */
    int audioTrack;
    int videoTrack;
    MediaSource source;

    public TrackExtractor(Context context, MediaSource source) {
        this.source = source;
        initTracks(context);
    }

    /**
     * If anything throws during the scan, including a track with no MIME string, both formats are
     * cleared, so the source reads as having neither video nor audio.
     */
    private boolean initTracks(Context context) {
        hasVideo = false;
        try {
            extractor = new MediaExtractor();
            source.setDataSource(context, extractor);
            int trackCount = extractor.getTrackCount();
            for (int trackIndex = 0; trackIndex < trackCount; trackIndex++) {
                MediaFormat format = extractor.getTrackFormat(trackIndex);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // A second track of the same kind is skipped because its format field is already
                // set.
                if (mime.startsWith("video/") && videoFormat == null) {
                    videoTrack = trackIndex;
                    videoFormat = format;
                } else if (mime.startsWith("audio/") && audioFormat == null) {
                    audioTrack = trackIndex;
                    audioFormat = format;
                }
            }
            hasVideo = (videoFormat != null);
        } catch (Throwable e) {
            e.printStackTrace();
            videoFormat = null;
            audioFormat = null;
            hasVideo = false;
        }
        return hasVideo;
    }

    public boolean hasAudio() {
        return audioFormat != null;
    }

    /**
     * hasVideo keeps its value after release, while hasAudio turns false.
     */
    public void release() {
        if (source != null) {
            source.close();
        }
        if (extractor != null) {
            extractor.release();
        }
        videoFormat = null;
        audioFormat = null;
    }

    public void selectTrack(int index) {
        extractor.selectTrack(index);
    }
}
