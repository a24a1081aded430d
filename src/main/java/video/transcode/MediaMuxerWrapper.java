/*
 * Joins the chosen ranges of several clips into one mp4, either by copying samples or by
 * re-encoding the video. configure and setProgressListener come before start. Without re-encoding,
 * start runs run on a new thread, which copies every range through copySamples. With re-encoding,
 * start prepares the muxer and audio format on the caller's thread and hands off to a
 * ClipTranscoder, which calls addTrack, writeSampleData and finishVideo back and reports errors
 * through transcodeFailure. The volatile released flag stops the copy loop and mutes the listener.
 */
package video.transcode;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import model.ClipInfo;

/**
 * Writes the selected ranges of the clips into one mp4 on a background thread, onto the first
 * clip's audio and video tracks. Without re-encoding the samples are copied as they are, with the
 * clip's orientation plus the user's rotation as the orientation hint. With re-encoding a
 * ClipTranscoder draws the video at the frame ratio (turned by the user's rotation) and writes it
 * through addTrack/writeSampleData/finishVideo; the audio is copied after it.
 */
public class MediaMuxerWrapper {

    /** Progress of a run: percent, an error code, and the end (withError true on failure). */
    public interface ProgressListener {
        void onError(int what);

        void onProgress(int progress);

        void onFinished(boolean withError);
    }

