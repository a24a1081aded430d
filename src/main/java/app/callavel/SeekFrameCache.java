/*
 * Decodes the video track of a MediaSource on a worker thread and writes the bytes made from every
 * frameInterval-th decoded frame into a staging folder, keyed in frameFiles by presentation time.
 * start stops any earlier run, then prepareDecoder opens the extractor and codec and picks the
 * interval, and startWorker runs the decode loop. When the loop reaches end of stream, commitCache
 * replaces cacheDir with the staged files and a Handler message calls onCacheFinished. An
 * exception thrown in start or escaping the worker also reports onCacheFinished.
 */
package app.callavel;

import app.assets.ImageUtils;
import callback.ResultCallback;
import app.video.playback.MediaSource;

import android.content.Context;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.HashMap;

public class SeekFrameCache extends SeekCacheBase {

    /**
     * Staging folder shared by all instances and set by the first constructor. Frames are written
     * here and moved into cacheDir only after a complete pass.
     */
    static String tempDir;

    Thread workerThread;
    Runnable workerTask;

    MediaExtractor extractor;
    MediaCodec decoder;
    MediaCodecInfo.CodecCapabilities codecCapabilities;
    MediaFormat trackFormat;
    private MediaCodec.BufferInfo bufferInfo;

    public int width;
    public int height;
    public int rotation;
    public int frameRate;
    public long durationUs;
    public MediaSource source;

    long position;
    long previousSampleTime = -1;
    long seekOffset = 0;
    /**
     * Read by the worker loop on each pass, set by stop and cleared by prepareDecoder.
     */
    boolean stopped;
    boolean running;
    Object lock = new Object();

    public int minFrames = 10;
    public int maxFrames = 15;

    public  boolean enabled = true;
    /**
     * Number of decoded frames between saved ones, set by prepareDecoder: 8 for short clips and at
     * least 1 for long ones.
     */
    private int frameInterval;

    private final java.util.HashMap<Long, String> frameFiles = new HashMap<>();
    /**
     * Number of parts the clip is split into; for short clips it is the estimated frame count
     * divided by 8. It is passed to onFrameCached with each saved frame.
     */
    int quality = 80;
    private boolean initialized = false;
    private boolean prepared = false;
    long estimatedFrameCount;
    CacheHandler handler;
    public ProgressListener progressListener;

    public SeekFrameCache(Context context) {
        super(context);
        // The Handler is created on the constructing thread's Looper, so the commit notice posted
        // from the worker reaches progressListener on that thread.
        handler = new CacheHandler(this);

        if(TextUtils.isEmpty(tempDir)) {
            tempDir = context.getExternalFilesDir(null).getAbsolutePath() + "/seekTemp/";
        }
        createWorkerTask();
    }

    private void commitCache(ResultCallback<Boolean> onCommitted) {
        // Replaces the committed cache: deletes cacheDir, copies the top-level staged files over,
        // then deletes the staging folder. This runs on the worker thread.
        clearCacheDir();
        FileUtils.copyDirectory(tempDir, cacheDir);
        FileUtils.deleteRecursively(new File(tempDir));

        if(onCommitted != null) {
            onCommitted.accept(true);
        }
    }

    private void notifyHasCache() {
        if(progressListener != null) {
            // hasCache reflects frameFiles at the moment this runs, not the files in cacheDir.
            boolean hasCache = frameFiles != null && !frameFiles.isEmpty();
            progressListener.onCacheFinished(hasCache);
        }
    }

