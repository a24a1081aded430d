/*
 * Joins trimmed segments of several clips into one AVC video track on a background thread, and
 * writes that track to a shared muxer. run first opens one extractor per clip and builds the
 * encoder format from the first clip's video track. encodeVideo then sets up the encoder, its
 * input surface, a renderer and one decoder per clip. decodeAndEncode decodes each clip from its
 * start for its duration, draws the frames into the encoder with a running timestamp, and writes
 * the encoded buffers to the muxer as track 2, reporting progress against the summed clip
 * durations. cancel sets a volatile flag that the loop checks, and run always releases the
 * extractors when it ends.
 */
package video.transcode;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.SelneTix.tools.Logger;

import model.ClipInfo;
import trimkit.ResolutionUtil;
import ui.geometry.Ratio;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class ClipTranscoder extends Thread {

    /**
     * Clip order is output order; the same index is used into extractors, tracks, decoders and
     * formats.
     */
    private final List<ClipInfo> clips;
    /**
     * Passed to ResolutionUtil.getScaledSize for every clip when the output size is picked.
     */
    private final float scale;
    private final MediaMuxerWrapper.ProgressListener progressListener;
    /**
     * Sum of end minus start over all clips, in the clips' own unit; the code multiplies it by
     * 1000 to compare it with microsecond timestamps.
     */
    private final long totalDuration;
    /**
     * Volatile so that a write from cancel on another thread is seen by the encode loop on this
     * thread.
     */
    private volatile boolean cancelled = false;
    private final MediaMuxerWrapper muxer;

    /**
     * Built by prepareTracks and still null if the first clip has no video track.
     */
    private MediaFormat outputFormat;
    private List<MediaExtractor> extractors;
    private List<ClipTrack> tracks;
    /**
     * Set to the first clip only once prepareTracks finds a video track in it; the renderer is
     * built from it.
     */
    private ClipInfo referenceClip;

    public ClipTranscoder(List<ClipInfo> clips, float scale, MediaMuxerWrapper muxer, MediaMuxerWrapper.ProgressListener progressListener) {
        this.muxer = muxer;
        this.clips = clips;
        this.scale = scale;
        this.progressListener = progressListener;

        // For example, clips spanning 0–4000 and 1000–3000 give a total of 4000 + 2000 = 6000.
        long total = 0;
        for (ClipInfo clip : clips) {
            total += (clip.getEnd() - clip.getStart());
        }
        this.totalDuration = total;
    }

    /**
     * The input surface is made current on this thread before the encoder starts. Frames drawn and
     * swapped on this thread then become encoder input. Setup failures go to the outer catch, and
     * failures during decoding go to the inner one.
     */
    private void encodeVideo(MediaFormat format) {
        EglRenderer renderer = null;
        MediaCodec encoder = null;
        InputSurface inputSurface = null;
        try {
            encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);

            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            inputSurface = new InputSurface(encoder.createInputSurface());
            inputSurface.makeCurrent();
            encoder.start();

            // The renderer is sized directly from chooseOutputSize.
            Ratio outputSize = chooseOutputSize();

            renderer = new EglRenderer(referenceClip, outputSize);

            // Both lists are filled in clip order, one entry per clip that has a video track.
            // decodeAndEncode indexes them by track position, so they line up with tracks only
            // when every clip has a video track.
            List<MediaCodec> videoDecoders = new ArrayList<>();
            List<MediaFormat> formats = new ArrayList<>();
            try {
                for (int i = 0; i < clips.size(); i++) {
                    MediaExtractor extractor = extractors.get(i);
                    int trackCount = extractor.getTrackCount();
                    // only the first video track of each clip is used
                    for (int j = 0; j < trackCount; j++) {
                        MediaFormat trackFormat = extractor.getTrackFormat(j);
                        String mime = trackFormat.getString(MediaFormat.KEY_MIME);
                        if (!mime.startsWith("video/")) {
                            continue;
                        }
                        // Decoders are only created here; decodeAndEncode configures and starts
                        // them one at a time.
                        MediaCodec videoDecoder = MediaCodec.createDecoderByType(trackFormat.getString(MediaFormat.KEY_MIME));
                        videoDecoders.add(videoDecoder);
                        formats.add(trackFormat);

                        // Selecting the track makes readSampleData return only this track's
                        // samples.
                        extractor.selectTrack(j);
                        break;
                    }
                }

                decodeAndEncode(tracks, videoDecoders, formats, renderer, inputSurface, encoder);

            } catch (Exception e) {
                e.printStackTrace();
                notifyFailure();
            } finally {
                // Runs whether decodeAndEncode returned or threw. Decoders already stopped and
                // released inside it make stop throw here, and the catch around each decoder
                // absorbs that so the rest are still handled.
                renderer.release();
                inputSurface.release();
                encoder.stop();
                encoder.release();
                for (MediaCodec videoDecoder : videoDecoders) {
                    if (videoDecoder != null) {
                        try {
                            videoDecoder.stop();
                            videoDecoder.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                videoDecoders.clear();
                formats.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (renderer != null) {
                renderer.release();
            }
            if (inputSurface != null) {
                inputSurface.release();
            }
            if (encoder != null) {
                encoder.stop();
                encoder.release();
            }
            notifyFailure();
        }
    }

    /**
     * A single-threaded loop that only polls, using timeout 0 on both codecs. Each pass queues at
     * most one sample, handles at most one decoder output, then drains every encoder buffer that
     * is ready. Clips are decoded one after another, each with its own decoder feeding the same
     * renderer surface.
     */
    private void decodeAndEncode(List<ClipTrack> tracks, List<MediaCodec> videoDecoders, List<MediaFormat> formats,
                                 EglRenderer renderer, InputSurface inputSurface, MediaCodec encoder) {

        try {
            long startTime = System.currentTimeMillis();
            boolean decodeOver = false;
            boolean encodeOver = false;
            boolean decodeInputOver = false;
            boolean isCutover = false;
            int currentTrack = 0;
            long lastVideoPTS = 0;//上一次记录的PTS
            long timeoffsetUS = 0;//PTS的时间计数

            MediaCodec videoDecoder = videoDecoders.get(0);
            // Decoding into the renderer's surface sends frames into the renderer instead of into
            // byte buffers.
            videoDecoder.configure(formats.get(0), renderer.getSurface(), null, 0);
            videoDecoder.start();

            ByteBuffer[] videoDecoderInputBuffers = videoDecoder.getInputBuffers();

            //准备分离器
            ClipTrack track = tracks.get(0);
            // Decoding must begin at a sync frame at or before the clip start; frames before the
            // start are decoded but not drawn.
            track.extractor.seekTo(track.start * 1000L, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

            //准备编码器
            ByteBuffer[] encodeOutputBuffers = encoder.getOutputBuffers();
            MediaCodec.BufferInfo encodeOutputInfo = new MediaCodec.BufferInfo();

            //准备解码器
            MediaCodec.BufferInfo videoDecodeOutputInfo = new MediaCodec.BufferInfo();

            while (!cancelled && !encodeOver) {

                if (!decodeInputOver) {
                    // A timeout of 0 returns at once; a negative index means no input buffer is
                    // free on this pass.
                    int inputState = videoDecoder.dequeueInputBuffer(0);
                    Logger.logDebug("videoo", "---解码器 是否可用  " + inputState);
                    if (inputState >= 0) {
                        ByteBuffer inputBuffer = videoDecoderInputBuffers[inputState];
                        inputBuffer.clear();
                        int sampleSize = track.extractor.readSampleData(inputBuffer, 0);
                        // The time is made relative to the clip start so it can be compared with
                        // the duration in microseconds.
                        long sampleTime = track.extractor.getSampleTime() - track.start * 1000L;
                        // For example, with start 2000 and duration 3000, a sample at 5,040,000 µs
                        // gives 3,040,000 > 3,000,000. That sample is not queued, and end of
                        // stream is sent in its place.
                        if (sampleSize < 0 || sampleTime > track.duration * 1000L) {
                            videoDecoder.queueInputBuffer(inputState, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            decodeInputOver = true;
                        } else {
                            // The absolute extractor time is queued, so decoder output timestamps
                            // can be compared with track.start * 1000 directly.
                            videoDecoder.queueInputBuffer(inputState, 0, sampleSize, track.extractor.getSampleTime(), 0);
                            // The extractor advances only after a sample is queued; when no input
                            // buffer is free, the same sample is read again on the next pass.
                            track.extractor.advance();
                        }
                    }
                }

                if (!decodeOver) {
                    int decodeOutputState = videoDecoder.dequeueOutputBuffer(videoDecodeOutputInfo, 0);

                    // Decoder info codes are skipped; only real buffer indices are handled.
                    if (decodeOutputState != MediaCodec.INFO_TRY_AGAIN_LATER
                            && decodeOutputState != MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED
                            && decodeOutputState != MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {

                        if (decodeOutputState >= 0) {
                            // Only frames with data strictly after the clip start are drawn. Say
                            // the clip starts at 2000 and the seek lands on a sync frame at
                            // 1,500,000 µs: that frame is released without being shown.
                            boolean render = (videoDecodeOutputInfo.size != 0 && videoDecodeOutputInfo.presentationTimeUs > track.start * 1000L);
                            // Releasing with render true sends the frame to the renderer's
                            // surface; awaitNewImage then waits for it to arrive.
                            videoDecoder.releaseOutputBuffer(decodeOutputState, render);

                            if (render) {
                                renderer.awaitNewImage();
                                renderer.drawImage();

                                // Normally the offset grows by the gap since the previous decoded
                                // frame. For example, frames at 2,000,000 and 2,033,333 add 33,333
                                // µs. Discarded frames also update lastVideoPTS, so the first
                                // drawn frame adds only the gap from the frame just before it.
                                if (isCutover) {
                                    // fixed 30 ms step across a clip boundary
                                    timeoffsetUS += 30000L;
                                    isCutover = false;
                                } else {//如果没分段，正常计算PTS
                                    timeoffsetUS += (videoDecodeOutputInfo.presentationTimeUs - lastVideoPTS);
                                }

                                // The offset is in microseconds; multiplying by 1000 gives the
                                // nanoseconds that the EGL presentation time takes.
                                inputSurface.setPresentationTime(timeoffsetUS * 1000);
                                inputSurface.swapBuffers();
                            } else {
                                Logger.logDebug("video", "---解码出来的视频有问题====false");
                            }

                            lastVideoPTS = videoDecodeOutputInfo.presentationTimeUs;//记录脏PTS
                            Logger.logDebug("video", "decodeOutputInfo.flags= " + videoDecodeOutputInfo.flags + ";"
                                    + currentTrack + ";" + tracks.size() + ";lastVideoTime=" + lastVideoPTS);
                            // End of stream on the decoder output means the current clip is done.
                            if ((videoDecodeOutputInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {//解码完成了
                                currentTrack++;
                                if (currentTrack < tracks.size()) {
                                    //更换分离器 和 解码器
                                    track.extractor.release();
                                    track = tracks.get(currentTrack);
                                    track.extractor.seekTo(track.start * 1000L, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                                    decodeInputOver = false;
                                    //更换解码器
                                    videoDecoder.stop();
                                    videoDecoder.release();
                                    videoDecoder = videoDecoders.get(currentTrack);
                                    videoDecoder.configure(formats.get(currentTrack), renderer.getSurface(), null, 0);
                                    videoDecoder.start();
                                    videoDecoderInputBuffers = videoDecoder.getInputBuffers();

                                    renderer.switchClip(clips.get(currentTrack));
                                    // The next drawn frame uses the fixed step, because its
                                    // timestamp belongs to another file.
                                    isCutover = true;
                                    Logger.logDebug("videoo", "---更换分离器 and 解码器---==");
                                } else {
                                    // With a surface as input, this is how the encoder learns
                                    // there are no more frames. It later emits a buffer flagged
                                    // end of stream, which sets encodeOver and ends both loops.
                                    encoder.signalEndOfInputStream();
                                    Logger.logDebug("videoo", "---所有视频都解码完成了 告诉编码器 可以结束了---==");
                                    decodeOver = true;
                                }
                            }

                        }

                    }

                }

                // Drains every encoder buffer that is ready; it breaks out on try-again so that
                // decoding can continue.
                while (!encodeOver) {//编码已结束了就不需要再取数据了

                    int encodeOutputState = encoder.dequeueOutputBuffer(encodeOutputInfo, 0);

                    if (encodeOutputState == MediaCodec.INFO_TRY_AGAIN_LATER) {//没有输出可用 需要等待更多信息
                        Logger.logDebug("videoo", "-002--encodeOutputState=" + encodeOutputState);
                        break;
                    } else if (encodeOutputState == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        encodeOutputBuffers = encoder.getOutputBuffers();
                        Logger.logDebug("videoo", "-000--encodeOutputState=" + encodeOutputState);
                        continue;

                    } else if (encodeOutputState == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {

                        MediaFormat newFormat = encoder.getOutputFormat();
                        // The muxer track is added when the encoder reports its real output
                        // format. Writes below use the same index 2.
                        muxer.addTrack(2, newFormat);
                        Logger.logDebug("videoo", "-011--添加MediaFormat");
                        continue;
                    } else if (encodeOutputState < 0) {
                        Logger.logDebug("videoo", "-111--encodeOutputState=" + encodeOutputState);
                        continue;
                    }

                    encodeOver = (encodeOutputInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    Logger.logDebug("videoo", "===222=presentationTime===" + encodeOutputState + ";" + encodeOutputInfo.flags);

                    // Any buffer other than the end-of-stream one whose timestamp is 0 is released
                    // without being written.
                    if (encodeOutputInfo.presentationTimeUs == 0 && !encodeOver) {
                        encoder.releaseOutputBuffer(encodeOutputState, false);
                        continue;
                    }

                    // Setting size to 0 keeps codec config data out of the written samples, while
                    // the buffer is still released below.
                    if ((encodeOutputInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        encodeOutputInfo.size = 0;
                    }

                    ByteBuffer encodeOutputBuffer = encodeOutputBuffers[encodeOutputState];

                    if (encodeOutputInfo.size != 0) {
                        encodeOutputBuffer.position(encodeOutputInfo.offset);
                        encodeOutputBuffer.limit(encodeOutputInfo.offset + encodeOutputInfo.size);

                        Logger.logDebug("videoo", "--写入混合器的数据----presentationTime===" + encodeOutputInfo.presentationTimeUs
                                + "===size===" + encodeOutputInfo.size + "----flags==" + encodeOutputInfo.flags
                                + ";mTotalDuration=" + totalDuration * 1000L);
                        muxer.writeSampleData(2, encodeOutputBuffer, encodeOutputInfo);

                        final MediaMuxerWrapper.ProgressListener listener = this.progressListener;
                        if (listener != null) {
                            // Progress is the output timestamp over the total duration in
                            // microseconds. For example, 3,000,000 µs out of a total of 6000 gives
                            // 3,000,000 × 100 / 6,000,000 = 50.
                            listener.onProgress((int) (encodeOutputInfo.presentationTimeUs * 100.0f / (totalDuration * 1000L)));
                        }

                    }
                    encoder.releaseOutputBuffer(encodeOutputState, false);
                }
            }


            //释放解码器
            videoDecoder.stop();
            videoDecoder.release();
            // After a cancel, the decoders of clips never reached are released here; they were
            // never started, so they are not stopped.
            if (cancelled && currentTrack < videoDecoders.size() - 1) {
                for (int i = currentTrack + 1; i < videoDecoders.size(); i++) {
                    videoDecoders.get(i).release();
                }
            }

            // Called on both the normal and the failure path.
            muxer.finishVideo();
            Logger.logError("timee", "---视频编码完成---视频编码耗时-==" + (System.currentTimeMillis() - startTime));

        } catch (Exception e) {
            e.printStackTrace();
            notifyFailure();
            if (muxer != null) {
                muxer.finishVideo();
            }
        }
    }

    /**
     * Picks the scaled clip size with the largest pixel area; on a tie, the earlier clip is kept.
     * For example, scaled 1280x720 (921,600) beats 1080x1080? No: 1,166,400 is larger, so
     * 1080x1080 wins.
     */
    private Ratio chooseOutputSize() {
        Ratio largest = ResolutionUtil.getScaledSize(clips.get(0).getWidth(), clips.get(0).getHeight(), scale);
        int largestPixels = largest.second * largest.first;
        for (int i = 1; i < clips.size(); i++) {
            ClipInfo clip = clips.get(i);
            Ratio next = ResolutionUtil.getScaledSize(clip.getWidth(), clip.getHeight(), scale);
            int nextPixels = next.first * next.second;
            if (nextPixels > largestPixels) {
                largestPixels = nextPixels;
                largest = next;
            }
        }

        return largest;
    }

    private void notifyFailure() {
        final MediaMuxerWrapper.ProgressListener listener = this.progressListener;
        if (listener != null) {
            // Every failure path in this class reports the same code, 1.
            listener.onError(1);
        }
    }

    /**
     * This builds one extractor and one ClipTrack per clip, in clip order. The output format comes
     * only from the first video track of the first clip.
     */
    private void prepareTracks() throws IOException {
        // If setDataSource throws, the exception reaches run, which reports failure and releases
        // the extractors already added.
        extractors = new ArrayList<>();
        tracks = new ArrayList<>();
        for (int i = 0; i < clips.size(); i++) {
            MediaExtractor extractor = new MediaExtractor();
            ClipInfo clip = clips.get(i);
            extractor.setDataSource(clip.getPath());
            extractors.add(extractor);

            ClipTrack track = new ClipTrack();
            track.path = clip.getPath();
            track.extractor = extractor;
            track.label = clip.getLabel();
            track.start = clip.getStart();
            track.duration = clip.getEnd() - clip.getStart();

            tracks.add(track);
        }

        MediaExtractor extractor = extractors.get(0);
        int trackCount = extractor.getTrackCount();
        for (int j = 0; j < trackCount; j++) {
            MediaFormat trackFormat = extractor.getTrackFormat(j);
            String mime = trackFormat.getString(MediaFormat.KEY_MIME);
            if (!mime.startsWith("video/")) {
                continue;
            }

            // Set only once a video track is found; if none is found, referenceClip and
            // outputFormat stay null.
            referenceClip = clips.get(0);
            Ratio size = chooseOutputSize();

            //微调输出分辨率为偶数
            if (size.first % 2 != 0 || size.second % 2 != 0) {
                // Integer division rounds each odd side down, so 641x361 becomes 640x360.
                size = new Ratio(size.first / 2 * 2, size.second / 2 * 2);
            }

            outputFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, size.first, size.second);
            outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            // Frame rate and key-frame interval come from the source track when present, and
            // default to 30 fps and 1 second otherwise.
            int frameRate = trackFormat.containsKey(MediaFormat.KEY_FRAME_RATE) ? trackFormat.getInteger(MediaFormat.KEY_FRAME_RATE) : 30;
            int frameInterval = trackFormat.containsKey(MediaFormat.KEY_I_FRAME_INTERVAL) ? trackFormat.getInteger(MediaFormat.KEY_I_FRAME_INTERVAL) : 1;

            // Four bits per pixel per second; for example, 1280x720 gives 3,686,400 bits per
            // second.
            int bitrate = size.first * size.second * 4;//码率
            outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
            outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, frameInterval);
            break;
        }
    }

    /**
     * Each release is guarded separately, so one failure does not stop the rest; run calls this
     * from its finally block.
     */
    public void releaseExtractors() {
        if (extractors != null) {

            for (MediaExtractor item : extractors) {
                if (item != null) {
                    try {
                        item.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * The encode loop stops at its next check of the flag; the extractors are released by this
     * thread when it ends, as the loop may be reading them.
     */
    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        // prepareTracks must run first, because encodeVideo reads outputFormat, extractors, tracks
        // and referenceClip from it.
        try {
            prepareTracks();
            encodeVideo(outputFormat);
        } catch (Exception e) {
            e.printStackTrace();
            notifyFailure();
        } finally {
            releaseExtractors();
        }
    }
}
