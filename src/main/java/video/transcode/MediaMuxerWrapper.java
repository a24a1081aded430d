package video.transcode;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import model.ClipInfo;

/**
 * Writes the selected ranges of the clips into one mp4 on a background thread. The samples are
 * copied as they are (no re-encode): the first clip's audio and video tracks, its orientation plus
 * the user's rotation as the orientation hint. The frame ratio and the re-encode flag are kept
 * for the crop step (ClipTranscoder), which is not joined here.
 */
public class MediaMuxerWrapper {

    /** Progress of a run: percent, an error code, and the end (withError true on failure). */
    public interface ProgressListener {
        void onError(int what);

        void onProgress(int progress);

        void onFinished(boolean withError);
    }

    private final List<ClipInfo> clips = new ArrayList<>();
    private float ratio;
    private String outputPath;
    private boolean reencode;
    private ProgressListener progressListener;
    private volatile boolean released;
    private Thread worker;

    public void configure(List<ClipInfo> clipList, float ratio, String outputPath, boolean reencode) {
        clips.clear();
        clips.addAll(clipList);
        this.ratio = ratio;
        this.outputPath = outputPath;
        this.reencode = reencode;
    }

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    public void start() {
        worker = new Thread(this::run, "trimMuxer");
        worker.start();
    }

    /** Stops a running copy; the listener hears nothing more. */
    public void release() {
        released = true;
    }

    private void run() {
        MediaMuxer muxer = null;
        boolean started = false;
        List<MediaExtractor> extractors = new ArrayList<>();
        try {
            if (clips.isEmpty()) {
                throw new IllegalStateException("no clip");
            }
            long total = 0;
            for (ClipInfo clip : clips) {
                total += clip.getEnd() - clip.getStart();
            }
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            ClipInfo first = clips.get(0);
            muxer.setOrientationHint((Math.max(0, first.getOrientation()) + first.getRotation()) % 360);
            // Tracks come from the first clip; later clips are appended onto the same tracks.
            MediaExtractor probe = new MediaExtractor();
            extractors.add(probe);
            probe.setDataSource(first.getPath());
            int videoTrack = -1;
            int audioTrack = -1;
            int maxSize = 1024 * 1024;
            for (int i = 0; i < probe.getTrackCount(); i++) {
                MediaFormat format = probe.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime == null) {
                    continue;
                }
                if (videoTrack < 0 && mime.startsWith("video/")) {
                    videoTrack = muxer.addTrack(format);
                } else if (audioTrack < 0 && mime.startsWith("audio/")) {
                    audioTrack = muxer.addTrack(format);
                } else {
                    continue;
                }
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    maxSize = Math.max(maxSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
            }
            if (videoTrack < 0) {
                throw new IllegalStateException("no video track");
            }
            muxer.start();
            started = true;
            ByteBuffer buffer = ByteBuffer.allocate(maxSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long offsetUs = 0;
            long doneUs = 0;
            int lastProgress = -1;
            for (ClipInfo clip : clips) {
                MediaExtractor extractor = new MediaExtractor();
                extractors.add(extractor);
                extractor.setDataSource(clip.getPath());
                int[] outTracks = new int[extractor.getTrackCount()];
                for (int i = 0; i < outTracks.length; i++) {
                    String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                    outTracks[i] = mime == null ? -1
                            : mime.startsWith("video/") ? videoTrack
                            : mime.startsWith("audio/") ? audioTrack : -1;
                    if (outTracks[i] >= 0) {
                        extractor.selectTrack(i);
                    }
                }
                long startUs = clip.getStart() * 1000L;
                long endUs = clip.getEnd() * 1000L;
                extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                long lastUs = 0;
                while (!released) {
                    int size = extractor.readSampleData(buffer, 0);
                    long timeUs = extractor.getSampleTime();
                    if (size < 0 || timeUs > endUs) {
                        break;
                    }
                    int track = outTracks[extractor.getSampleTrackIndex()];
                    if (track >= 0) {
                        long ptsUs = offsetUs + Math.max(0, timeUs - startUs);
                        info.set(0, size, ptsUs, extractor.getSampleFlags());
                        muxer.writeSampleData(track, buffer, info);
                        lastUs = Math.max(lastUs, ptsUs);
                    }
                    int progress = total > 0
                            ? (int) ((doneUs + Math.max(0, timeUs - startUs)) / 10 / total) : 100;
                    if (progress != lastProgress && progressListener != null) {
                        lastProgress = progress;
                        progressListener.onProgress(Math.min(100, progress));
                    }
                    extractor.advance();
                }
                offsetUs = lastUs + 1;
                doneUs += endUs - startUs;
                if (released) {
                    return;
                }
            }
            muxer.stop();
            started = false;
            if (!released && progressListener != null) {
                progressListener.onFinished(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!released && progressListener != null) {
                progressListener.onError(1);
                progressListener.onFinished(true);
            }
        } finally {
            for (MediaExtractor extractor : extractors) {
                extractor.release();
            }
            if (muxer != null) {
                try {
                    if (started) {
                        muxer.stop();
                    }
                    muxer.release();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
