package trimkit;

import android.media.MediaMetadataRetriever;

import media.MediaItem;
import ui.geometry.Pair2;
import ui.geometry.Ratio;

/**
 * Video size helpers of the trim screen.
 */
public final class ResolutionUtil {

    private ResolutionUtil() {
    }

    /**
     * Reads width, height, rotation and duration from the file when the gallery left them unset
     * (size 0, orientation -1 or duration 0).
     */
    public static void prepareMediaInfo(MediaItem media) {
        if (media.getWidth() > 0 && media.getHeight() > 0 && media.getOrientation() >= 0
                && media.getDuration() > 0) {
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(media.getDataPath());
            media.setWidth(parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
            media.setHeight(parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
            media.setOrientation(parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)));
            if (media.getDuration() <= 0) {
                media.setDuration(parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (media.getOrientation() < 0) {
                media.setOrientation(0);
            }
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The largest size of the given ratio (first = width, second = height) that fits into
     * width x height.
     */
    public static Pair2<Integer> computeSize(int width, int height, Ratio ratio) {
        if (ratio.first <= 0 || ratio.second <= 0) {
            return new Pair2<>(width, height);
        }
        int fitHeight = (int) ((long) width * ratio.second / ratio.first);
        if (fitHeight <= height) {
            return new Pair2<>(width, fitHeight);
        }
        return new Pair2<>((int) ((long) height * ratio.first / ratio.second), height);
    }

    /**
     * The largest size of the given width/height ratio that fits into width x height (the part of the frame an export
     * keeps), as first = width, second = height.
     */
    public static Ratio getScaledSize(int width, int height, float scale) {
        if (scale <= 0 || width <= 0 || height <= 0) {
            return new Ratio(width, height);
        }
        int fitHeight = Math.round(width / scale);
        if (fitHeight <= height) {
            return new Ratio(width, fitHeight);
        }
        return new Ratio(Math.round(height * scale), height);
    }
}
