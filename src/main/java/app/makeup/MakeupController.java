package app.makeup;

import android.os.Handler;
import android.os.Looper;

import callback.ResultCallback;
import app.animation.frame.FrameSequenceLoader;
import app.frame.effect.FrameEffectData;
import app.layout.frame.FrameLayoutProcessor;
import app.sticker.overlay.EffectStickerController;
import app.sticker.text.EffectStickerPlayer;
import app.sticker.text.TextStickerController;
import app.video.playback.BaseDecoder;
import app.video.playback.VideoFrameDecoder;
import app.video.playback.MediaSource;
import app.video.playback.PlaybackController;
import app.video.playback.PlaybackListener;
import app.video.playback.SampleListener;
import app.video.playback.VideoPlayer;
import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.selfextui.GLLayout;
import arcsoft.pssg.engineapi.FaceInfo;
import arcsoft.pssg.engineapi.MakeupParamsChangedListener;
import arcsoft.pssg.engineapi.ProcessThread;
import com.jalsario.aplbase.data.EffectData;
import com.jalsario.layout.data.LayoutData;
import com.jalsario.sticker.data.StickerMatrixInfo;
import com.jalsario.sticker.data.text.TextStyleData;
import com.jalsario.sticker.visual.sticker.Sticker;
import effect.BeautyEffect;
import effect.Effect;
import effectdata.AnimationState;
import overlay.ParticleOverlay;
import effect.EffectState;
import ui.geometry.Ratio;

import java.util.List;

/**
 * The video makeup edit session: feeds the player's decoded frames to the live makeup engine
 * ({@link CallaVelProcessor}) and shows its output in the GL layout; reports the session's
 * progress to its {@link MakeupListener}.
 */
