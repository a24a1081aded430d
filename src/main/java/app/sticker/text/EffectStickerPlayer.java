/*
 * Plays frame-sequence sticker animations over an image. Frames are read from directories of
 * numbered png files into StickerAnimation lists and handed to a StickerLayerManager that
 * attachLayout builds. Setting an effect flags needsRefresh; onEffectSet or the next render then
 * runs prepareEffect, which reloads frames and shows or hides the view through handler messages.
 * applyStickers places the stickers once a preview state and an attached view exist. Playback time
 * comes straight from the frame timestamp when the pipeline's timing loops, and otherwise from a
 * Timer that advances elapsed under lock. attachLayout must run before the methods that
 * dereference renderer unchecked.
 */
package app.sticker.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;

import arcsoft.aisg.selfextui.GLLayout;

import com.jalsario.aplbase.data.EffectData;
import com.jalsario.sticker.data.StickerAnimation;
import com.jalsario.sticker.data.StickerNode;
import com.jalsario.sticker.visual.sticker.Sticker;
import com.jalsario.sticker.visual.sticker.StickerView2;

import render.ElapsedTimeListener;
import gl.render.RenderPipeline;

import app.assets.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import effect.EffectState;
import effect.EffectStatus;
import effect.EffectTiming;
import effect.FrameData;

import lookup.IndexLookup;

import org.json.JSONObject;

public class EffectStickerPlayer extends EffectLayerBase<EffectData> implements ElapsedTimeListener, StickerView2.StickerEffectHost {
    StickerLayerManager renderer;
    TimerTask timerTask;
    Timer timer;
    /**
     * With 180 fps, frameInterval is 1000 / 180 = 5 by integer division, so the timer period and
     * each tick's step are both 5.
     */
    int fps = 180;
    long frameInterval = 1000 / fps;
    long duration;
    long elapsed;
    /**
     * Guards elapsed, which the timer thread increments while seeks and position queries set or
     * read it.
     */
    Object lock = new Object();
    List<StickerAnimation> stickerFrames;
    /**
     * Set when prepareEffect starts a rebuild and cleared when applyStickers completes it or
     * prepareEffect bails out; while set, prepareEffect returns at once.
     */
    boolean updating;
    boolean seeking;

    public EffectStickerPlayer(Context context, int effectType) {
        super(context);
        this.effectType = effectType;
        // This key is passed to the renderer in attachLayout.
        effectKey = IndexLookup.findKey(effectType);
    }

    private void setElapsedTime(long elapsed) {
        synchronized (lock) {
            this.elapsed = elapsed;
        }
    }

