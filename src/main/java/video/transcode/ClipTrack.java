package video.transcode;

import android.media.MediaExtractor;

/**
 * One clip as the transcoder reads it: its extractor and the range to take, in milliseconds.
 */
class ClipTrack {
    String path;
    MediaExtractor extractor;
    String label;
    int start;
    int duration;
}
