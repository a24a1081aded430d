/*
 * Plays a folder of PNG frames as a timed animation, or renders one or more configured frame
 * assets into a single bitmap; `data.position` chooses the mode. `start` stores the data and marks
 * it dirty. It then either runs `render` on a background executor or clears the output. `render`
 * rebuilds through `refreshFrames` while dirty. In animation mode a `Timer` advances `elapsedTime`
 * and calls `seekTo`, which decodes the frame for that time into `currentBitmap`. The timer
 * thread, `render` and `getBitmap` share `currentBitmap` under `bitmapLock` and `elapsedTime`
 * under `timeLock`. Renderer work goes through handler messages 1 and 5.
 */
package app.animation.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;

import arcsoft.aisg.selfextui.GLLayout;

import com.jalsario.frame.data.ConfigBase;
import com.jalsario.frame.data.FrameConfig;

import effect.Effect;

import executor.BackgroundExecutor;

import ui.geometry.AspectRatios;
import ui.geometry.Pair2;
import ui.geometry.Ratio;

import app.frame.render.BitmapOps;

import lookup.IndexLookup;

import app.frame.effect.FrameEffectData;

import gl.render.BitmapSource;

import effect.EffectState;
import effect.EffectStatus;
import effect.EffectTiming;
import effect.FrameData;

