/*
 * Records H.264 video and optional AAC audio into an MP4 file with MediaCodec encoders and a
 * MediaMuxer. The caller runs prepareEncoder, then start, then calls drainEncoder repeatedly to
 * move encoded output into the muxer, and a final time with input true to end the stream. PCM
 * audio enters through offerAudioEncoder, which queues tasks on a single-thread executor that fill
 * the audio encoder. The muxer starts only after the video track, and the audio track when audio
 * exists, have been added. Video output produced before that is copied and held, then written when
 * the muxer starts. releaseEncoder waits for the audio executor to end and then frees every codec,
 * the muxer and the surfaces.
 */
package arcsoft.pssg.media;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import app.assets.BitmapUtils;
import com.SelneTix.tools.Logger;

import ui.geometry.Ratio;

/**
 * Implements the ImageReader listener so that a reader created in OTHER mode delivers frames to
 * onImageAvailable.
 */
public class APLSysRecorder implements ImageReader.OnImageAvailableListener{
	MediaCodec m_Mediacodec;
	MediaFormat videoFormat ,inputFormat;
	ImageReader imageReader;
	/**
	 * Latest frame taken from imageReader, guarded by imageSync; it is closed when replaced or on
	 * release.
	 */
	Image image;
	/**
	 * SURFACE means frames enter through the codec's input surface; OTHER means raw bytes are
	 * passed to drainEncoder and frames are read from an ImageReader.
	 */
	int encoderType;

	private long mVideoTimeStampUs;


	private static final int SURFACE = 1;
	private static final int OTHER = 2;
	/**
	 * Presentation time of the first audio sample; zero means not yet captured, and prepareEncoder
	 * resets it.
	 */
	private long mAudioTimeStampUs;
	private SoftAudioPoller mAudioSoftPoller;