    private void startTimer() {
        // A second call does nothing while both timer fields exist; cancelTimer nulls them so that
        // a later call builds a new Timer.
        if (timer != null && timerTask != null) return;
        timer = new Timer();
        // Seeds elapsed from timeMs divided by 1000, the same scale onSeek uses.
        setElapsedTime(timeMs / 1000);
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // While the view is shown or a seek runs, ticks are dropped rather than queued.
                if (isPaused()) return;
                synchronized (lock) {
                    elapsed += getFrameInterval();
                    // The bound from getMaxElapsed is divided by 1000 again, so elapsed wraps to 0
                    // once it passes about 9.2 trillion.
                    if (elapsed > getMaxElapsed() / 1000) {
                        elapsed = 0;
                    }
                    setTimeMs(elapsed);
                }

            }
        };
        timer.schedule(timerTask, 0, getFrameInterval());
    }

    private Bitmap getPreviewBitmap(FrameData frameData) {
        if (renderer == null
                || !renderer.isStickerViewShown()
                || !renderer.hasStickers()) return null;
        return renderer.getStickerBitmap();
    }

    @Override
    public void onRelease() {

    }

    private boolean hasSticker() {
        return getData() != null
                && hasReadyFrame();
    }

    // keeps elapsed * 1000 inside the range of a long
    private long getMaxElapsed() {
        // With the 5 interval this is Long.MAX_VALUE / 1000 - 10, two intervals below that
        // quotient.
        return Long.MAX_VALUE / 1000L - getFrameInterval() * 2;
    }

    private long getElapsed() {
        synchronized (lock) {
            return elapsed;
        }
    }

    private boolean hasReadyFrame() {
        if (stickerFrames == null) return false;
        for (StickerAnimation animation : stickerFrames) {
            if (animation.hasFrames()) return true;
        }
        return false;
    }

    private long getFrameInterval() {
        return frameInterval;
    }

    // frames are png files named <name>_<index>; a json file may set the frame rate
    private StickerAnimation loadFrames(EffectData data) {
        // Missing data or path yields no animation; for effect type 6 the renderer's sticker state
        // is also reset, which needs a non-null renderer.
        if (data == null || TextUtils.isEmpty(data.path)) {
            if (6 == effectType) {
                renderer.resetStickerState();
            }
            return null;
        }
        File dir = new File(data.path);
        if (TextUtils.isEmpty(data.path)
                || !dir.isDirectory()) {
            return null;
        }
        // listFiles returns null on an I/O error, which is handled like an empty directory.
        File[] frames = dir.listFiles();
        if (frames == null || frames.length == 0) {
            return null;
        }
        Map<Integer, String> frameMap = new HashMap<>();
        List<Integer> rawFrames = new ArrayList<>();
        StickerAnimation animation = new StickerAnimation(effectType);
        // Each name is taken after the last slash and split at its last dot; files without a dot
        // are skipped, and only png and json extensions, in any case, are used.
        for (File frame : frames) {
            String path = frame.getAbsolutePath();
            String name;
            int dotIndex;
            int rawIndex = path.lastIndexOf("/");
            if (rawIndex < 0) continue;
            rawIndex++;
            name = path.substring(rawIndex);
            dotIndex = name.lastIndexOf(".");
            if (dotIndex < 0) continue;
            String ext = name.substring(dotIndex + 1);
            if ("png".equalsIgnoreCase(ext)) {
                String[] parts = name.substring(0, dotIndex).split("_");
                if (parts != null) {
                    try {
                        // The index is the text after the last underscore: heart_12.png and 12.png
                        // both give 12, while cover.png throws, is printed and is skipped. Two
                        // files with the same index both add it to rawFrames while the map keeps
                        // the later path, so that path is listed twice.
                        int current = Integer.valueOf(parts[parts.length - 1]);
                        rawFrames.add(current);
                        frameMap.put(current, path);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if ("json".equalsIgnoreCase(ext)) {
                try {
                    // A json file that fails to read or parse is printed and ignored; without a
                    // frameRate key, fps is not set here.
                    JSONObject object = new JSONObject(FileUtils.readFileText(path));
                    if (object.has("frameRate")) {
                        animation.setFps(object.getInt("frameRate"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // With no png frames the animation is still returned, empty and unlabelled, so
        // hasReadyFrame does not count it.
        if (rawFrames.isEmpty()) return animation;
        // Numeric sorting orders indices 10, 2, 1 as 1, 2, 10 rather than in string order.
        Collections.sort(rawFrames);
        for (Integer i : rawFrames) {
            String loc = frameMap.get(i);
            animation.getFrames().add(loc);
        }
        animation.setLabel(data.id);
        return animation;
    }

    private void prepareFrames(EffectData data) {
        // Frees the previous effect's animations first, so the list holds only the current effect.
        releaseFrames();
        if (stickerFrames == null) stickerFrames = new ArrayList<>();
        if (data instanceof StickerNode) {
            StickerNode stickerData = (StickerNode) data;
            if (stickerData.getChildren() != null) {
                // Each child with loadable frames becomes its own animation and keeps the child's
                // matrix for placement.
                for (StickerNode node : stickerData.getChildren()) {
                    StickerAnimation animation = loadFrames(node);
                    if (animation == null) continue;
                    animation.matrix = node.getMatrix();
                    stickerFrames.add(animation);
                }
            } else {
                StickerAnimation animation = loadFrames(data);
                if (animation != null) {
                    stickerFrames.add(animation);
                }
            }
        } else {
            StickerAnimation animation = loadFrames(data);
            if (animation != null) {
                stickerFrames.add(animation);
            }
        }
    }

    private void applyStickers() {
        // Runs only mid-rebuild, with a refresh flagged, frames loaded and the view attached;
        // otherwise observeLayout retries it later.
        if (!needsRefresh.get()
                || !updating
                || !hasSticker()
                || renderer == null
                || !renderer.isAttached()) {
            return;
        }
        RenderPipeline pipeline = this.pipeline;
        EffectState data = pipeline != null ? pipeline.getPreviewState() : null;
        // needsRefresh stays set until a preview state exists, so the pending placement is not
        // lost.
        if (data == null) return;
        needsRefresh.set(false);
        if (stickerFrames != null && !stickerFrames.isEmpty()) {
            for (StickerAnimation animation : stickerFrames) {
                // A matrix with a non-zero center places the sticker exactly; a zero center counts
                // as unset and the renderer places it. Both calls receive the inverse of the
                // preview's mirrored flag.
                if (animation.matrix != null
                        && animation.matrix.getCenterX() != 0) {
                    renderer.addStickerWithMatrix(animation, !data.mirrored, animation.matrix);
                } else {
                    renderer.addStickerFromData(animation, !data.mirrored);
                }
            }
            EffectData effectData = getData();
            if (effectData instanceof StickerNode) {
                ((StickerNode) effectData).resetMatrices();
            }
        }
        setRotation(data.mirrored ? 16 : 1);
        // Ends the rebuild that prepareEffect began, letting the next refresh start.
        updating = false;
    }

    @Override
    public void onEffectSet(EffectData data) {
        super.onEffectSet(data);
        synchronized (stateLock) {
            // A pending renderer request is served instead of a rebuild; only when none is pending
            // is a refresh flagged and started.
            if (!handleRequest()) {
                needsRefresh.set(true);
                prepareEffect(null);
            }
        }
    }

    private void prepareEffect(FrameData data) {
        // With no renderer, needsRefresh stays set so that a later render can retry.
        if (!needsRefresh.get() || updating || renderer == null) return;
        updating = true;
        resetIfInvalid();
        RenderPipeline pipeline = this.pipeline;
        if (pipeline != null) {
            EffectTiming timing = pipeline.getTiming();
            // With a pipeline but no positive duration the view is hidden and the rebuild is
            // abandoned; with no pipeline this check is skipped.
            if (timing == null || timing.duration <= 0) {
                sendRenderMessage(false, false);
                updating = false;
                return;
            }
            duration = timing.duration;
            if (timing.looping) {
                setStickerEditable(true, false);
            }
        }
        // Frames are loaded even after resetIfInvalid, so invalid data ends in the hide branch
        // below.
        prepareFrames(getData());
        if (!hasSticker()) {
            sendRenderMessage(false, false);
            updating = false;
            return;
        }
        // Shows the view before placing stickers; if applyStickers cannot run yet, updating stays
        // true until observeLayout completes it.
        sendRenderMessage(true, false);
        applyStickers();
    }

    private boolean handleRequest() {
        // Drops any queued show/hide and shows the view, with fixedScale following looping; the
        // return value tells whether a request was pending.
        if (renderer.pending) {
            handler.removeMessages(1);
            renderer.fixedScale = isLooping();
            sendRenderMessage(true, false);
            return true;
        }
        return false;
    }

    private void resetPlayback() {
        if (renderer != null) renderer.resetStickerState();
        releaseFrames();
        cancelTimer();
    }

    @Override
    public void setRotation(int rotation) {
        // An unchanged rotation returns early; otherwise touch is enabled when shown, disabled
        // when only visible, and left alone when neither.
        if (this.rotation == rotation) return;
        this.rotation = rotation;
        if (isShown()) {
            setPlaying(true);
        } else if (isVisible()) {
            setPlaying(false);
        }
    }

    private void resetIfInvalid() {
        EffectData data = getData();
        // Playback resets for effect type 6, node data, missing data or an empty path; plain data
        // with a path keeps its timer.
        if (6 == effectType
                || data instanceof StickerNode
                || data == null
                || TextUtils.isEmpty(data.path)) {
            resetPlayback();
        }
    }

    private void releaseFrames() {
        if (stickerFrames != null) {
            for (StickerAnimation animation : stickerFrames) {
                animation.clearFrames();
            }
            stickerFrames.clear();
        }
    }

    private void sendRenderMessage(boolean show, boolean autoReset) {
        // Only the latest show/hide request stays queued. arg1 carries show and arg2 autoReset;
        // handleMessage reads both back.
        handler.removeMessages(1);
        Message message = handler.obtainMessage();
        message.what = 1;
        message.arg1 = show ? 1 : 0;
        message.arg2 = autoReset ? 1 : 0;
        handler.sendMessage(message);
    }

    private void setPlaying(boolean isPlaying) {
        renderer.setStickerTouchEnabled(isPlaying);
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    public void attachLayout(GLLayout layout) {
        // Only the first call builds the manager, and later layouts are ignored; this instance
        // becomes both its source and its control listener.
        if (renderer == null) {
            renderer = new StickerLayerManager(layout);
            renderer.key = effectKey;
            renderer.effectType = effectType;
            renderer.source = this;
            renderer.controlListener = this;
        }
    }

    private boolean isPaused() {
        return isShown() || seeking;
    }

    public List<Sticker> getStickers() {
        return renderer.getStickerList();
    }

    public int getStickerAlpha() {
        return renderer.getStickerAlpha();
    }

    public boolean isStickerViewEmpty() {
        return renderer.isStickerViewEmpty();
    }

    public void setStickerEditable(boolean editable, boolean animate) {
        renderer.setStickerEditable(editable, animate);
    }

    public boolean isRunning() {
        return renderer.isStickerActive();
    }

    @Override
    public EffectStatus getFrame() {
        RenderPipeline pipeline = this.pipeline;
        if (pipeline != null) {
            return new EffectStatus(pipeline.getTiming(), pipeline.getPreviewState());
        }
        return null;
    }

    @Override
    public void observeLayout() {
        // Called once layout is ready, so it retries any placement that applyStickers skipped
        // earlier.
        applyStickers();
    }

    public void setStickerList(List<Sticker> stickers, boolean inEditMode) {
        // For effect type 6, the data is rebuilt from the first sticker's animation label, or set
        // to null when there is none; calling super bypasses this class's refresh in onEffectSet.
        if (6 == effectType) {
            EffectData effectData = null;
            if (stickers != null
                    && !stickers.isEmpty()) {
                StickerAnimation animation = stickers.get(0).getData();
                if (animation != null) {
                    effectData = new EffectData();
                    effectData.id = animation.getLabel();
                }
            }
            super.onEffectSet(effectData);
        }
        // Cleared so the next render does not rebuild over the list set here.
        if (needsRefresh.get()) {
            needsRefresh.set(false);
        }

        renderer.setStickers(stickers, inEditMode);
    }

    public void setStickerAlpha(int alpha) {
        renderer.setStickerAlpha(alpha);
    }

    @Override
    public Bitmap getBitmap() {
        return null;
    }

    public void setStickerListener(StickerView2.StickerOperationListener listener) {
        renderer.addOperationListener(listener);
    }

    @Override
    public void onSeek(long position, boolean seeking) {
        // A seek to 2000999 sets elapsed to 2000 and pushes 2000000, dropping the remainder; timer
        // ticks stay skipped until seeking is false.
        timeMs = position;
        this.seeking = seeking;
        if (seeking) {
            setElapsedTime(position / 1000);
            setTimeMs(elapsed);
        }
    }

    @Override
    public long getPosition() {
        return getElapsed();
    }

    public void setTimeMs(long position) {
        // Multiplies by 1000, undoing the division in onSeek and startTimer.
        renderer.setStickerTimestamp(position * 1000);
    }

    @Override
    public Bitmap render(FrameData frame) {
        timeMs = frame.timestamp;
        synchronized (stateLock) {
            // Shares stateLock with onEffectSet so a rebuild and request handling do not
            // interleave.
            if (needsRefresh.get()) {
                prepareEffect(frame);
            }
            handleRequest();
        }
        // Looping timing passes the frame timestamp straight through; otherwise the internal timer
        // drives playback, and this call starts it only once.
        if (isLooping()) {
            renderer.setStickerTimestamp(timeMs);
        } else {
            startTimer();
        }
        // Only composite frames get a preview bitmap.
        return frame.composite ? getPreviewBitmap(frame) : null;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // A null renderer drops the request, and other message codes are ignored.
            case 1:
                if (renderer != null) {
                    renderer.setStickerViewVisible(msg.arg1 == 1, msg.arg2 == 1);
                }
                break;
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // The sticker view is hidden when this layer becomes visible, and shown again on hide only
        // if stickers exist or a list is still queued.
        if (visible) {
            sendRenderMessage(false, false);
        } else {
            if (renderer.hasStickersOrPending()) {
                sendRenderMessage(true, false);
            }
        }
    }

    @Override
    public boolean isLooping() {
        RenderPipeline pipeline = this.pipeline;
        if (pipeline != null) {
            // This local is the pipeline timing, not the renderer field; the result is false
            // without a pipeline or timing.
            EffectTiming renderer = pipeline.getTiming();
            return renderer != null && renderer.looping;
        }
        return false;
    }

    @Override
    public void stopEffect() {
        resetPlayback();
        if (renderer != null) renderer.removeStickerView();
    }
}