import app.assets.BitmapUtils;
import app.assets.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class FrameSequenceLoader extends Effect<FrameEffectData> implements BitmapSource {

    /**
     * Set to true just before `resetState` so that `recycleBitmap` frees `currentBitmap`; set back
     * to false whenever a new bitmap is about to be stored or the old one recycled directly.
     */
    AtomicBoolean outputStale = new AtomicBoolean();
    /**
     * Frames per second, kept at 10 unless a `config.json` supplies `frameRate`; a loaded value
     * stays for later loads.
     */
    int frameRate = 10;
    Object timeLock = new Object();
    /**
     * Milliseconds: seeded from `startTime / 1000` and advanced by the frame interval on each
     * timer tick.
     */
    long elapsedTime;
    Timer timer;
    TimerTask timerTask;
    /**
     * Set by `updateTime` and `stopTimer` and cleared by `startTimer`; timer ticks do nothing
     * while it is true.
     */
    boolean paused;

    /**
     * Guarded by `bitmapLock`; callers outside only ever receive copies, so the instance can be
     * recycled and replaced here.
     */
    Bitmap currentBitmap;
    /**
     * Effect time at 1000 units per millisecond, taken from `updateTime` and from each `render`'s
     * timestamp.
     */
    long startTime;
    List<String> framePaths;
    /**
     * -1 means no frame is shown, so the next `seekTo` with a non-negative time always decodes.
     */
    int currentFrameIndex = -1;
    LayoutRenderer renderer;
    /**
     * Zero until `getFrameInterval` first computes it.
     */
    long frameIntervalMs;
    /**
     * Canvas size from the last animated refresh; `seekTo` center-crops every decoded frame to it.
     */
    int targetWidth;
    int targetHeight;
    Object bitmapLock = new Object();

    public FrameSequenceLoader(Context context) {
        super(context);
        effectType = 1;
        effectKey = IndexLookup.findKey(effectType);
    }

    @Override
    public void reset() {
        super.reset();
        // Clearing the index as well as the clock forces a redraw even if the next time maps to
        // the previously shown frame.
        setElapsedTime(0);
        currentFrameIndex = -1;
    }

    @Override
    public void observeLayout() {
    }

    private void setElapsedTime(long time) {
        synchronized (timeLock) {
            elapsedTime = time;
        }
    }

    @Override
    public void applyFrameRate(int rate) {
        super.applyFrameRate(rate);
    }

    /**
     * The renderer is created only once, so later calls with another layout are ignored;
     * `handleMessage` does nothing until this has run.
     */
    public void attachLayout(GLLayout renderLayout) {
        if (renderer == null) {
            renderer = new LayoutRenderer(renderLayout);
            renderer.effectKey = effectKey;
            renderer.effect = this;
        }
    }

    public void start(FrameEffectData data) {
        super.setData(data);
        // Marking dirty makes the next `render` rebuild frames from the new data.
        dirty.set(true);
        if (pipeline != null) {
            FrameData flat = pipeline.getFrameData();
            if (flat != null && flat.isReady()) {
                // With ready frame data the rebuild runs off the calling thread; otherwise the old
                // output is cleared and waits for a later `render`.
                BackgroundExecutor.getInstance().execute(() -> runPrepare(flat));
                return;
            }
        }
        outputStale.set(true);
        resetState();
    }

    /**
     * Does nothing while both timer and task exist; `stopTimer` nulls both, so this is the only
     * way a new `Timer` is created (a cancelled `java.util.Timer` cannot be rescheduled).
     */
    private void startTimer() {
        if (timer == null || timerTask == null) {
            timer = new Timer();
            setElapsedTime(startTime / 1000);
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Skipped ticks leave `elapsedTime` unchanged, so playback resumes from the
                    // same frame when the effect becomes visible or unpaused.
                    if (isBusy()) {
                        return;
                    }
                    synchronized (timeLock) {
                        elapsedTime += getFrameInterval();

                        // wrap around before the value overflows
                        if (elapsedTime > getMaxElapsed() / 1000) {
                            elapsedTime = 0;
                        }

                        // `seekTo` takes effect-time units, so milliseconds are multiplied back by
                        // 1000.
                        seekTo(elapsedTime * 1000);
                    }
                }
            };
            paused = false;
            // Fixed-delay schedule at the frame interval, e.g. 10 fps ticks about every 100 ms,
            // each adding 100 ms.
            timer.schedule(timerTask, 0, getFrameInterval());
        }
    }

    /**
     * Returns null for missing or empty frame lists. One frame is returned as rendered; with
     * several, failed frames are left out and the rest go to `mergeToFirstSize`.
     */
    public Bitmap composeFrame(Context context, FrameEffectData data, FrameData flat) {
        if (data == null || data.frames == null || data.frames.isEmpty()) {
            return null;
        }
        Bitmap bmp = null;
        boolean validResult = true;
        if (1 == data.frames.size()) {
            bmp = renderFrame(context, data, data.frames.get(0), flat);
            validResult = bmp != null;
        } else {
            List<Bitmap> bitmaps = new ArrayList<>();
            for (FrameConfig frame : data.frames) {
                Bitmap temp = renderFrame(context, data, frame, flat);
                if (temp != null) {
                    bitmaps.add(temp);
                } else {
                    validResult = false;
                }
            }
            bmp = BitmapUtils.mergeToFirstSize(bitmaps, true);
        }
        // dirty is cleared only if every frame rendered, so a failed frame is retried on the next
        // render.
        if (dirty.get() && validResult) {
            dirty.set(false);
        }
        return bmp;
    }

    @Override
    public EffectStatus getFrame() {
        // Always returns null.
        return null;
    }

    /**
     * With data present only the dirty flag is raised for the next `render`; without data the
     * output is cleared now.
     */
    @Override
    public void requestRefresh() {
        if (getData() != null) {
            dirty.set(true);
        } else {
            outputStale.set(true);
            resetState();
        }
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        // Posts message 1 with `arg1` carrying the active flag and `arg2` as 0.
        sendRenderMessage(active, false);
    }

    /**
     * Reads the pipeline's timing state, not the local `paused` field; with no pipeline or timing
     * it reports false.
     */
    public boolean isPaused() {
        if (pipeline != null) {
            EffectTiming timing = pipeline.getTiming();
            if (timing != null) {
                return timing.paused;
            }
        }
        return false;
    }

    @Override
    public void updateTime(long effectTime, boolean paused) {
        startTime = effectTime;
        this.paused = paused;
        if (paused) {
            setElapsedTime(startTime / 1000);
            seekTo(startTime);
        }
    }

    @Override
    public void destroy() {
        // The timer is stopped before the bitmap is cleared and the renderer released.
        stopTimer();
        outputStale.set(true);
        resetState();
        if (renderer != null) {
            renderer.release();
        }
    }

    private void stopTimer() {
        // Setting `paused` makes any tick that starts after this return without seeking.
        paused = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    private boolean isBusy() {
        return isReleased() || paused || isHidden();
    }

    /**
     * Takes `flat.timestamp` as the current time and rebuilds under `lock` when dirty. It posts
     * message 1 with `boostProcessing` set. When `flat.composite` is set, the caller gets a fresh
     * copy of the current bitmap.
     */
    @Override
    public Bitmap render(FrameData flat) {
        startTime = flat.timestamp;
        synchronized (lock) {
            if (dirty.get()) {
                // The timer is stopped before rebuilding so no tick decodes from a frame list that
                // is being replaced.
                stopTimer();
                refreshFrames(context, getData(), flat);
                sendRenderMessage(false, true);
            }
        }

        // When the pipeline is paused the shown frame tracks the timestamp directly.
        if (isPaused()) {
            seekTo(startTime);
        }
        if (flat.composite) {
            synchronized (bitmapLock) {
                Bitmap bitmap = currentBitmap;
                if (bitmap != null && !bitmap.isRecycled()) {
                    return Bitmap.createBitmap(bitmap);
                }
            }
        }
        return null;
    }

    @Override
    public void handleMessage(Message msg) {
        // What 1 forwards the two flags to `renderer.update`, what 5 calls `renderer.refresh`, and
        // any other value is ignored.
        switch (msg.what) {
            case 1: {
                if (renderer != null) {
                    renderer.update(msg.arg1 == 1, msg.arg2 == 1);
                }
                break;
            }
            case 5: {
                if (renderer != null) {
                    renderer.refresh();
                }
                break;
            }
        }
    }

    private void runPrepare(FrameData flat) {
        render(flat);
    }

    /**
     * Returns true only when the ratio subfolder holds at least one PNG whose name ends in
     * `_<integer>`. On success `framePaths` holds full paths in numeric order.
     */
    private boolean collectFrames(FrameEffectData data, int width, int height) {
        if (TextUtils.isEmpty(data.folder)) {
            return false;
        }

        // E.g. if `closestRatio` gives 9 and 16, folder "fx/" yields frames from "fx/9_16/" and
        // the config from "fx/config.json".
        Pair2 ratio = AspectRatios.closestRatio(new Ratio(width, height));
        String folder = data.folder;
        String path = data.folder + "config.json";
        // A folder without a trailing slash gets one, so "fx" and "fx/" resolve to the same paths.
        if (!data.folder.endsWith("/")) {
            folder += "/";
            path = data.folder + "/config.json";
        }

        // frames live in a subfolder named after the closest aspect ratio
        String name = ratio.first + "_" + ratio.second;
        String dir = folder + name + "/";
        String[] paths;
        String json;
        // Source type 0 lists and reads through `FileUtils`' asset helpers; any other type uses
        // the file system and fails if the directory is missing.
        if (data.sourceType == 0) {
            paths = FileUtils.listFiles(context, dir, true);
            json = FileUtils.readAssetText(context, path);
        } else {
            File file = new File(dir);
            if (!file.isDirectory()) {
                return false;
            }
            paths = file.list();
            json = FileUtils.readFileText(path);
        }

        boolean hasFrames = paths != null && paths.length > 0;

        if (!hasFrames) {
            return false;
        }

        // A missing key keeps the current rate; malformed JSON is logged and ignored.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jo = new JSONObject(json);
                if (jo.has("frameRate")) {
                    frameRate = jo.getInt("frameRate");
                    updateFrameInterval();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // order the png frames by the number after the last underscore
        HashMap<Integer, String> map = new HashMap<>();
        List<Integer> indices = new ArrayList<>();
        for (String st : paths) {
            // Names without a dot or without a `png` extension are skipped.
            int dotIndex = st.lastIndexOf(".");
            if (dotIndex >= 0) {
                String ext = st.substring(dotIndex + 1);
                if ("png".equalsIgnoreCase(ext)) {
                    String[] split = st.substring(0, dotIndex).split("_");
                    if (split != null) {
                        try {
                            // A non-numeric suffix throws `NumberFormatException`, which is logged
                            // and the file skipped. A repeated number overwrites the map entry but
                            // adds another index, so that path appears twice.
                            Integer i = Integer.valueOf(split[split.length - 1]);
                            indices.add(i);
                            map.put(i, dir + st);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        if (!indices.isEmpty()) {
            // Sorting numbers rather than names gives `frame_2`, `frame_3`, `frame_10` instead of
            // `frame_10`, `frame_2`, `frame_3`.
            Collections.sort(indices);
            framePaths = new ArrayList<>();
            for (Integer index : indices) {
                framePaths.add(map.get(index));
            }

            return true;
        }

        return false;
    }

    private void updateFrameInterval() {
        // Truncated to whole milliseconds, e.g. 16 fps gives 1000 / 16 = 62.5, stored as 62.
        frameIntervalMs = (long) (1000.0f / frameRate);
    }

    private long getFrameInterval() {
        // Computed lazily, so a rate loaded from config takes effect through
        // `updateFrameInterval`, and a zero field is filled on first use.
        if (frameIntervalMs <= 0) {
            updateFrameInterval();
        }
        return frameIntervalMs;
    }

    private long getMaxElapsed() {
        // A fixed bound less two frame intervals; `startTimer` compares the millisecond clock with
        // this value divided by 1000 and restarts from zero beyond it.
        return 9223372036854775L - getFrameInterval() * 2L;
    }

    /**
     * Replaces any old path list with an empty one and forces a redraw. Position 3 loads and plays
     * the sequence; position 1 composes a still; other positions do nothing here.
     */
    private void refreshFrames(Context context, FrameEffectData data, FrameData flat) {
        if (framePaths != null) {
            framePaths = new ArrayList<>();
        }

        currentFrameIndex = -1;

        // Without data the current bitmap is recycled and nothing new is produced.
        if (data == null) {
            synchronized (bitmapLock) {
                outputStale.set(false);
                BitmapUtils.recycle(currentBitmap);
            }
            return;
        }

        // 3: animated frame sequence, 1: single composed frame
        if (3 == data.position) {
            targetWidth = flat.width;
            targetHeight = flat.height;

            if (collectFrames(data, targetWidth, targetHeight)) {
                // While paused nothing plays here; `render` seeks to the timestamp instead.
                if (!isPaused()) {
                    seekTo(startTime);
                    if (!isHidden()) {
                        EffectState state = pipeline != null ? pipeline.getPreviewState() : null;
                        if (state != null) {
                            applyFrameRate(state.enabled ? 16 : 1);
                        }
                    }
                    startTimer();
                }
                // Dirty is cleared only after frames were found, so a folder with no usable PNGs
                // is retried on the next `render`.
                if (dirty.get()) {
                    dirty.set(false);
                }
            }
        } else if (1 == data.position) {
            synchronized (bitmapLock) {
                outputStale.set(false);
                BitmapUtils.recycle(currentBitmap);
                // `composeFrame` clears dirty itself when every frame renders.
                currentBitmap = composeFrame(context, data, flat);
            }
        }
    }

    /**
     * Does nothing without frames. Decoding happens only when the time crosses into a new frame
     * index, so ticks within one interval reuse the bitmap.
     */
    public void seekTo(long time) {
        List<String> paths = framePaths;
        if (paths == null || paths.isEmpty()) {
            return;
        }
        // The time is in the same unit as updateTime's effectTime, 1000 per millisecond. Example: 10
        // fps gives a 100 ms interval, so 2,350,000 maps to 2350 ms and index 23; with 8 frames
        // that shows frame 23 % 8 = 7.
        int frameIndex = (int) ((time / 1000) / getFrameInterval());
        if (frameIndex != currentFrameIndex) {
            currentFrameIndex = frameIndex;
            int rangedIndex = currentFrameIndex % paths.size();
            String path = paths.get(rangedIndex);
            synchronized (bitmapLock) {
                outputStale.set(false);
                BitmapUtils.recycle(currentBitmap);
                // Decoded from the path and center-cropped to the last refresh's canvas size, all
                // under `bitmapLock` so readers never see the bitmap half-replaced.
                currentBitmap = BitmapUtils.decodeBitmap(context, path, !FileUtils.fileExists(path));
                currentBitmap = BitmapUtils.centerCrop(currentBitmap, targetWidth, targetHeight, true, true);
            }
            // Each newly shown frame asks the renderer to refresh.
            sendFrameMessage();
        }
    }

    @Override
    public Bitmap getBitmap() {
        // A copy is returned so the caller's bitmap survives later recycling of `currentBitmap`.
        synchronized (bitmapLock) {
            return BitmapUtils.copy(currentBitmap);
        }
    }

    private void sendFrameMessage() {
        // Any pending refresh is removed first, so bursts of frames collapse into one refresh.
        handler.removeMessages(5);
        Message message = handler.obtainMessage();
        message.what = 5;
        handler.sendMessage(message);
    }

    private void sendRenderMessage(boolean applyPlayback, boolean boostProcessing) {
        // Any pending message 1 is removed first, so only the latest pair of flags reaches the
        // renderer.
        handler.removeMessages(1);
        Message message = handler.obtainMessage();
        message.what = 1;
        message.arg1 = applyPlayback ? 1 : 0;
        message.arg2 = boostProcessing ? 1 : 0;
        handler.sendMessage(message);
    }

    private void resetState() {
        // Posts an update with both flags set, frees the bitmap if marked stale and empties any
        // frame list.
        sendRenderMessage(true, true);
        recycleBitmap();

        if (framePaths != null) {
            framePaths = new ArrayList<>();
        }
    }

    private void recycleBitmap() {
        // Only output marked stale is recycled; start, requestRefresh and destroy set the flag
        // just before calling resetState.
        if (outputStale.get()) {
            synchronized (bitmapLock) {
                BitmapUtils.recycle(currentBitmap);
            }
        }
    }

    /**
     * Decodes `folder + asset` except for type 10. The image is laid out on a `flat.width` by
     * `flat.height` canvas according to `frame.type`. A missing image returns null for every type
     * but 1 and 10, and an unlisted type yields null.
     */
    private Bitmap renderFrame(Context context, FrameEffectData effectData, FrameConfig frame, FrameData flat) {
        Bitmap image = 10 == frame.type ? null :
                BitmapUtils.decodeBitmap(context, effectData.folder + frame.asset, effectData.isLocal());
        // Types 1 and 10 continue without a decoded image; type 10 draws from the input picture
        // instead.
        if (image == null && 10 != frame.type && 1 != frame.type) {
            return null;
        }

        Bitmap bitmap = null;

        Bitmap child = null;

        Bitmap maskLayer = null;

        switch (frame.type) {
            case 1: {
                ConfigBase mask = frame.mask;
                if (mask != null) {
                    maskLayer = renderMaskLayer(context, effectData, mask, flat.width, flat.height);
                    child = BitmapUtils.scaleTo(image, flat.width, flat.height, true, true);
                    bitmap = BitmapOps.blendOut(maskLayer, child);
                } else {
                    bitmap = BitmapUtils.scaleTo(image, flat.width, flat.height, true, true);
                }
                break;
            }
            case 7: {
                // centred without scaling
                int x = (flat.width - image.getWidth()) / 2;
                int y = (flat.height - image.getHeight()) / 2;
                bitmap = BitmapUtils.composeOnNew(image, x, y, flat.width, flat.height);
                break;
            }
            case 6: {
                child = BitmapOps.fitWithin(image, flat.width, flat.height, true);
                int x = (flat.width - child.getWidth()) / 2;
                int y = (flat.height - child.getHeight()) / 2;
                bitmap = BitmapUtils.composeOnNew(child, x, y, flat.width, flat.height);
                break;
            }
            case 3: {
                // scaled to the height, aligned right
                child = BitmapOps.scale(image, flat.height * 1.0f / image.getHeight(), true);
                bitmap = BitmapUtils.composeOnNew(child, flat.width - child.getWidth(), 0, flat.width, flat.height);
                break;
            }
            case 2: {
                // scaled to the height, aligned left
                child = BitmapOps.scale(image, flat.height * 1.0f / image.getHeight(), true);
                bitmap = BitmapUtils.composeOnNew(child, 0, 0, flat.width, flat.height);
                break;
            }
            case 5: {
                // scaled to the width, aligned bottom
                child = BitmapOps.scale(image, flat.width * 1.0f / image.getWidth(), true);
                bitmap = BitmapUtils.composeOnNew(child, 0, flat.height - child.getHeight(), flat.width, flat.height);
                break;
            }
            case 4: {
                // scaled to the width, aligned top
                child = BitmapOps.scale(image, flat.width * 1.0f / image.getWidth(), true);
                bitmap = BitmapUtils.composeOnNew(child, 0, 0, flat.width, flat.height);
                break;
            }
            case 10: {
                // blurred input picture shown through the mask
                float blurRadius = 25;
                Bitmap input = flat.getSourceBitmap(true);
                if (input != null && !input.isRecycled()) {
                    child = BitmapUtils.blur(context, input, blurRadius, true, true);
                    maskLayer = renderMaskLayer(context, effectData, frame.mask, flat.width, flat.height);
                    bitmap = BitmapOps.blendOut(maskLayer, child);
                } else {
                    return null;
                }
                break;
            }
            case 9: {
                if (frame.mask == null) {
                    child = BitmapOps.scale(image, flat.width * 1.0f / image.getWidth(), true);
                    // After scaling to the canvas width, a taller image is cropped from the top
                    // and a shorter one is tiled vertically to fill.
                    bitmap = child.getHeight() > flat.height ?
                            BitmapUtils.crop(child, 0, 0, flat.width, flat.height) :
                            BitmapOps.tileVertically(child, flat.width, flat.height, true);
                } else {
                    Bitmap temp = BitmapOps.scale(image, flat.width * 1.0f / image.getWidth(), true);
                    child = temp.getHeight() > flat.height ?
                            BitmapUtils.crop(temp, 0, 0, flat.width, flat.height) :
                            BitmapOps.tileVertically(temp, flat.width, flat.height, true);
                    // The cleanup at the end only covers `image`, `child` and `maskLayer`, so the
                    // intermediate scale is freed here.
                    BitmapUtils.recycle(temp);
                    if (child != null) {
                        maskLayer = renderMaskLayer(context, effectData, frame.mask, flat.width, flat.height);
                        bitmap = BitmapOps.blendOut(maskLayer, child);
                    }
                }
                break;
            }
            case 8: {
                bitmap = BitmapOps.nineSlice(image, frame, flat.width, flat.height, true);
                break;
            }
        }

        // Intermediates are freed unless they are the returned bitmap, which protects operations
        // that hand back their input.
        if (image != null && image != bitmap) {
            BitmapUtils.recycle(image);
        }
        if (child != null && child != bitmap) {
            BitmapUtils.recycle(child);
        }

        // `maskLayer` stays null unless a mask was rendered.
        BitmapUtils.recycle(maskLayer);
        return bitmap;
    }

    /**
     * Decodes `folder + config.asset`. Type 8 is nine-sliced and type 1 scaled to the target size;
     * any other type returns null. The source is freed unless it is the result.
     */
    private Bitmap renderMaskLayer(Context context, FrameEffectData effectData, ConfigBase config, int targetWidth, int targetHeight) {
        Bitmap mask = BitmapUtils.decodeBitmap(context, effectData.folder + config.asset, effectData.isLocal());
        if (mask == null) {
            return null;
        }
        Bitmap result = null;
        switch (config.type) {
            case 8:
                result = BitmapOps.nineSlice(mask, config, targetWidth, targetHeight, false);
                break;
            case 1:
                result = BitmapUtils.scaleTo(mask, targetWidth, targetHeight, true, true);
                break;
        }
        if (mask != result) {
            BitmapUtils.recycle(mask);
        }
        return result;
    }
}
