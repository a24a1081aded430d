package app.makeup4;

import android.text.TextUtils;

import com.SelneTix.tools.FileUtil;
import com.jalsario.layout.data.LayoutURAction;
import com.jalsario.segment.data.SegmentData;
import com.jalsario.video.app.VideoApplication;
import com.jalsario.video.feature.action.data.MakeupAction;
import com.jalsario.video.feature.server.respnse.LookCategory;

import app.frame.data.ItemState;
import app.frame.data.MakeupItem;
import app.frame.data.StyleIdentity;
import app.makeup.CallaVelProcessor;
import arcsoft.pssg.aplmakeupprocess.api.APLConsumer;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemEditSession;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.makeupParamInfo.MakeupData;
import arcsoft.pssg.aplmakeupprocess.style.APLStyleSaver;
import executor.BackgroundExecutor;

/**
 * The effect state of the edit session: puts makeup items, looks and makeup data on the live
 * engine (through the SDK's per-item edit sessions) and keeps the current edit as a
 * {@link MakeupAction.Action} (look, enhance, expression, frame, animation, overlay, sticker,
 * text, layout, background segment). Being a {@link MakeupConfigHelper}, creating it installs the
 * app's resource provider in the SDK.
 */
public class EffectManager extends MakeupConfigHelper {

    /** Receives the current makeup saved as .mba bytes. */
    public interface MbaCallback {
        void onResult(boolean success, byte[] bytes);
    }

    /** Applies raw makeup bytes on top of the current makeup. */
    public class Session {
        public void applyMakeupBytes(byte[] bytes, APLConsumer<Boolean> callback) {
            if (engine == null || bytes == null) {
                APLConsumer.consumerCheck(callback, Boolean.FALSE);
                return;
            }
            engine.mergeMakeupData(bytes, callback);
        }
    }

    private static volatile EffectManager instance;

    public CallaVelProcessor engine;
    public float intensity = 1f;
    /** The .mba content saved last, to refuse saving the same look twice. */
    public String lastMbaContent;

    private boolean enabled = true;
    private byte[] lookBytes;
    private MakeupAction.Action action = new MakeupAction.Action();
    private final Session session = new Session();

    private EffectManager() {
        super();
    }

    public static EffectManager getInstance() {
        if (instance == null) {
            synchronized (EffectManager.class) {
                if (instance == null) {
                    instance = new EffectManager();
                }
            }
        }
        return instance;
    }

    /** The SDK edit session of the item the key names; null without an engine or for other keys. */
    public APLMakeupItemEditSession getEditSessionByKey(String key) {
        if (engine == null || TextUtils.isEmpty(key)) {
            return null;
        }
        APLMakeupItemType type = toItemType(key);
        if (type == APLMakeupItemType.APLMakeupItemType_Unknown) {
            return null;
        }
        return engine.createEditSession(type);
    }

    /** Writes the item into its edit session and returns the item as the session now holds it. */
    public MakeupItem setEffect(String key, MakeupItem item) {
        return fromEditSession(getEditSessionByKey(key), item, key);
    }

    public MakeupItem getItem(String key, MakeupItem item) {
        return fromEditSession(getEditSessionByKey(key), item, key);
    }

    public int setState(String key, ItemState state) {
        return getIntensityFromSession(getEditSessionByKey(key), state);
    }

    /**
     * Puts the look's makeup on the engine; the "none" look (number "0") restores the default
     * style.
     */
    public void applyLook(LookCategory.LookInfo info, boolean useColor, APLConsumer<Boolean> callback) {
        if (info == null || engine == null) {
            APLConsumer.consumerCheck(callback, Boolean.FALSE);
            return;
        }
        setLook(info);
        if ("0".equals(info.getLookNo())) {
            lookBytes = null;
            action.mba = null;
            engine.applyMakeupData(new MakeupData(StyleIdentity.defaultStyle(), true), callback);
            return;
        }
        byte[] bytes = FileUtil.readBytes(VideoApplication.getInstance(), info.getLookPath());
        if (bytes == null) {
            APLConsumer.consumerCheck(callback, Boolean.FALSE);
            return;
        }
        lookBytes = bytes;
        action.mba = new String(bytes);
        engine.applyMakeupData(new MakeupData(bytes, info.intensity, MakeupData.DEFAULT_BASE_INTENSITY), callback);
    }

    public void applyMakeupData(MakeupData data, APLConsumer<Boolean> callback) {
        if (engine == null || data == null) {
            APLConsumer.consumerCheck(callback, Boolean.FALSE);
            return;
        }
        engine.applyMakeupData(data, callback);
    }

    /** Applies the current look again at the given intensity. */
    public void setMakeupIntensity(int value, APLConsumer<Boolean> callback) {
        if (action.look != null) {
            action.look.intensity = value;
        }
        if (engine == null || lookBytes == null) {
            APLConsumer.consumerCheck(callback, Boolean.FALSE);
            return;
        }
        engine.applyMakeupData(new MakeupData(lookBytes, value, MakeupData.DEFAULT_BASE_INTENSITY), callback);
    }

    /** Saves the engine's current makeup items as .mba bytes, off the main thread. */
    public void loadMbaBytes(MbaCallback callback) {
        if (engine == null) {
            callback.onResult(false, null);
            return;
        }
        BackgroundExecutor.getInstance().execute(() -> {
            byte[] bytes = APLStyleSaver.saveStyleWithMakeupItems(engine.copyMakeupItems());
            callback.onResult(bytes != null, bytes);
        });
    }

    public Session getSession() {
        return session;
    }

    /** Forgets the edit state of the key's panel; the engine keeps its makeup. */
    public void resetLook(String key) {
        if ("Expressions".equals(key)) {
            action.expressionKey = "0";
        }
    }

    public void refreshCategory(String key) {
        if (engine != null) {
            engine.refresh();
        }
    }

    public void clearEffects() {
        action = new MakeupAction.Action();
        lookBytes = null;
        lastMbaContent = null;
    }

    /** Whether the preview shows the makeup. */
    public Boolean getEffectState() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public MakeupAction.Action getAction() {
        return action;
    }

    public void setLook(LookCategory.LookInfo info) {
        if (info == null) {
            action.look = null;
            return;
        }
        MakeupAction.LookExtra look = new MakeupAction.LookExtra();
        look.lookNo = info.getLookNo();
        look.intensity = info.intensity;
        look.isMyLook = info.lookType == 2;
        action.look = look;
    }

    public void setPresetKey(String key) {
        action.expressionKey = key;
    }

    public void setEnhance(MakeupAction.Enhance enhance) {
        action.enhance = enhance;
    }

    public void setSegment(SegmentData segmentData) {
        action.segmentData = segmentData;
    }

    public void setLayoutAction(LayoutURAction layoutAction) {
        action.layoutURAction = layoutAction;
    }

    public void setTextAction(MakeupAction.DesignAction textAction) {
        action.text = textAction;
    }

    public void setOverlayAction(MakeupAction.DesignAction overlayAction) {
        action.overlay = overlayAction;
    }

    public void setStickerAction(MakeupAction.DesignAction stickerAction) {
        action.sticker = stickerAction;
    }

    public void updateAnimationAction(MakeupAction.AniAction animationAction) {
        action.animation = animationAction;
    }

    public void setFrameName(String frame) {
        action.frame = frame;
    }
}
