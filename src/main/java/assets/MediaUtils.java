package assets;

import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;

/**
 * Media checks used while listing gallery videos.
 */
public class MediaUtils {

    /**
     * True when the file has at least one video track that a decoder on this device accepts.
     * A file that cannot be opened counts as not decodable.
     */
    public static boolean hasDecodableTrack(String path) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            MediaCodecList codecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/") && codecList.findDecoderForFormat(format) != null) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        } finally {
            extractor.release();
        }
        return false;
    }
}
