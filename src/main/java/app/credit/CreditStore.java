package app.credit;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.text.format.DateUtils;

import androidx.lifecycle.MutableLiveData;

import com.jalsario.video.feature.ai.bean.CreditResult;
import com.jalsario.video.feature.ai.bean.VideoMetadata;

import java.io.File;
import java.util.List;

/**
 * The AI-enhance credits last fetched from the service (kept for this process), the voucher an order
 * uses, and the video facts the price and the order are based on.
 */
public final class CreditStore {

    /** Every saved credit result is posted here; screens redraw their credit count from it. */
    public static final MutableLiveData<CreditResult> creditLiveData = new MutableLiveData<>();

    private static volatile CreditResult cachedCredit;

    private CreditStore() {
    }

    public static void saveCredit(CreditResult credit) {
        cachedCredit = credit;
        creditLiveData.postValue(credit);
    }

    public static CreditResult getCachedCredit() {
        return cachedCredit;
    }

    public static CreditResult getCurrent() {
        return cachedCredit;
    }

    /** The first unused voucher of the cached credits, or null when none is left. */
    public static String getUploadToken() {
        CreditResult credit = cachedCredit;
        if (credit == null) return null;
        List<String> unused = credit.getUnused();
        return unused == null || unused.isEmpty() ? null : unused.get(0);
    }

    /** Height, width, frame rate, duration (ms), size (bytes) and extension of the video at path. */
    public static VideoMetadata getVideoMetadata(String path) {
        int width = 0, height = 0, fps = 0;
        long duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            width = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            duration = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if ("90".equals(rotation) || "270".equals(rotation)) {
                int w = width;
                width = height;
                height = w;
            }
        } catch (Exception ignored) {
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/") && format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                    fps = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                    break;
                }
            }
        } catch (Exception ignored) {
        } finally {
            extractor.release();
        }
        File file = new File(path);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String extension = dot >= 0 ? name.substring(dot + 1) : "";
        return new VideoMetadata(height, width, fps, duration, file.length(), extension);
    }

    /** The estimated finish time of an order as a local time of day. */
    public static String formatFinishTime(Context context, long finishTime) {
        return DateUtils.formatDateTime(context, finishTime, DateUtils.FORMAT_SHOW_TIME);
    }

    private static int parseInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