	public long getDurationMs(){
		return m_lDurationMs;
	}
	public long getStartTimeMs(){
		return m_lRecordStartMillis;
	}
	public boolean isRecording() {
		return m_bStarted;
	}
	public boolean isDataMirror() {
		return m_bDataMirror;
	}
	public boolean needConvert(){
		return OTHER ==encoderType;
	}
	public boolean isEncoderReady(){
		// In surface mode readiness means the input surface exists; otherwise it is the
		// encoderReady flag set at the end of prepareEncoder.
		return SURFACE ==encoderType ? (null!= m_encoderSurface) : encoderReady;
	}
	public Surface getEncodeSurface() {
		return getEncodeSurface(encoderType);
	}
	public void start() {
		// Does nothing when already started or not prepared.
		if (m_bStarted)
			return;
		if(!isEncoderReady())
			return;
		boolean fVid  = false;
		boolean fAud = false;

			try {
				m_Mediacodec.start();
				fVid = true;
			}catch (Exception e){
				// A failed video start frees the codec, and fVid stays false.
				if (m_Mediacodec != null) {
					m_Mediacodec.stop();
					m_Mediacodec.release();
					m_Mediacodec = null;
				}
			}
		if (mAudioEncoder != null) {
			try {
				mAudioEncoder.start();
				if(null!= mAudioSoftPoller)
					mAudioSoftPoller.start();
				fAud = true;
			}catch (Exception e){
				mAudioEncoder.stop();
				mAudioEncoder.release();
				mAudioEncoder = null;
				if(null!= mAudioEncodingService)
					mAudioEncodingService.shutdown();
				if(null!= mAudioSoftPoller)
					mAudioSoftPoller.attach(null);
			}
		} else {
			// No audio encoder counts as audio success, so video alone can start the recording.
			fAud = true;
		}
		// Counts as started only when video started and audio either started or was not requested.
		m_bStarted = fVid & fAud;
	}
	/**
	 * Clearing m_bStarted turns drainEncoder and threadAudioEncoder into no-ops; the EOS mark
	 * makes the next offerAudioEncoder send end of stream and shut the executor. Nothing is
	 * released here.
	 */
	public void abortRecord() {
		if (isRecording()) {
			m_bStarted = false;
			mEosSentToAudioEncoder = true;
			try {
				if (mAudioEncoder != null)
					mAudioEncoder.stop();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * sf is the source size that sets the bit rate, and vf is the output size, which defaults to
	 * sf. Returns false at once when already prepared; otherwise returns whether preparation
	 * succeeded.
	 */
	public synchronized boolean prepareEncoder(String outputPath, Ratio vf, Ratio sf, long lDurationMs, int iAngle, boolean bDataMirror, boolean bAddAudio) {
		if (isEncoderReady()) {
			return false;
		}
		// New BufferInfo objects are needed because releaseMemberObject nulls them.
		mBufferInfo = new MediaCodec.BufferInfo();
		mAudioBufInfo = new MediaCodec.BufferInfo();
		mEosSentToAudioEncoder = false;

		readyEncoder(vf, sf);
		if (m_Mediacodec != null) {
			try {
				// MediaCodec allows createInputSurface only after configure and before start, so
				// it must run here.
				if (SURFACE == encoderType)
					m_encoderSurface = m_Mediacodec.createInputSurface();
				// Cleared so that a session without audio does not reuse audio objects from an
				// earlier one.
				mAudioEncodingService = null;
				mAudioEncoder = null;
				mAudioSoftPoller = null;

				if (bAddAudio) {
					prepareAudio();
					// prepareAudio leaves mAudioEncoder null when it fails, so the recording goes
					// on with video only.
					if(null!= mAudioEncoder){
						mAudioEncodingService = Executors.newSingleThreadExecutor();
						mAudioSoftPoller = new SoftAudioPoller();
						mAudioSoftPoller.attach(this);
					}
				}
				m_lDurationMs = lDurationMs;
				m_bDataMirror = bDataMirror;
				m_lRecordStartMillis = 0;
				mAudioTimeStampUs = 0;
				mVideoTimeStampUs = 0;
				m_bStarted = false;
				
				mMuxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
				// The orientation hint must be set before the muxer starts.
				mMuxer.setOrientationHint(iAngle);
				encoderReady = true;
			} catch (Throwable ignored) {
				// The executor is shut down first because releaseEncoder waits for it to terminate
				// with an effectively unbounded timeout.
				if (null != mAudioEncodingService)
					mAudioEncodingService.shutdown();
				releaseEncoder();
			}
		}

		// -1 marks a track not yet added to the muxer; these reset even when preparation failed.
		mTrackIndex = -1;
		mAudioTrack = -1;
		mMuxerStarted = false;
		return isEncoderReady();
	}
	
	

	/**
	 * Creates the video format, sets color format, frame rate, I-frame interval and bit rate, and configures the
	 * MediaCodec encoder.
	 */
	private void readyEncoder(Ratio vf, Ratio sf) {
		mimeType = MIME_TYPE;
		if (null == vf) {
			vf = new Ratio(sf);
		}
		// vf.first is the width and vf.second the height, as createVideoFormat takes them.
		videoFormat = MediaFormat.createVideoFormat(mimeType, vf.first, vf.second);

		// The mode is set to SURFACE before the branch below, so the codec is configured with
		// COLOR_FormatSurface.
		encoderType = SURFACE;

			{
				try {
					Logger.log("EncDebug","readyEncoder-createEncoderByType");
					m_Mediacodec = MediaCodec.createEncoderByType(mimeType);

					MediaCodecInfo mediaCodecInfo = m_Mediacodec.getCodecInfo();
					MediaCodecInfo.CodecCapabilities capabilities = mediaCodecInfo.getCapabilitiesForType(mimeType);
					if(SURFACE == encoderType)
					{
						Logger.log("EncDebug","readyEncoder-KEY_COLOR_FORMAT");
						videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
								MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
					}
					else
					{
						// Picks the first supported format in the order planar, semi-planar,
						// packed planar, flexible.
						List<Integer> list = Arrays.stream(capabilities.colorFormats).boxed().collect(Collectors.toList());
						if(list.contains(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar)){
							videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
						}else if(list.contains(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)){
							videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
						}else if(list.contains(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar)){
							videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar);
						}else if(list.contains(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible)){
							videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
						}
						if(null == imageReader) {
							// A null handler makes the reader send its callbacks on the calling
							// thread's Looper; maxImages is 1.
							imageReader = ImageReader.newInstance(vf.first, vf.second, PixelFormat.RGBA_8888, 1);
							imageReader.setOnImageAvailableListener(APLSysRecorder.this, null);
						}
					}
					Logger.log("EncDebug","readyEncoder-adaptFrameRate");
					// Must run before convertBitRate, which reads dstFPS.
					adaptFrameRate(capabilities, videoFormat);

					Logger.log("EncDebug","readyEncoder-KEY_I_FRAME_INTERVAL");
					videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, SRI_FRAME_INTERVAL);
					// Bit rate comes from the source size sf, then is clamped to the range the
					// codec supports.
					convertBitRate(sf.first, sf.second);
					dstBitRate = capabilities.getVideoCapabilities().getBitrateRange().clamp(dstBitRate);
					Logger.log("EncDebug","readyEncoder-KEY_BIT_RATE");
					videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, dstBitRate);

					Logger.log("EncDebug","readyEncoder-configure");
					m_Mediacodec.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
					// getInputColorFormat reads this, so it works only after a successful
					// configure.
					inputFormat = m_Mediacodec.getInputFormat();
				}
				catch (Exception e){
					// A failure leaves m_Mediacodec null, so prepareEncoder skips the rest of
					// setup and returns false.
					releaseVideoEncoder();
				}


			}

	}
	/**
	 * Turns the latest ImageReader frame into a tightly packed RGBA byte array, or returns null
	 * when there is no frame or a step fails. The image stays open, so repeated calls return the
	 * same frame.
	 */
	public byte[] getEncoderBytes(){
		byte[] def = null;
		synchronized (imageSync) {
			try {
				if (null != image) {
					Image.Plane[] planes = image.getPlanes();
					ByteBuffer buffer = planes[0].getBuffer();
					int width = image.getWidth();
					int height = image.getHeight();
					int pixelStride = planes[0].getPixelStride();
					// Example: width 1080, pixel stride 4, row stride 4352 gives 4352 - 4320 = 32
					// padding bytes, which is 8 extra pixels per row.
					int rowPadding = planes[0].getRowStride() - pixelStride * width;

					// The temporary bitmap is as wide as a padded row, 1088 in that example, so
					// its layout matches the buffer; the crop then cuts it back to 1080.
					Bitmap temp = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
					temp.copyPixelsFromBuffer(buffer);
					Bitmap cut = Bitmap.createBitmap(temp, 0, 0, width, height);
					// Bitmap.createBitmap may return the source when the crop covers all of it, so
					// temp is recycled only if it is a different bitmap.
					if (temp != cut) {
						BitmapUtils.recycle(temp);
					}

					ByteBuffer byteBuf = ByteBuffer.allocate(cut.getByteCount());
					cut.copyPixelsToBuffer(byteBuf);

					// The backing array of a heap buffer; clear only resets the position and
					// limit, not the data returned.
					def = byteBuf.array();
					byteBuf.clear();
					BitmapUtils.recycle(cut);
					buffer.clear();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return def;
	}
	public int getInputColorFormat() {
		return inputFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
	}

	public void setBitRate(int bitRate) {
		// Values that are not positive are ignored and the previous value is kept.
		if (bitRate <= 0)
			return;
		orgBitRate = bitRate;
	}

	public void setFps(int fps) {
		if (fps <= 0)
			return;
		orgFPS = fps;
	}
	public void setIFrameInterval(int iFrameInterval) {
		if (iFrameInterval <= 0)
			return;
		this.iFrameInterval = iFrameInterval;
	}
	
	private void adaptFrameRate(MediaCodecInfo.CodecCapabilities capabilities, MediaFormat videoFormat) {
		// Uses a fixed 30 fps whatever the capabilities; dstFPS reads the same value back.
		videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
		dstFPS = videoFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
	}
	
	private void encodeToVideoTrack(ByteBuffer inputBuffer, MediaCodec.BufferInfo bufferInfo, long presentationTimeUs) {
		// Codec-config buffers are dropped because the muxer gets that data from the track format
		// passed to addTrack.
		if ((bufferInfo.flags & BUFFER_FLAG_CODEC_CONFIG) != 0) {
			bufferInfo.size = 0;
		}
		if (bufferInfo.size == 0) {
			inputBuffer = null;
		}
		if (inputBuffer != null) {
			// Narrows the buffer to the valid region; writeSampleData then uses bufferInfo's
			// offset, size and timestamp.
			inputBuffer.position(bufferInfo.offset);
			inputBuffer.limit(bufferInfo.offset + bufferInfo.size);
			
			try {
				mMuxer.writeSampleData(mTrackIndex, inputBuffer, bufferInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	/**
	 * Output buffers return to the codec on releaseOutputBuffer and may be overwritten, so held
	 * frames are copied into a direct buffer.
	 */
	private void holdVideo(ByteBuffer data, MediaCodec.BufferInfo info) {
		if (data == null || info.size == 0 || (info.flags & BUFFER_FLAG_CODEC_CONFIG) != 0)
			return;
		data.position(info.offset);
		data.limit(info.offset + info.size);
		ByteBuffer copy = ByteBuffer.allocateDirect(info.size);
		copy.put(data);
		copy.flip();
		MediaCodec.BufferInfo held = new MediaCodec.BufferInfo();
		// The copy starts at index 0, so the held info uses offset 0 and keeps the original
		// timestamp and flags.
		held.set(0, info.size, info.presentationTimeUs, info.flags);
		mHeldVideo.add(copy);
		mHeldVideoInfo.add(held);
	}
	/**
	 * Reads mAudioBufInfo, which drainEncoder's audio dequeueOutputBuffer has just filled.
	 */
	private void encodeToAudioTrack(ByteBuffer inputBuffer) {
		if ((mAudioBufInfo.flags & BUFFER_FLAG_CODEC_CONFIG) != 0) {
			mAudioBufInfo.size = 0;
		}
		if (mAudioBufInfo.size == 0) {
			inputBuffer = null;
		}
		if (inputBuffer != null) {
			inputBuffer.position(mAudioBufInfo.offset);
			inputBuffer.limit(mAudioBufInfo.offset + mAudioBufInfo.size);
			try {
				long newTimeStamp = mAudioBufInfo.presentationTimeUs;
				// Example: a first sample at 5,000,000 µs becomes 0, and a later one at 5,023,219
				// µs becomes 23,219.
				if (mAudioTimeStampUs == 0) {
					mAudioTimeStampUs = newTimeStamp;
				}
				// audio timestamps are written relative to the first audio sample
				mAudioBufInfo.presentationTimeUs -= mAudioTimeStampUs;
				mMuxer.writeSampleData(mAudioTrack, inputBuffer, mAudioBufInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * buffer carries a raw frame in OTHER mode; input true ends the stream; output true discards
	 * encoded output. Dequeues never wait: with input false the loop ends at the first
	 * TRY_AGAIN_LATER, and with input true it runs until each encoder reports end of stream.
	 */
	public synchronized void drainEncoder(byte[] buffer, boolean input, long presentationTimeUs, boolean output) {
		if (!m_bStarted)
			return;

		if (input) {
			// In surface mode end of stream is signalled on the codec; in buffer mode it goes as a
			// flag on the queued buffer below.
			if(SURFACE == encoderType)	// finish
				try {
					m_Mediacodec.signalEndOfInputStream();
				} catch (Exception e) {
					e.printStackTrace();
				}
			// The next offerAudioEncoder call picks up this mark and sends an end-of-stream audio
			// buffer.
			mEosSentToAudioEncoder = true;
		}
		if ((SURFACE != encoderType)
			&& (null != buffer)) {
			try {
				// A timeout of -1 blocks until an input buffer is free.
				int inputBufferIndex = m_Mediacodec.dequeueInputBuffer(-1);
				if (inputBufferIndex >= 0) {
					ByteBuffer inputBuffer = m_Mediacodec.getInputBuffer(inputBufferIndex);
					inputBuffer.clear();
					inputBuffer.put(buffer);
					m_Mediacodec.queueInputBuffer(inputBufferIndex, 0, buffer.length, presentationTimeUs, input ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		MediaCodec.BufferInfo bufferInfo = mBufferInfo;
		MediaCodec audioEncoder = mAudioEncoder;
		boolean audioAdded = false;
		if (audioEncoder != null) {
			audioAdded = true;
		}
		ByteBuffer[] audioOutputBuffers = null;
		if (audioAdded) {
			// The audio side uses the output buffer array, refreshed on
			// INFO_OUTPUT_BUFFERS_CHANGED; video fetches each buffer by index.
			audioOutputBuffers = audioEncoder.getOutputBuffers();
		}
		ByteBuffer outputBuffer;
		int outputBufferIndex;
		
		boolean outputDone = false;
		boolean outputAudioDone = false;
		do {
			if (!outputDone) {
				outputBufferIndex = m_Mediacodec.dequeueOutputBuffer(bufferInfo, 0);
				if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
					// check if last frame
					if (!input) {
						outputDone = true;
					}
				} else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					// The output format arrives before the first encoded frame and supplies the
					// video track's format.
					addVideoTrack();
				} else if (outputBufferIndex >= 0) {
					outputBuffer = m_Mediacodec.getOutputBuffer(outputBufferIndex);
					// Output before the muxer starts is copied and written once it starts.
					if (!output && mMuxerStarted) {
						encodeToVideoTrack(outputBuffer, bufferInfo, presentationTimeUs);
					} else if (!output) {
						holdVideo(outputBuffer, bufferInfo);
					}
					// Every dequeued buffer must be released, written or not, so the codec can
					// reuse it.
					m_Mediacodec.releaseOutputBuffer(outputBufferIndex, false);
					if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
						outputDone = true;
					}
				}
			}

			if (audioAdded && !outputAudioDone) {
				outputBufferIndex = mAudioEncoder.dequeueOutputBuffer(mAudioBufInfo, 0);
				if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					addAudioTrack();
				} else if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
					// While draining to the end, audio also stops once the executor has
					// terminated, since no further input can arrive.
					if (!input || (null != mAudioEncodingService && mAudioEncodingService.isTerminated())) {
						outputAudioDone = true;
					}
				} else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
					audioOutputBuffers = mAudioEncoder.getOutputBuffers();
				} else if (outputBufferIndex >= 0) {
					outputBuffer = audioOutputBuffers[outputBufferIndex];
					if (!output && mMuxerStarted) {
						encodeToAudioTrack(outputBuffer);
					}
					mAudioEncoder.releaseOutputBuffer(outputBufferIndex, false);
					if ((mAudioBufInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
						outputAudioDone = true;
					}
				}
			}
		} while (!outputDone || (audioAdded && !outputAudioDone));
	}
	private MediaCodec.BufferInfo mBufferInfo;
	/**
	 * Parallel lists: the entry at each index in mHeldVideo pairs with the same index in
	 * mHeldVideoInfo.
	 */
	private final List<ByteBuffer> mHeldVideo = new ArrayList<>();
	private final List<MediaCodec.BufferInfo> mHeldVideoInfo = new ArrayList<>();

	/**
	 * Blocks until the audio executor terminates, which needs it shut down first, by
	 * offerAudioEncoder after end of stream or by prepareEncoder's failure path.
	 */
	public void releaseEncoder() {
		if (null != mAudioEncoder  && null != mAudioEncodingService) {
			try {
				mAudioEncodingService.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		releaseMemberObject();
	}

	private volatile long m_lRecordStartMillis;
	/**
	 * Volatile because the caller's thread and the audio executor thread both read these.
	 */
	private volatile boolean m_bStarted, mMuxerStarted;
	private volatile boolean m_bDataMirror;
	private volatile Surface m_encoderSurface;
	private volatile long m_lDurationMs;
 	boolean encoderReady;		// other encoder type

	private static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
	private static final String AUDIO_MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC;
	private static final int FRAME_RATE = 30;
	private  int iFrameInterval, orgFPS/*orifinal frame rate*/, dstFPS, //recommended frame rate
			orgBitRate/*orifinal bite rate*/, dstBitRate; //recommended bite rate

	private static final int SRI_FRAME_INTERVAL = 5; /* 5 seconds between I-frames */

	private String mimeType;

	/**
	 * Same value as MediaCodec.BUFFER_FLAG_CODEC_CONFIG.
	 */
	private static final int BUFFER_FLAG_CODEC_CONFIG = 0x0002;

	// MediaMuxer
	private MediaMuxer mMuxer;


	private volatile int mTrackIndex = -1;

	private MediaCodec mAudioEncoder;
	private MediaCodec.BufferInfo mAudioBufInfo;
	private volatile int mAudioTrack = -1;
	/**
	 * Number of tracks added: the muxer starts at 2 with audio, or at the video track when there
	 * is no audio.
	 */
	private volatile int mTrackTotal = 0;
	private volatile boolean mEosSentToAudioEncoder;

	@Override
	public void onImageAvailable(ImageReader reader) {
		// acquireLatestImage fails once maxImages images are held, so the previous image is closed
		// first.
		synchronized (imageSync) {
			if (null != image)
				image.close();
			image = reader.acquireLatestImage();
		}
	}
	Object imageSync = new Object();
	public Object recordSync = new Object();
	Set<Long> frameAdd = new HashSet<>();
	private void addAudioTrack() {

		if (mAudioTrack == -1) {
			MediaFormat audioFormat = mAudioEncoder.getOutputFormat();

			mAudioTrack = mMuxer.addTrack(audioFormat);
			mTrackTotal++;
			// With audio, whichever of the two tracks is added second starts the muxer.
			if (mTrackTotal == 2) {
				startMuxer();
			}
		}
	}
	private void addVideoTrack() {
		if (mTrackIndex == -1) {
			MediaFormat videoFormat = m_Mediacodec.getOutputFormat();
  			mTrackIndex = mMuxer.addTrack(videoFormat);
			mTrackTotal++;
			if (null == mAudioEncoder || mTrackTotal == 2) {
				startMuxer();
			}
		}
	}
	private void convertBitRate(final int orglW, final int orglH) {
		// Example: 1920×1080 at 30 fps × 0.15 = 9,331,200; 640×480 gives 1,382,400, raised to
		// 4,000,000; results above 10,000,000 are lowered to it.
		dstBitRate = Math.min(Math.max((int) (orglW * orglH * dstFPS * FACTOR_PARTIAL), MIN_BIT_RATE), MAX_BIT_RATE);
	}

	/**
	 * Converts I420 (Y plane, then U plane, then V plane, each chroma plane size/4 bytes) to NV21
	 * (Y, then interleaved V,U). Example 4×2: size 8, output[8]=V0, output[9]=U0, output[10]=V1,
	 * output[11]=U1. The input must hold at least size×3/2 bytes.
	 */
	public static byte[] i420ToNV21(byte[] input, int width, int height) {
		int size = width * height;
		byte[] output = new byte[size + size / 4 + size / 4];

		System.arraycopy(input, 0, output, 0, size);
		for (int i = 0; i < size / 4; i += 1) {
			output[size + i * 2 + 1] = input[size + i];
			output[size + i * 2] = input[size +  size / 4 + i];
		}
		return output;
	}
	private static final double FACTOR_PARTIAL = 0.15;	//typical quality
	private static final int MIN_BIT_RATE = 4000000;
	private static final int MAX_BIT_RATE = 10000000;

	private boolean isARGB(){
		// True when the configured color format equals the ARGB8888 constant or the literal value
		// listed.
		int fmt = videoFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
		return MediaCodecInfo.CodecCapabilities.COLOR_Format32bitARGB8888 == fmt ||
				MediaCodecInfo.CodecCapabilities.COLOR_Format32bitARGB8888 == fmt ||
				2134288520 == fmt;
	}
	/**
	 * AAC HE, mono, 44.1 kHz, 176,400 bit/s. An Exception leaves mAudioEncoder null; any other
	 * Throwable is rethrown after release, and prepareEncoder's catch handles it.
	 */
	private void prepareAudio(){
		try {
			int freq = 44100;
			int channel =1;

			MediaFormat outputFormat = new MediaFormat();
			outputFormat.setString(MediaFormat.KEY_MIME, AUDIO_MIME_TYPE);
			outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, 176400);
			outputFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, freq);
			outputFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channel);
			outputFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectHE);
			mAudioEncoder = MediaCodec.createEncoderByType(AUDIO_MIME_TYPE);
			mAudioEncoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		} catch (Exception e){
			if (null != mAudioEncoder ) {
				mAudioEncoder.release();
				mAudioEncoder = null;
			}
		} catch (Throwable e){
			if (null != mAudioEncoder ) {
				mAudioEncoder.release();
				mAudioEncoder = null;
			}
			throw e;
		}
	}
	/**
	 * Records the start time, then writes held video frames in arrival order and empties the held
	 * lists.
	 */
	private void startMuxer() {
		if (!mMuxerStarted) {
			mMuxer.start();
			m_lRecordStartMillis = System.currentTimeMillis();
			mMuxerStarted = true;
			for (int i = 0; i < mHeldVideo.size(); i++)
				encodeToVideoTrack(mHeldVideo.get(i), mHeldVideoInfo.get(i), 0);
			mHeldVideo.clear();
			mHeldVideoInfo.clear();
		}
	}
	private ExecutorService mAudioEncodingService;
	/**
	 * Carries one PCM chunk to the executor thread; run drops its references afterwards so the
	 * task does not keep the buffer.
	 */
	static private class AudioEncodeTask implements Runnable {
		private APLSysRecorder recorder;
		private byte[] data;
		private long timestampUs;
		private int flags;

		public AudioEncodeTask(APLSysRecorder recorder, byte[] buffer, long presentationTimeUs, int flags) {
			this.recorder = recorder;
			data = buffer;
			timestampUs = presentationTimeUs;
			this.flags = flags;
		}

		@Override
		public void run() {
			try {
				if(null!= recorder && null!= data)
					recorder.threadAudioEncoder(data, timestampUs, flags);
			}catch (Throwable e){
				e.printStackTrace();
			}
			data = null;recorder = null;
		}
	}
	/**
	 * After the end-of-stream mark, the next call sends a final buffer flagged end of stream,
	 * stops the poller and shuts the executor; later calls return at once. If submit throws, the
	 * chunk is passed to mAudioSoftPoller.feed.
	 */
	void offerAudioEncoder(byte[] input, long presentationTimeUs) {
		if (mAudioEncodingService.isShutdown())
			return;

		try {
			boolean eosSent = mEosSentToAudioEncoder;
			int flags = eosSent ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0;
			mAudioEncodingService.submit(new AudioEncodeTask(this, input, presentationTimeUs, flags));
			if( eosSent ) {
				mAudioSoftPoller.stop();
				mAudioEncodingService.shutdown();
			}
		}catch (Exception e){
			mAudioSoftPoller.feed(input);
		}
	}
	/**
	 * Runs on the executor thread and blocks until an input buffer is free. The timestamp is
	 * divided by 1000 before queueing, so 2,000,000,000 becomes 2,000,000.
	 */
	private void threadAudioEncoder(byte[] input, long presentationTimeUs, int flags) {
		if (!m_bStarted)
			return;
		try {
			ByteBuffer[] inputBuffers = mAudioEncoder.getInputBuffers();
			int inputBufferIndex = mAudioEncoder.dequeueInputBuffer(-1);
			if (inputBufferIndex >= 0) {
				ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
				inputBuffer.clear();
				inputBuffer.put(input);
				int length = input.length;
				mAudioSoftPoller.feed(input);
				mAudioEncoder.queueInputBuffer(inputBufferIndex, 0, length, presentationTimeUs / 1000, flags);
			} else {
				mAudioSoftPoller.feed(input);
			}
		}catch (Throwable e){
			e.printStackTrace();
		}
	}
	private Surface getIRSurface(){
		return null != imageReader ? imageReader.getSurface() : null;
	}
	private Surface getInputEncodeSurface(){
		return m_encoderSurface;
	}
	/**
	 * Returns the ImageReader surface for OTHER and the codec input surface otherwise; either can
	 * be null before preparation.
	 */
	public Surface getEncodeSurface(int encoderType) {
		return OTHER == encoderType ? getIRSurface() : getInputEncodeSurface();
	}

	/**
	 * Encoders are stopped before the muxer, and the surface is released after its codec.
	 * MediaMuxer.stop throws if the muxer never started, and the muxer is released anyway. Track
	 * indexes are reset by prepareEncoder, not here.
	 */
	private synchronized void releaseMemberObject() {
		releaseVideoEncoder();
		if (null != mAudioEncoder) {
			try {
				mAudioEncoder.stop();
				mAudioEncoder.release();
				mAudioEncoder = null;
			}catch (Throwable t) {}
		}
		if (null != mMuxer) {
			try {
				mMuxer.stop();
			}catch (Throwable t) {}
			try {
				mMuxer.release();
			}catch (Throwable t) {}
			mMuxer = null;
		}
		if(null != m_encoderSurface) {
			m_encoderSurface.release();
			m_encoderSurface = null;
		}
		encoderReady = false;
		mBufferInfo = null;
		mAudioBufInfo = null;
		// Resets the state that isRecording and drainEncoder check, so a released recorder ignores
		// further drains.
		m_bStarted = mMuxerStarted = false;
		mTrackTotal = 0;
		mHeldVideo.clear();
		mHeldVideoInfo.clear();
		if(null != imageReader){
			imageReader.close();
			imageReader = null;
		}
		if(null != image){
			image.close();
			image = null;
		}
	}

	/**
	 * Errors from stop or release are swallowed so cleanup can continue.
	 */
	private void releaseVideoEncoder() {
		if (null != m_Mediacodec) {
			try {
				m_Mediacodec.stop();
				m_Mediacodec.release();
				m_Mediacodec = null;
			}catch (Throwable t) {}
		}
	}

}