    /**
     * Filled at configure time, so later changes to the caller's list do not reach a run.
     */
    private final List<ClipInfo> clips = new ArrayList<>();
    private float ratio;
    private String outputPath;
    private boolean reencode;
    private ProgressListener progressListener;
    /**
     * Volatile because release sets it on the caller's thread while the worker reads it at each
     * sample.
     */
    private volatile boolean released;
    private Thread worker;
    private ClipTranscoder transcoder;
    private MediaMuxer transcodeMuxer;
    private MediaFormat audioFormat;
    /**
     * Stays -1 until addTrack adds the tracks; writes and the audio copy check it.
     */
    private int transcodeVideoTrack = -1;
    private int transcodeAudioTrack = -1;
    private boolean transcodeFailed;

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
        if (reencode) {
            startTranscode();
            return;
        }
        worker = new Thread(this::run, "trimMuxer");
        worker.start();
    }

    /** Stops a running copy or transcode; the listener hears nothing more. */
    public void release() {
        // Does not join the worker; the copy loop stops at its next sample.
        released = true;
        if (transcoder != null) {
            transcoder.cancel();
        }
    }

    private void startTranscode() {
        try {
            if (clips.isEmpty()) {
                throw new IllegalStateException("no clip");
            }
            ClipInfo first = clips.get(0);
            transcodeMuxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Uses only the clip's own orientation, because in this path the transcoder draws the
            // user's rotation into the frames; a negative orientation counts as 0.
            transcodeMuxer.setOrientationHint(Math.max(0, first.getOrientation()) % 360);
            MediaExtractor probe = new MediaExtractor();
            try {
                probe.setDataSource(first.getPath());
                // The first audio track of the first clip becomes the output's audio format; if
                // there is none, the file gets no audio.
                for (int i = 0; i < probe.getTrackCount() && audioFormat == null; i++) {
                    String mime = probe.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                    if (mime != null && mime.startsWith("audio/")) {
                        audioFormat = probe.getTrackFormat(i);
                    }
                }
            } finally {
                probe.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Setup failures take the same path as transcoder errors, so the listener gets
            // onError(1) and then onFinished(true).
            transcodeFailure.onError(1);
            return;
        }
        transcoder = new ClipTranscoder(clips, ratio, this, transcodeFailure);
        transcoder.start();
    }

    /** The transcoder's progress; its first error ends the run. */
    private final ProgressListener transcodeFailure = new ProgressListener() {
        @Override
        public void onError(int what) {
            // Acts only on the first error and drops any later ones.
            if (transcodeFailed) {
                return;
            }
            transcodeFailed = true;
            // Released without stop, since the muxer may never have started.
            closeTranscodeMuxer(false);
            if (!released && progressListener != null) {
                progressListener.onError(what);
                progressListener.onFinished(true);
            }
        }

        @Override
        public void onProgress(int progress) {
            if (!released && progressListener != null) {
                progressListener.onProgress(Math.min(100, progress));
            }
        }

        // Ignored, because finishVideo reports the end of a transcode.
        @Override
        public void onFinished(boolean withError) {
        }
    };

    /**
     * The transcoder's encoded video format (track type 2). The muxer starts here, with the audio
     * track beside it.
     */
    void addTrack(int trackType, MediaFormat format) {
        // Every track must be added before MediaMuxer.start, so the audio track found by
        // startTranscode joins here beside the video.
        if (trackType != 2 || transcodeFailed) {
            return;
        }
        transcodeVideoTrack = transcodeMuxer.addTrack(format);
        if (audioFormat != null) {
            transcodeAudioTrack = transcodeMuxer.addTrack(audioFormat);
        }
        transcodeMuxer.start();
    }

    void writeSampleData(int trackType, ByteBuffer buffer, MediaCodec.BufferInfo info) {
        // Samples that come before addTrack, or after a failure, are dropped.
        if (trackType == 2 && transcodeVideoTrack >= 0 && !transcodeFailed) {
            transcodeMuxer.writeSampleData(transcodeVideoTrack, buffer, info);
        }
    }

    /** The transcoder has written its last frame: the audio of the ranges follows, then the file is closed. */
    void finishVideo() {
        // After a failure or a release, the file is closed without stop and no end is reported.
        if (transcodeFailed || released) {
            closeTranscodeMuxer(false);
            return;
        }
        List<MediaExtractor> extractors = new ArrayList<>();
        try {
            if (transcodeVideoTrack < 0) {
                throw new IllegalStateException("no video was encoded");
            }
            // The audio read buffer is 1 MiB, or the audio's max input size when that is larger: a
            // value of 2097152 gives 2 MiB.
            int maxSize = audioFormat != null && audioFormat.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                    ? Math.max(1024 * 1024, audioFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE)) : 1024 * 1024;
            if (transcodeAudioTrack >= 0) {
                // With video track -1 only audio is copied, and copySamples reports no progress
                // when no video track is given.
                copySamples(transcodeMuxer, -1, transcodeAudioTrack, maxSize, extractors);
            }
            closeTranscodeMuxer(true);
            if (!released && progressListener != null) {
                progressListener.onFinished(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If stop had already failed, closeTranscodeMuxer nulled the muxer in its finally, so
            // the close inside onError returns at once.
            transcodeFailure.onError(1);
        } finally {
            for (MediaExtractor extractor : extractors) {
                extractor.release();
            }
        }
    }

    /**
     * Nulling in finally makes later calls return at once, even when stop throws.
     */
    private void closeTranscodeMuxer(boolean stop) {
        if (transcodeMuxer == null) {
            return;
        }
        try {
            if (stop) {
                transcodeMuxer.stop();
            }
        } finally {
            transcodeMuxer.release();
            transcodeMuxer = null;
        }
    }

    private void run() {
        MediaMuxer muxer = null;
        boolean started = false;
        List<MediaExtractor> extractors = new ArrayList<>();
        try {
            if (clips.isEmpty()) {
                throw new IllegalStateException("no clip");
            }
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            ClipInfo first = clips.get(0);
            // An orientation of 90 with a user rotation of 270 gives a hint of 0; an unknown
            // negative orientation counts as 0.
            muxer.setOrientationHint((Math.max(0, first.getOrientation()) + first.getRotation()) % 360);
            // Tracks come from the first clip; later clips are appended onto the same tracks.
            MediaExtractor probe = new MediaExtractor();
            extractors.add(probe);
            probe.setDataSource(first.getPath());
            int videoTrack = -1;
            int audioTrack = -1;
            // The read buffer grows to the largest max input size among the added tracks.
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
                    // Extra video or audio tracks, and tracks of other kinds, are not added.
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
            // False means release stopped the copy; the finally still stops the started muxer, and
            // nothing is reported.
            if (!copySamples(muxer, videoTrack, audioTrack, maxSize, extractors)) {
                return;
            }
            muxer.stop();
            // Cleared so the finally does not stop the muxer a second time.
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
            // Extractors and the muxer are released on every way out, and errors while closing are
            // swallowed.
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

    /**
     * Copies the samples of every clip's range onto the given muxer tracks (-1 leaves that kind out),
     * one clip after the other. False when a release stopped it.
     */
    private boolean copySamples(MediaMuxer muxer, int videoTrack, int audioTrack, int maxSize,
                                List<MediaExtractor> extractors) throws IOException {
        // The sum of the range lengths in ms, the base of the progress percent.
        long total = 0;
        for (ClipInfo clip : clips) {
            total += clip.getEnd() - clip.getStart();
        }
        ByteBuffer buffer = ByteBuffer.allocate(maxSize);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        long offsetUs = 0;
        long doneUs = 0;
        int lastProgress = -1;
        for (ClipInfo clip : clips) {
            MediaExtractor extractor = new MediaExtractor();
            extractors.add(extractor);
            extractor.setDataSource(clip.getPath());
            // Maps each source track to an output track, with -1 for kinds the muxer lacks; only
            // mapped tracks are read.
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
            // Seeks to the sync sample at or before the start, so the video begins with a key
            // frame.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            long lastUs = 0;
            while (!released) {
                int size = extractor.readSampleData(buffer, 0);
                long timeUs = extractor.getSampleTime();
                // Stops at the end of the source or at the first sample past the end of the range.
                if (size < 0 || timeUs > endUs) {
                    break;
                }
                int track = outTracks[extractor.getSampleTrackIndex()];
                // Audio before the start is skipped, while video before it is kept so the key
                // frame can decode, with its time clamped to the clip's offset.
                if (track >= 0 && (track != audioTrack || timeUs >= startUs)) {
                    // Times restart at the range start and follow on from the previous clip:
                    // offsetUs 2000001 and a sample 500000 us past the start give 2500001.
                    long ptsUs = offsetUs + Math.max(0, timeUs - startUs);
                    info.set(0, size, ptsUs, extractor.getSampleFlags());
                    muxer.writeSampleData(track, buffer, info);
                    lastUs = Math.max(lastUs, ptsUs);
                }
                // Microseconds divided by ten times milliseconds gives a percent: with 4000 ms in
                // total, nothing done yet and 2000000 us into this range, 2000000 / 10 / 4000 =
                // 50.
                int progress = total > 0
                        ? (int) ((doneUs + Math.max(0, timeUs - startUs)) / 10 / total) : 100;
                if (videoTrack >= 0 && progress != lastProgress && progressListener != null) {
                    lastProgress = progress;
                    progressListener.onProgress(Math.min(100, progress));
                }
                extractor.advance();
            }
            // One microsecond past the last written time, so the next clip's first sample comes
            // strictly after it.
            offsetUs = lastUs + 1;
            // Counts the whole range as done, even when the loop ended early at the end of the
            // source.
            doneUs += endUs - startUs;
            if (released) {
                return false;
            }
        }
        return true;
    }
}