public class MakeupController implements PlaybackListener, SampleListener, CallaVelProcessor.ResultListener,
        MakeupParamsChangedListener {

    public interface MakeupListener {
        /** 1 = waiting for the engine's parameters. */
        void onModeChanged(int mode);

        void onLiveParamsChanged();

        void onTimestamp(long timestamp);

        void onPreviewStart();

        void onPreviewStop();
    }

    /** The engine's effect ids of the frame, animation, filter, overlay, sticker, text sticker and layout layers. */
    private static final int FRAME_LAYER = 1;
    private static final int ANIMATION_LAYER = 2;
    private static final int LAYOUT_LAYER = 9;
    private static final int FILTER_LAYER = 5;
    private static final int OVERLAY_LAYER = 6;
    private static final int STICKER_LAYER = 7;
    private static final int TEXT_LAYER = 8;
    private static final int WATERMARK_LAYER = 3;

    public final CallaVelProcessor engine;
    public MakeupListener listener;
    /** The running export's length (us) and output size, set by startRecord. */
    public final RecordInfo recordInfo = new RecordInfo();

    private final GLLayout layout;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final EffectState previewState = new EffectState();
    private MediaSource source;
    private Ratio previewSize;
    private float intensity = 1f;
    private int faceWidth;
    private int faceHeight;
    /** The first frame of this session (NV21, as the engine takes it), for a GL view that shows none. */
    private RawImage firstFrame;

    private MakeupController(GLLayout layout, CallaVelProcessor engine) {
        this.layout = layout;
        this.engine = engine;
        engine.setResultListener(this);
        engine.setParamsChangedListener(this);
    }

    public static MakeupController create(GLLayout layout) {
        return new MakeupController(layout, CallaVelProcessor.create());
    }

    /**
     * Starts the engine's worker threads and face tracker, then reports true on the main thread.
     */
    public void loadResourcesAndShow(ResultCallback<Boolean> callback) {
        engine.init(null, layout.getContext());
        previewState.enabled = true;
        mainHandler.post(() -> {
            if (callback != null) {
                callback.accept(Boolean.TRUE);
            }
        });
    }

    /**
     * Hands the video to the player, which opens it and then sends its frames here; reports
     * whether the video could be prepared.
     */
    public void applyCameraLive(MediaSource source, boolean mirror, ResultCallback<Boolean> callback) {
        this.source = source;
        engine.setMirrorOutput(mirror);
        previewState.mirrored = mirror;
        VideoPlayer player = PlaybackController.getInstance().getPlayer();
        if (source == null || player == null) {
            if (callback != null) {
                callback.accept(Boolean.FALSE);
            }
            return;
        }
        player.reopen(source, false, ok -> {
            if (callback != null) {
                callback.accept(ok);
            }
        });
    }

    public void stopPreview() {
        if (PlaybackController.getInstance().getPlayer() != null) {
            PlaybackController.getInstance().getPlayer().pause();
        }
    }

    public void release() {
        releaseResources();
        engine.destroy();
    }

    public void releaseResources() {
        engine.release();
    }

    /** Drops every makeup item and effect state, back to the unmade video. */
    public void resetMakeupDefaults() {
        engine.resetEffects();
        engine.refresh();
    }

    public void resetMakeupOverlay() {
        engine.resetFilters();
        engine.refresh();
    }

    public void setCameraEnabled(boolean enabled) {
        previewState.enabled = enabled;
        engine.active = enabled;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public float getIntensity() {
        return intensity;
    }

    /** The size the engine renders the preview at. */
    public void setPreviewSize(Ratio size) {
        this.previewSize = size;
        if (size != null) {
            engine.outputWidth = size.first;
            engine.outputHeight = size.second;
        }
    }

    public Ratio getPreviewSize() {
        return previewSize;
    }

    public MediaSource getSource() {
        return source;
    }

    /**
     * Puts a text style on the video through the text sticker layer (effect 8), which is created
     * and attached to the GL layout on first use.
     */
    public void applyTextStyle(TextStyleData style, List<Sticker> stickers, StickerMatrixInfo matrixInfo, boolean refresh) {
        TextStickerController text = (TextStickerController) engine.findEffect(TEXT_LAYER);
        if (text == null) {
            text = new TextStickerController(layout.getContext(), TEXT_LAYER);
            text.id = TEXT_LAYER;
            text.attachLayer(layout);
            engine.addEffect(text);
        }
        if (matrixInfo != null) {
            text.setMatrixInfo(matrixInfo);
        }
        if (stickers != null) {
            text.setStickers(stickers, false);
        }
        text.setTextStyle(style);
        if (refresh) {
            engine.refresh();
        }
    }

    /** Puts the filter (effect 5) on the video; the filter layer is created on first use. */
    public void applyFaceEffect(EffectData data, int intensity, boolean refresh) {
        BeautyEffect filter = (BeautyEffect) engine.findEffect(FILTER_LAYER);
        if (filter == null) {
            filter = new BeautyEffect(layout.getContext());
            filter.id = FILTER_LAYER;
            engine.addEffect(filter);
        }
        filter.setData(data);
        filter.setIntensity(intensity);
        if (refresh) {
            engine.refresh();
        }
    }

    /** Puts an overlay (effect 6) on the video. */
    public void applyStickerEffect(EffectData data, List<Sticker> stickers, boolean refresh) {
        applyStickerLayer(OVERLAY_LAYER, data, stickers, refresh);
    }

    /** Puts stickers (effect 7) on the video. */
    public void applyDecorEffect(EffectData data, List<Sticker> stickers, boolean refresh) {
        applyStickerLayer(STICKER_LAYER, data, stickers, refresh);
    }

    private void applyStickerLayer(int id, EffectData data, List<Sticker> stickers, boolean refresh) {
        EffectStickerPlayer player = (EffectStickerPlayer) engine.findEffect(id);
        if (player == null) {
            player = new EffectStickerPlayer(layout.getContext(), id);
            player.id = id;
            player.attachLayout(layout);
            engine.addEffect(player);
        }
        player.setData(data);
        if (stickers != null) {
            player.setStickerList(stickers, false);
        }
        if (refresh) {
            engine.refresh();
        }
    }

    /** Puts a frame (effect 1) on the video; the frame layer is created on first use. */
    public void applyFrameEffect(FrameEffectData data, boolean refresh) {
        FrameSequenceLoader frame = (FrameSequenceLoader) engine.findEffect(FRAME_LAYER);
        if (frame == null) {
            frame = new FrameSequenceLoader(layout.getContext());
            frame.id = FRAME_LAYER;
            frame.attachLayout(layout);
            engine.addEffect(frame);
        }
        frame.start(data);
        if (refresh) {
            engine.refresh();
        }
    }

    /** Puts a particle animation (effect 2) on the video, or takes it off with null. */
    public void setAnimation(AnimationState state, boolean refresh) {
        ParticleOverlay animation = (ParticleOverlay) engine.findEffect(ANIMATION_LAYER);
        if (animation == null) {
            animation = new ParticleOverlay(layout.getContext());
            animation.id = ANIMATION_LAYER;
            animation.attachLayout(layout);
            engine.addEffect(animation);
        }
        animation.setConfig(state);
        if (refresh) {
            engine.refresh();
        }
    }

    /** Puts a layout (effect 9) on the video, or takes it off with null. */
    public void setLayout(LayoutData data, boolean refresh) {
        FrameLayoutProcessor processor = (FrameLayoutProcessor) engine.findEffect(LAYOUT_LAYER);
        if (processor == null) {
            processor = new FrameLayoutProcessor(layout.getContext());
            processor.id = LAYOUT_LAYER;
            processor.initProcessor(layout);
            engine.addEffect(processor);
        }
        processor.setLayoutData(data);
        if (refresh) {
            engine.refresh();
        }
    }

    // Share screen: its preview session and its export (record) session

    /** Hands the shared player to this session, then the video to the player. */
    public void attachVideo(MediaSource source, boolean restart, ResultCallback<Boolean> callback) {
        this.source = source;
        VideoPlayer player = PlaybackController.getInstance().obtainPlayer(layout.getContext());
        PlaybackController.getInstance().attach(this, this);
        player.reopen(source, restart, callback);
    }

    public void play() {
        PlaybackController.getInstance().getPlayer().resume();
    }

    public void pause() {
        PlaybackController.getInstance().getPlayer().pause();
    }

    public boolean isPrepared() {
        return PlaybackController.getInstance().getPlayer().isPrepared();
    }

    public void seekTo(int positionUs, ResultCallback<Boolean> callback) {
        PlaybackController.getInstance().getPlayer().seek(positionUs, callback);
    }

    /** Shows the cached frame nearest positionUs while the play bar is dragged. */
    public void previewSeek(int positionUs) {
        PlaybackController.getInstance().getPlayer().seekAndRender(engine, positionUs);
    }

    public void setAudioEnabled(boolean enabled) {
        PlaybackController.getInstance().getPlayer().setMuted(!enabled);
    }

    public void setVolume(float volume) {
        PlaybackController.getInstance().getPlayer().setVolume(volume);
    }

    public void setLoop(boolean loop) {
        PlaybackController.getInstance().getPlayer().setLooping(loop);
    }

    /** Puts the watermark (effect 3) on the video, with its remove button over the GL layout. */
    public void addWatermark() {
        EffectStickerController watermark = new EffectStickerController(layout.getContext());
        watermark.id = WATERMARK_LAYER;
        watermark.attachOverlay(layout);
        engine.addEffect(watermark);
    }

    public void removeLayer(int id) {
        Effect<?> layer = engine.findEffect(id);
        if (engine.removeEffect(layer)) {
            layer.destroy();
        }
    }

    public void setOutputSize(Ratio size) {
        engine.outputWidth = size.first;
        engine.outputHeight = size.second;
        recordInfo.width = size.first;
        recordInfo.height = size.second;
    }

    /** Records the attached video, as the engine shows it, to path; the watermark goes on first when asked for. */
    public void startRecord(String path, boolean mirror, boolean watermark) {
        if (watermark && engine.findEffect(WATERMARK_LAYER) == null) {
            addWatermark();
        }
        VideoPlayer player = PlaybackController.getInstance().getPlayer();
        recordInfo.duration = player.primaryDecoder != null ? player.primaryDecoder.durationUs : 0;
        if (engine.startRecording(path, recordInfo.duration / 1000, mirror)) {
            player.resume();
        }
    }

    /** The recording ended: the player stops feeding the engine. */
    public void finishRecord() {
        stopPreview();
    }

    /** Stops an export: the recording is dropped and the player stops. */
    public void stopRecord() {
        engine.abortRecording();
        stopPreview();
    }

    public static class RecordInfo {
        public long duration;
        public int width;
        public int height;
    }

    /** Gives the GL view this session's first frame when it shows none (its GL work does not run here). */
    public void showFrameIfNone() {
        if (firstFrame != null && layout.getGLImageView().RawImageObj() == null) {
            layout.getGLImageView().setImageObj(firstFrame, null);
        }
    }

    public int getFaceWidth() {
        return faceWidth;
    }

    public int getFaceHeight() {
        return faceHeight;
    }

    // PlaybackListener

    @Override
    public void onStart() {
        previewState.playing = true;
        if (listener != null) {
            listener.onPreviewStart();
        }
    }

    @Override
    public void onPause() {
        previewState.playing = false;
    }

    @Override
    public void onStop() {
        previewState.playing = false;
        if (listener != null) {
            listener.onPreviewStop();
        }
    }

    // SampleListener

    @Override
    public void onSample(byte[] sampleData, int w, int h, long timeUs) {
        if (w != faceWidth || h != faceHeight) {
            // The engine scales each frame from the video's size to the preview size; the effect layers loop over the
            // video's length.
            engine.updateFrameInfo(false, 0, PlaybackController.getInstance().getPlayer().primaryDecoder.durationUs, w, h);
        }
        faceWidth = w;
        faceHeight = h;
        engine.processFrame(null, sampleData, w, h, timeUs);
        if (firstFrame == null) {
            firstFrame = RawImage.createBy(w, h, RawImage.FORMAT_NV21);
            firstFrame.copyDataWithMirror(sampleData, w, h, RawImage.FORMAT_NV21, 0);
        }
        if (listener != null) {
            listener.onTimestamp(timeUs);
        }
    }

    @Override
    public void onEnd() {
        previewState.playing = false;
        engine.endRecording();
    }

    @Override
    public void onReady(BaseDecoder owner, boolean restarting) {
        // The engine paces its render thread by the video's frame rate, needed before the first frame.
        engine.setFrameRate(((VideoFrameDecoder) owner).frameRate);
    }

    // CallaVelProcessor.ResultListener

    @Override
    public void onProcessFinished() {
    }

    @Override
    public EffectState getPreviewInfo() {
        return previewState;
    }

    @Override
    public GLLayout getGLLayout() {
        return layout;
    }

    @Override
    public void onEntityReady(ProcessThread.RequestEntity entity) {
    }

    @Override
    public void onSkinAnalysis(RawImage img, FaceInfo info) {
    }

    // MakeupParamsChangedListener

    @Override
    public void callaVelParamsChanged() {
        if (listener != null) {
            listener.onLiveParamsChanged();
        }
    }

    @Override
    public boolean needWaitParamsReady() {
        return false;
    }
}