    private void releaseDecoder(boolean wait) {
        try {
            Thread worker = workerThread;
            // When the worker calls this on itself, it interrupts its own thread. wait is false
            // there, because joining its own thread would never return.
            if(worker != null && worker.isAlive()) {
                worker.interrupt();
                if(wait) worker.join();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        workerThread = null;

        try {
            // Release happens under lock and the fields are nulled, so a later call from stop,
            // after the worker's own call, finds nothing to release.
            synchronized (lock) {
                if(decoder != null) {
                    decoder.release();
                    decoder = null;
                }
                if(extractor != null) {
                    extractor.release();
                    extractor = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startDecoder() {
        // Clears staging left by an earlier run before decoding, so only this run's frames get
        // committed.
        FileUtils.deleteRecursively(new File(tempDir));

        decoder.configure(trackFormat, null, null, 0);
        decoder.start();
    }

    private int findVideoTrack(MediaExtractor extractor) {
        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/")) {
                return i;
            }
        }

        return -1;
    }

    private void createWorkerTask() {
        workerTask = new Runnable() {
            @Override
            public void run() {
                try {
                    startDecoder();
                    ByteBuffer[] inputBuffers = decoder.getInputBuffers();
                    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                    boolean inputDone = false;
                    boolean outputDone = false;
                    boolean allFinished = false;
                    int frameIndex = 0;
                    int cachedCount = 0;
                    // Any error while decoding ends the loop
                    decodeLoop:
                    while (!outputDone && !allFinished && !stopped && !Thread.currentThread().isInterrupted()) {
                        if (!inputDone) {
                            // A timeout of 0 makes both dequeues poll without blocking, so each
                            // pass alternates between feeding input and draining output.
                            int inputBufferIndex = decoder.dequeueInputBuffer(0);
                            if (inputBufferIndex >= 0) {
                                try {
                                    ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                                    int sampleSize = extractor.readSampleData(inputBuffer, 0);
                                    long presentationTimeUs = 0;

                                    // A negative size means the extractor has no more samples. An
                                    // empty buffer flagged END_OF_STREAM is queued so the decoder
                                    // can flush its last frames.
                                    if (sampleSize < 0) {
                                        inputDone = true;
                                        sampleSize = 0;
                                    } else {
                                        presentationTimeUs = extractor.getSampleTime();
                                    }

                                    decoder.queueInputBuffer(inputBufferIndex, 0, sampleSize, presentationTimeUs, inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);

                                    if (!inputDone) {
                                        extractor.advance();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    break decodeLoop;
                                }
                            }
                        }

                        int outputBufferIndex = decoder.dequeueOutputBuffer(info, 0);
                        // Status codes are negative and skip to the next pass; a non-negative
                        // index is a filled output buffer.
                        switch (outputBufferIndex) {
                            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                                continue;
                            case MediaCodec.INFO_TRY_AGAIN_LATER:
                                continue;
                            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                                continue;
                            default:
                                if (outputBufferIndex >= 0) {
                                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                        outputDone = true;
                                        allFinished = true;
                                    }
                                    if (info.size != 0) {
                                        Image outputImage = null;
                                        try {
                                            // Saves every frameInterval-th frame that has data, so
                                            // an interval of 8 keeps frames 0, 8, 16. A timestamp
                                            // already saved is skipped but still counts toward
                                            // frameIndex.
                                            if (frameIndex % frameInterval == 0 && !frameFiles.containsKey(info.presentationTimeUs)) {
                                                outputImage = decoder.getOutputImage(outputBufferIndex);
                                                byte[] bytes = ImageUtils.imageToBytes(outputImage);
                                                String fileName = info.presentationTimeUs + ".mp4";
                                                String filePath = tempDir + fileName;
                                                FileUtils.writeFileBytes(bytes, tempDir, fileName);
                                                frameFiles.put(info.presentationTimeUs, filePath);
                                                cachedCount ++;

                                                if(progressListener != null) {
                                                    progressListener.onFrameCached(cachedCount, info.presentationTimeUs, quality);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // A failure while saving a frame ends the loop without
                                            // allFinished, so nothing is committed and staging
                                            // stays until the next start or stop deletes it.
                                            break decodeLoop;
                                        }
                                        finally {
                                            if (outputImage != null) {
                                                outputImage.close();
                                            }
                                        }
                                        frameIndex++;
                                        if(outputDone) allFinished = true;
                                    }
                                    decoder.releaseOutputBuffer(outputBufferIndex, false);
                                    continue;
                                }
                        }

                    }
                    // Only a pass that reached end of stream commits; a stop, an interrupt or an
                    // error leaves cacheDir untouched.
                    if(allFinished) {
                        commitCache(new ResultCallback<Boolean>() {
                            @Override
                            public void accept(Boolean result) {
                                // The callback runs on the worker, so the notice is posted to the
                                // Handler instead of calling the listener here.
                                handler.sendEmptyMessage(STATUS_COMMITED);
                            }
                        });
                    }
                    releaseDecoder(false);
                } catch (Exception e) {
                    // Exceptions outside the per-buffer catches, such as one from startDecoder,
                    // report onCacheFinished directly from the worker thread.
                    notifyHasCache();
                    e.printStackTrace();
                    releaseDecoder(false);
                }
            }
        };
    }

    private void prepareDecoder() throws IOException {
       clearFrameFiles();
        position = 0;
        prepared = true;
        stopped = false;
        running = false;

        extractor = new MediaExtractor();
        previousSampleTime = -1;
        seekOffset = 0;
        source.setDataSource(context, extractor);

        int trackIndex = findVideoTrack(extractor);
        if(trackIndex < 0) {
            // Thrown as a RuntimeException so that start's catch reports onCacheFinished and
            // releases the extractor through stop.
            throw new RuntimeException("No video track found in " + source.path);
        }
        trackFormat = extractor.getTrackFormat(trackIndex);
        String mime = trackFormat.getString(MediaFormat.KEY_MIME);
        extractor.selectTrack(trackIndex);
        decoder = MediaCodec.createDecoderByType(mime);
        codecCapabilities = decoder.getCodecInfo().getCapabilitiesForType(mime);
        ImageUtils.requestFlexibleYuv(trackFormat, codecCapabilities, mime);
        width = trackFormat.getInteger(MediaFormat.KEY_WIDTH);
        height = trackFormat.getInteger(MediaFormat.KEY_HEIGHT);
        durationUs = trackFormat.getLong(MediaFormat.KEY_DURATION);

        if (trackFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) {
            frameRate = trackFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
        } else {
            frameRate = 30;
        }
        // Whole seconds times frame rate; the division drops the fraction, so 10.9 s at 30 fps
        // gives 10 * 30 = 300.
        estimatedFrameCount = durationUs / 1000000L * frameRate;

        if (trackFormat.containsKey(MediaFormat.KEY_ROTATION))
            rotation = trackFormat.getInteger(MediaFormat.KEY_ROTATION);
        else
            rotation = 0;

        // Clips up to 22 s keep every 8th frame: 20 s at 30 fps gives 600 frames and quality 600 /
        // 8 = 75.
        if (durationUs <= 22 * 1000000) {
            quality = (int) (estimatedFrameCount / 8);
            frameInterval = 8;
        }
        else {
            // Longer clips are divided into quality 80 parts: 60 s at 30 fps gives 1800 / 80 = 22,
            // whatever an earlier short clip set on this instance.
            quality = 80;
            frameInterval =  (int) (durationUs * frameRate / 1e6f) / quality;
            // A long clip with fewer frames than quality gives 0 from the integer division, so the
            // interval is raised to 1 and every frame is saved.
            if(frameInterval < 1) frameInterval = 1;
        }

        bufferInfo = new MediaCodec.BufferInfo();
    }

    private void startWorker() {
        try {
            // An older worker still alive is interrupted and joined, so its loop has ended before
            // a new thread uses the decoder.
            if(workerThread != null && workerThread.isAlive()) {
                workerThread.interrupt();
                workerThread.join();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        workerThread = new Thread(workerTask);
        workerThread.start();
    }

    protected void clearFrameFiles() {
        frameFiles.clear();
    }

    /**
     * A run still decoding is stopped first, so that its worker ends before the new decoder and
     * extractor are set. On failure, onCacheFinished is reported first, then everything is
     * released through stop.
     */
    public void start(MediaSource source) {
        stop();
        try {
            this.source = source;
            prepareDecoder();
            startWorker();
        } catch (Exception e) {
            e.printStackTrace();
            notifyHasCache();
            stop();
        }
    }

    /**
     * Sets stopped so the loop exits on its next pass, and waits for the worker before releasing
     * the decoder. It deletes staging while leaving cacheDir as it is.
     */
    public synchronized  void stop() {
        stopped = true;
        running = false;
        releaseDecoder(true);
        clearFrameFiles();
        FileUtils.deleteRecursively(new File(tempDir));
    }


    final static int STATUS_COMMITED = 6;

    /**
     * Static, with a WeakReference, so queued messages do not keep the SeekFrameCache reachable;
     * once the cache is collected, a message does nothing.
     */
    private static class CacheHandler extends Handler {
        private final WeakReference<SeekFrameCache> ref ;

        CacheHandler(SeekFrameCache cache) {
            ref = new WeakReference<>(cache);
        }

        @Override
        public void handleMessage(Message msg) {
            SeekFrameCache cache = ref.get();
            if(cache == null) {
                return;
            }

            switch (msg.what) {
                case STATUS_COMMITED:
                    cache.notifyHasCache();
            }
        }
    }

    /**
     * onFrameCached runs on the worker for each saved frame, with the running count, timestamp and
     * quality. onCacheFinished runs on the Handler's thread after a commit, and on the worker or
     * the caller's thread after a failure.
     */
    public interface ProgressListener {
        void onCacheFinished(boolean hasCache);
        void onFrameCached(int cachedCount, long pts, int quality);

    }
}
