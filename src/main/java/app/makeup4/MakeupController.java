/*
 * Coordinates a makeup editing screen over a video. It builds the edit session and player, passes
 * itself to each feature controller, and turns slider and toggle changes from the shared
 * FeatureViewModel into calls on the EffectManager singleton, refreshing the preview afterwards.
 * The feature key set through setCurrentKey decides which branch handles a change, and screen
 * status codes are posted to classifyFirstData. Saved looks are kept as a JSON list plus one
 * folder per style number holding an .mba file and a thumbnail. getLookList caches that list in
 * the looks field, which deleteLook, renameLook and findLookByKey then read.
 */
package app.makeup4;

import app.video.playback.MediaSource;
import app.video.playback.PlaybackController;

import app.preset.StyleSetsCallback;
import app.preset.StyleSetsController;
import app.preset.StyleViewModel;

import app.animation.ui.AnimationCategoryCache;
import app.animation.ui.AnimationPresenter;
import app.animation.ui.AnimationViewModel;

import app.content2.StickerEffectController;

import app.feature.MediaUtils;

import app.frame.FramePresenter;
import app.frame.FrameDataCache;
import app.frame.HostViewModel;

import app.frame.data.FeatureFragmentFactory;
import app.frame.data.FeatureViewModel;
import app.frame.data.ItemState;
import app.frame.data.MakeupItem;
import app.frame.data.MakeupParam;
import app.frame.data.PairValue;
import app.frame.data.StyleIdentity;

import app.makeup3.MakeupStyleController;

import app.presets.PresetController;

import app.render.LayoutConstants;

import app.config.PathConfig;

import melrivan.ui.MelriVanRepository;
import melrivan.ui.QuaviVikController;

import adjust.AdjustController;
import adjust.AdjustValues;
import adjust.StyleAdjustValues;

import background.BackgroundDataHolder;
import background.ReplaceBackgroundController;

import beauty.preset.EffectLoader;

import download2.DownloadPaths;

import filter.ui.FilterEffectController;

import makeup.text.TextStyleController;
import makeup.text.TextTemplateManager;

import makeup.ui.BaseFragment;
import makeup.ui.BlushFragment;
import makeup.ui.FoundationFragment;
import makeup.ui.LipstickFragment;
import makeup.ui.ShadowFragment;

import segment.SegmentEngine;

import ui.geometry.AspectRatios;
import ui.geometry.Pair2;
import ui.geometry.Ratio;

import callback.ResultCallback;

import config.ActivityConfig;

import app.extras.ExtraFeatureController;

import com.SelneTix.tools.FileUtil;
import com.SelneTix.tools.GsonUtil;

import com.jalsario.sticker.data.StickerMatrixInfo;
import com.jalsario.sticker.data.StickerNode;
import com.jalsario.video.feature.makeup.visual.contour.ContourSessionHelper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.selfextui.GLImageView;
import arcsoft.aisg.selfextui.GLLayout;
import arcsoft.pssg.aplmakeupprocess.api.APLConsumer;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.makeupParamInfo.MakeupData;

import com.google.gson.JsonSyntaxException;
import com.hjq.toast.ToastUtils;
import com.jalsario.aplbase.data.EffectData;
import com.jalsario.video.feature.action.data.MakeupAction;
import com.jalsario.video.feature.common.bean.ItemData;
import com.jalsario.video.feature.design.layout.model.LayoutModel;
import com.jalsario.video.feature.server.respnse.LookCategory;
import com.jalsario.video.feature.stylesets.bean.StyleSetsBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Pair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.jalsario.video.R;

/**
 * The overridden methods receive events from the edit session, which gets this object as its
 * listener, and from style set loading. The other public methods are called by the screen.
 */
public class MakeupController implements app.makeup.MakeupController.MakeupListener, ActivityConfig, StyleSetsCallback {

    AppCompatActivity activity;

    /**
     * Edge length in pixels of the square thumbnail that saveLookFile resamples the preview into.
     */
    static int imageSize = 344;

    /**
     * Replaced by startVideoSession. refreshPreview, resetAllEffects and the reset methods
     * dereference it without a check, so a session must be started before they run.
     */
    app.makeup.MakeupController editSession;

    public MakeupStyleController lookRepository;
    /**
     * Set by onLiveParamsChanged when a user change moves the image away from the selected look,
     * and cleared by applyLookInfo.
     */
    public boolean stateDirty;
    /**
     * One-shot flag: it exempts the next onLiveParamsChanged from marking the state dirty, and
     * that method then clears it.
     */
    public boolean keepState;

    /**
     * applyItemChange, applyLipPlump and several callbacks branch on this key. When it is null or
     * empty, applyItemChange ignores every slider change.
     */
    private String currentKey;
    private String previousKey;
    FramePresenter framePresenter;
    PresetController presetController;
    private final AdjustController adjustSliders;

    private final StyleAdjustValues adjustSlidersAi;
    EffectLoader filterController;
    FilterEffectController uiFilter;
    StickerEffectController overlayController;
    StickerEffectController stickerController;

    TextStyleController textController;


    GLImageView imageView;
    UiHandler handler;
    MediaSource videoSource;

    FeatureViewModel viewModel;
    /**
     * Read from the "trim_ratio" intent extra, default 0. A value of 0 or less puts the frame
     * presenter in static-only mode.
     */
    float trimRatio;
    /**
     * Cached saved-look list built by getLookList, with the none look first. deleteLook and
     * renameLook iterate it directly, so it must be loaded before they are called.
     */
    List<LookCategory.LookInfo> looks;

    /**
     * One-shot flag like keepState: it is set before a programmatic reset or apply so that the
     * resulting onLiveParamsChanged does not count as a user edit.
     */
    private boolean autoApplying;
    ExpressionViewModel lookViewModel;

    /**
     * While false, onLiveParamsChanged ignores every notification.
     */
    public boolean initialized = true;
    /**
     * Each entry is told true whenever UiHandler receives message 1, after the preview refresh.
     */
    CopyOnWriteArrayList<ResultCallback<Boolean>> completionCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Holds the callbacks of applyLookInfo calls that have not finished yet. The preview refreshes
     * once this list empties.
     */
    CopyOnWriteArrayList<APLConsumer<Boolean>> pendingConsumers = new CopyOnWriteArrayList<>();
    HostViewModel makeupViewModel;
    AnimationPresenter animationController;
    AnimationViewModel animationViewModel;
    LayoutModel layoutModel;
    QuaviVikController quaviVikController;
    ReplaceBackgroundController backgroundController;
    StyleViewModel styleViewModel;

    StyleSetsController styleSetController;
    ExtraFeatureController extraController;

    /**
     * All view models come from the activity's ViewModelProvider, so every component of the same
     * activity gets the same instances. Observers are registered before the controllers are built.
     */
    public MakeupController(AppCompatActivity activity, GLImageView imageView) {
        this.activity = activity;
        this.trimRatio = activity.getIntent().getFloatExtra("trim_ratio", 0f);
        this.imageView = imageView;
        this.handler = new UiHandler();

        this.viewModel = new ViewModelProvider(activity, activity.getDefaultViewModelProviderFactory()).get(FeatureViewModel.class);
        // classifySecondData changes reach only the empty onStateChanged. itemStateData changes
        // drive applyItemChange, which is the main slider handler.
        this.viewModel.classifySecondData.observe(activity, MakeupController::onStateChanged);
        this.viewModel.itemStateData.observe(activity, this::applyItemChange);

        EffectManager.getInstance();
        lookRepository = new MakeupStyleController(activity, this);
        this.framePresenter = new FramePresenter(activity, this);
        // With no trim ratio the framing is static-only. updateAspectRatio may later turn this off
        // when the face size fits a standard ratio.
        framePresenter.setOnlyStatic(trimRatio <= 0);
        makeupViewModel = new ViewModelProvider(activity,
                activity.getDefaultViewModelProviderFactory()).get(HostViewModel.class);

        // The presenter is published through the shared HostViewModel so other components of the
        // activity can reach it. The animation presenter below is shared the same way through
        // AnimationViewModel.
        makeupViewModel.getState().setValue(framePresenter);

        this.animationController = new AnimationPresenter(activity, this);
        animationViewModel = new ViewModelProvider(activity,
                activity.getDefaultViewModelProviderFactory()).get(AnimationViewModel.class);
        animationViewModel.getState().setValue(animationController);

        this.presetController = new PresetController(activity, this);
        this.adjustSliders = new AdjustController(activity, this);
        this.adjustSlidersAi = new StyleAdjustValues(activity, this);
        this.filterController = new EffectLoader(activity, this);

        this.initLookViewModel();
        this.initStyleViewModel();
        this.uiFilter = new FilterEffectController(activity, this);
        // The two StickerEffectController instances are told apart only by their feature keys.
        // applyItemChange sends intensity for the "overlay" key to the first one, and
        // onStyleSetReady places sticker layers with the second.
        this.overlayController = new StickerEffectController(activity, this);
        this.overlayController.setFeatureKey("overlay");
        this.stickerController = new StickerEffectController(activity, this);
        this.stickerController.setFeatureKey("stickers");

        this.textController = new TextStyleController(activity, this);
        this.layoutModel = new LayoutModel(activity, this);
        this.quaviVikController = new QuaviVikController(activity, this);
        this.backgroundController = new ReplaceBackgroundController(activity, this);
        this.styleSetController = new StyleSetsController(activity, this, this);
        this.extraController = new ExtraFeatureController(activity, this);
    }

    /**
     * Replaces the saved-look file with {"items": looks} by deleting it and writing the Gson form
     * of a Category. Callers pass a list that already excludes the none look, whose number is "0".
     */
    private void saveLookList(List<LookCategory.LookInfo> looks) {
        String favesPath = PathConfig.favesNewFilePath;
        FileUtil.deleteFile(favesPath);
        LookCategory.Category category = new LookCategory.Category();
        category.items = looks;
        String json = GsonUtil.getGson().toJson(category);
        FileUtil.writeFile(favesPath, json);
    }


    /**
     * Scans the "items" array of the saved-look file for an entry whose "lookNO" matches, ignoring
     * case. An empty number, a missing or empty file, or malformed JSON all give false.
     */
    private boolean isLookSaved(String lookNo) {
        if (TextUtils.isEmpty(lookNo)) {
            return false;
        }
        String favesPath = PathConfig.favesNewFilePath;

        File file = new File(favesPath);
        if (!file.exists()) {
            return false;
        }
        try {
            String content = FileUtil.readFile(favesPath);
            if (!TextUtils.isEmpty(content)) {
                JSONObject jsonObject = new JSONObject(content);
                JSONArray list = (JSONArray) jsonObject.get("items");

                for (int i = 0; i < list.length(); i++) {
                    JSONObject look = list.getJSONObject(i);
                    if (look != null) {
                        String fileName = (String) look.get("lookNO");
                        if (lookNo.equalsIgnoreCase(fileName)) {
                            return true;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Any previous session is torn down first: its image is detached from the view, its native
     * data is destroyed, and then the player and session are released. The listener must be set
     * before loading starts so the session's callbacks reach this object.
     */
    private void startVideoSession(GLLayout layout, ResultCallback<Boolean> callback) {
        if (editSession != null) {
            RawImage rawImage = imageView.RawImageObj();
            imageView.clearImageObj();
            if (rawImage != null) {
                rawImage.destroyData();
            }

            releaseSession(editSession);
        }

        editSession = app.makeup.MakeupController.create(layout);
        PlaybackController.getInstance().createPlayer(activity);
        PlaybackController.getInstance().attach(editSession, editSession);
        editSession.listener = this;
        // Startup chain: loadResourcesAndShow, then onSessionReady, then commitSession, then
        // onSessionSaved, then notifyCallback on the UI thread. If loading reports false, the
        // chain stops and the caller's callback receives false.
        editSession.loadResourcesAndShow(res -> onSessionReady(callback, res));
    }

    private void initStyleViewModel() {
        styleViewModel = new ViewModelProvider(activity, activity.getDefaultViewModelProviderFactory()).get(StyleViewModel.class);
    }

    private void onResetDone(Boolean res) {
        refreshPreview();
    }

    private void onApplyDone(Boolean res) {

        refreshPreview();
    }

    /**
     * Posts 1 XOR the result to classifyFirstData after the caller's callback has run: true posts
     * 0 and false posts 1.
     */
    private void notifyCallback(ResultCallback<Boolean> callback, Boolean res) {
        if (callback != null) {
            callback.accept(res);
        }
        viewModel.classifyFirstData.setValue(new PairValue(1 ^ (res ? 1 : 0)));
    }

    /**
     * The player is marked playable before the caller hears the result. The callback and the
     * status post are moved to the UI thread because LiveData setValue must run on the main
     * thread.
     */
    private void onSessionSaved(ResultCallback<Boolean> callback, Boolean res) {
        PlaybackController.getInstance().obtainPlayer(activity).playable = true;
        activity.runOnUiThread(() -> notifyCallback(callback, res));
    }

    /**
     * Observer of classifySecondData. It does nothing.
     */
    private static void onStateChanged(PairValue value) {
    }

    /**
     * Bound to the looper of the thread that built the controller. Message 1 refreshes the preview
     * and then tells each completion callback true; all other messages are ignored.
     */
    private class UiHandler extends Handler {

        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 1) {
                refreshPreview();
                runCompletionCallbacks();
            }
        }
    }

    /**
     * Publishes the EffectManager's current effect state to visibleData. It is run on the UI
     * thread from onLiveParamsChanged.
     */
    private void refreshLookState() {
        viewModel.visibleData.setValue(EffectManager.getInstance().getEffectState());
    }



    /**
     * Refreshes only when the bytes were applied; after a failure the preview is left as it is.
     */
    private void onCaptureDone(Boolean res) {
        if (res) {
            refreshPreview();
        }
    }

    /**
     * Receives the asset requested in selectLook. The byte payload is applied, and the pair's
     * first element is recorded as the preset key. A null pair or a null payload changes nothing,
     * so the key keeps its previous value.
     */
    private void onLookPairReady(Pair<String, byte[]> pair) {
        if (pair != null && pair.getSecond() != null) {
            applyBytes(pair.getSecond(), res -> onCaptureDone(res));
            EffectManager.getInstance().setPresetKey(pair.getFirst());
        }
    }

    /**
     * The list is copy-on-write, so callbacks may add or remove entries during this loop without
     * breaking the iteration.
     */
    private void runCompletionCallbacks() {
        if (completionCallbacks != null) {
            for (ResultCallback<Boolean> cb : completionCallbacks) {
                if (cb != null) {
                    cb.accept(true);
                }
            }
        }
    }

    /**
     * The resource observer completes the asynchronous half of selectLook by handing each
     * delivered pair to onLookPairReady.
     */
    private void initLookViewModel() {
        lookViewModel = new ViewModelProvider(activity, activity.getDefaultViewModelProviderFactory()).get(ExpressionViewModel.class);

        lookViewModel.getResourceData().observe(activity, pair -> onLookPairReady(pair));
    }

    /**
     * A default EyeColorConcealer item is installed first, and the item that setEffect returns is
     * checked. If that item is null or hidden, or the slider is inactive, the value goes to the
     * "Circles" state instead. Otherwise the item is replaced by one that carries the value and
     * the active flag.
     */
    private void applyEyeColor(ItemState itemState){
        MakeupItem item = EffectManager.getInstance().setEffect("EyeColorConcealer", MakeupItem.create("EyeColorConcealer"));
        if (item == null || item.isKeyHidden()  || !itemState.active) {
            EffectManager.getInstance().setState("Circles", ItemState.createWithValue(itemState.value));
        } else {
            EffectManager.getInstance().setEffect("EyeColorConcealer", MakeupItem.createWithStartFlag("EyeColorConcealer", itemState.value, itemState.active));
        }
    }

    /**
     * For LipPlump and Lipfiller, an active slider writes an unnamed item under the current key,
     * and an inactive one writes an inactive item under "MouthLengthen". Any other key gets an
     * item named after itself.
     */
    private void applyLipPlump(ItemState itemState){
        if ("LipPlump".equals(getCurrentKey()) || "Lipfiller".equals(getCurrentKey())){
            if (itemState.active) {
                EffectManager.getInstance().setEffect(getCurrentKey(), MakeupItem.createWithStartFlag("", itemState.value, itemState.active));
            }else {
                EffectManager.getInstance().setEffect("MouthLengthen", MakeupItem.createWithStartFlag("", itemState.value, false));
            }
        } else {
            EffectManager.getInstance().setEffect(getCurrentKey(), MakeupItem.createWithStartFlag(getCurrentKey(), itemState.value, itemState.active));
        }
    }

    /**
     * Routes one slider or toggle change to the effect for currentKey. The branches are checked in
     * order, so a key matched by an earlier helper test (enhance, eye concealer, shape) never
     * reaches the switch. Every path without an early return ends in refreshPreview.
     */
    private void applyItemChange(ItemState state) {
        if (TextUtils.isEmpty(getCurrentKey())) {
            return;
        }

        if ("animation".equalsIgnoreCase(getCurrentKey())){
            if (2 == state.extra) {
                animationController.updateSpeed(state.value);
            }
            // animation speed changes do not refresh the preview
            return;
        }

        // state.extra is passed along, and applyEnhance stores the enhance in EffectManager only
        // when it is 2.
        if (MakeupConfigHelper.isEnhanceGroup(getCurrentKey())) {
            applyEnhance(getCurrentKey(), state.value, state.extra);
        } else if ("overlay".equalsIgnoreCase(getCurrentKey())) {
            overlayController.setIntensityPercent(state.value);
        } else if ("ui_filter".equalsIgnoreCase(getCurrentKey())) {
            uiFilter.setIntensity(state.value);
        } else if ("AdjustGroup".equalsIgnoreCase(getCurrentKey())) {
            getAdjustSliders().setValue(getAdjustSliders().getName(), state.value);
        } else if ("highlight".equals(getCurrentKey()) || "countour".equals(getCurrentKey())) {
            // Highlight and contour share one session helper. isHighlightMode picks the mode, so
            // the "countour" key gets false.
            ContourSessionHelper.setIntensity(EffectManager.getInstance().getEditSessionByKey(getCurrentKey()), isHighlightMode(), state.value);
        } else if (MakeupConfigHelper.isEyeConcealer(getCurrentKey())){
            applyEyeColor(state);
        } else if ("Freckles".equals(getCurrentKey()) || "Dimples".equals(getCurrentKey())
                || "Beauty_mole".equals(getCurrentKey())) {
            // For Freckles, Dimples and Beauty_mole, only changes whose extra is 2 are applied.
            // Since these keys are neither LipPlump nor Lipfiller, applyLipPlump sets an item
            // named after the key. Any other extra also skips the refresh.
            if (2 != state.extra) {
                return;
            }
            applyLipPlump(state);
        } else if ("TeethSparkle".equals(getCurrentKey())) {
            // Here extra 2 is passed as a flag rather than used as a filter, so every change
            // reaches the controller.
            extraController.setTeethSparkle(state.value, 2 == state.extra);
        } else if (MakeupConfigHelper.isShapeGroup(getCurrentKey()) || MakeupConfigHelper.isEyeBrighten(getCurrentKey())
            || "RealHair".equals(getCurrentKey() )|| "hair_bump".equals(getCurrentKey())
                || "Bronzer".equals(getCurrentKey()) || "EyeReflection".equals(getCurrentKey())
                || "Tattoo".equals(getCurrentKey())) {
            // Each of these keys ends in the generic branch of applyLipPlump: an item under the
            // current key with the value and the active flag.
            applyLipPlump(state);
        }


        else {
            switch (getCurrentKey()) {
                case "ui_lipstick":
                case "Lipstick":
                case "Matte":
                case "Gloss":
                case "Metallic":
                case "Shimmer": {
                    // The fragment found by the key's tag supplies the lip type. Without that
                    // fragment nothing is applied, but the preview still refreshes.
                    LipstickFragment fragment = (LipstickFragment) MakeupEditorController.findFragment(activity, FeatureFragmentFactory.fragmentTagFor(getCurrentKey()));
                    if (fragment != null) {
                        MakeupParam param = fragment.buildParams();
                        APLItemsEditSessionInterface.APLMakeupLipType lipType = (APLItemsEditSessionInterface.APLMakeupLipType) param.getNativeType();
                        boolean gloss = lipType == APLItemsEditSessionInterface.APLMakeupLipType.APLMakeupLipTypeGloss
                                || lipType == APLItemsEditSessionInterface.APLMakeupLipType.APLMakeupLipTypeMatte;

                        // Gloss or Matte with a non-zero index writes a whole Lipstick item; every
                        // other case adjusts intensities on the shared "Lipstick" session. There
                        // the stain layer takes the slider value, Gloss and Matte keep their own
                        // intensity, and Metallic and Shimmer follow the slider. Example: Metallic
                        // at 60 sets stain and metallic both to 60, while Gloss at index 0 sets
                        // stain to 60 and leaves gloss unchanged.
                        if (!gloss || state.index == 0) {
                            APLItemsEditSessionInterface.APLLipstickUnionEditSession session = (APLItemsEditSessionInterface.APLLipstickUnionEditSession) EffectManager.getInstance().getEditSessionByKey("Lipstick");
                            session.setIntensity(APLItemsEditSessionInterface.APLMakeupLipType.APLMakeupLipTypeStain, state.value);
                            if (lipType == APLItemsEditSessionInterface.APLMakeupLipType.APLMakeupLipTypeGloss
                                    || lipType == APLItemsEditSessionInterface.APLMakeupLipType.APLMakeupLipTypeMatte) {
                                session.setIntensity(lipType, session.getIntensity(lipType));
                            } else if (lipType == APLItemsEditSessionInterface.APLMakeupLipType.APLMakeupLipTypeMetallic || lipType == APLItemsEditSessionInterface.APLMakeupLipType.APLMakeupLipTypeShimmer) {
                                session.setIntensity(lipType, state.value);
                            }
                        } else {
                            EffectManager.getInstance().setEffect("Lipstick", MakeupItem.createWithStart(param.key, state.value));
                        }
                        break;
                    }
                    break;
                }
                case "ui_foundation":
                case "Foundation":
                case "Foundation_dewy":
                case "Foundation_matte":
                case "Foundation_cushion": {
                    FoundationFragment foundationFragment = (FoundationFragment) MakeupEditorController.findFragment(activity, FeatureFragmentFactory.fragmentTagFor(getCurrentKey()));
                    if (foundationFragment != null) {
                        MakeupParam param = foundationFragment.buildRequest();
                        APLItemsEditSessionInterface.APLFoundationType type = (APLItemsEditSessionInterface.APLFoundationType) param.getNativeType();
                        // Only the Dewy type with a non-zero index uses createWithStart. Every
                        // other type or index uses createWithCount with the same key and value.
                        boolean supportsIntensity =
                                state.index != 0 && type == APLItemsEditSessionInterface.APLFoundationType.APLFoundationTypeDewy;
                        if (supportsIntensity) {
                            EffectManager.getInstance().setEffect(getCurrentKey(), MakeupItem.createWithStart(param.key, state.value));
                        } else {
                            EffectManager.getInstance().setEffect(getCurrentKey(), MakeupItem.createWithCount(param.key, state.value));
                        }
                        break;
                    }
                    break;
                }
                // These keys write a state value rather than an item, as "Circles" does below.
                case "Whiten":
                case "Slim":
                case "Soft":
                case "Teeth": {
                    EffectManager.getInstance().setState(getCurrentKey(), ItemState.createWithValue(state.value));
                    break;
                }
                case "Circles": {
                    EffectManager.getInstance().setState(getCurrentKey(), ItemState.createWithValue(state.value));
                    break;
                }
                // Both intensity keys scale the whole makeup through one setter, with no callback.
                case "MakeupIntensity":
                case "MakeupMyLook": {
                    EffectManager.getInstance().setMakeupIntensity(state.value, null);
                    break;
                }
                // The active flag goes in as state 1 or 0 next to the value. Lipliner below does
                // the same, while Color passes the selected index instead.
                case "Eyebrow": {
                    MakeupItem item = MakeupItem.createWithStart(getCurrentKey(), state.value);
                    item.setStateAt(state.value, state.active ? 1 : 0);
                    EffectManager.getInstance().setEffect(getCurrentKey(), item);
                    break;
                }
                case "Blush": {
                    // Blush and Shadow look up fixed fragment tags. The color index comes from the
                    // fragment and the slider supplies only the value, so a missing fragment skips
                    // the change.
                    BlushFragment blushFragment = (BlushFragment) MakeupEditorController.findFragment(activity, "featureFragment_Blush");
                    if (blushFragment != null) {
                        EffectManager.getInstance().setEffect(getCurrentKey(), MakeupItem.createWithRange(getCurrentKey(), blushFragment.getSelectedColorIndex(), state.value));
                    }
                    break;
                }
                case "Shadow": {
                    ShadowFragment shadowFragment = (ShadowFragment) MakeupEditorController.findFragment(activity, "featureFragment_Shadow");
                    if (shadowFragment != null) {
                        MakeupItem mi = MakeupItem.createWithRange(getCurrentKey(), shadowFragment.selectedColorIndex(), state.value);
                        // Shadow also copies the fragment's upper selection into the item.
                        mi.upper = shadowFragment.isUpperSelected();
                        EffectManager.getInstance().setEffect(getCurrentKey(), mi);
                    }
                    break;
                }
                case "Lipliner": {
                    MakeupItem mi = MakeupItem.createWithStart(getCurrentKey(), state.value);
                    mi.setStateAt(state.value, state.active ? 1 : 0);
                    EffectManager.getInstance().setEffect(getCurrentKey(), mi);
                    break;
                }
                case "Color": {
                    MakeupItem mi = MakeupItem.createWithStart(getCurrentKey(), state.value);
                    mi.setStateAt(state.value, state.index);
                    EffectManager.getInstance().setEffect(getCurrentKey(), mi);
                    break;
                }

                case "Lashes":
                case "Liners":
                case "GlitterLow":
                case "Glitter":
                case "GlitterUp": {
                    // The fragment for each key supplies the upper flag for the item; without the
                    // fragment nothing is set.
                    BaseFragment baseFragment = MakeupEditorController.findFragment(activity, FeatureFragmentFactory.fragmentTagFor(getCurrentKey()));
                    if (baseFragment != null) {
                        EffectManager.getInstance().setEffect(getCurrentKey(), MakeupItem.createWithStartFlag(getCurrentKey(), state.value, baseFragment.isUpperSelected()));
                    }
                    break;
                }

                default:
                    break;
            }
        }
        // Inside refreshPreview this is skipped while playback runs.
        refreshPreview();
    }

    /**
     * autoApplying is set so that the parameter change caused by the restore does not clear the
     * selected look. onResetDone refreshes afterwards.
     */
    public void startAutoReset() {
        autoApplying = true;
        editSession.engine.restoreStyle(res -> onResetDone(res));
    }

    /**
     * Applies the none look's data, loaded from its look path, to the engine. autoApplying keeps
     * the resulting change from marking the state dirty.
     */
    public void applyCurrentLook() {
        autoApplying = true;
        editSession.engine.applyMakeupData(new MakeupData(StyleIdentity.fromPath(lookRepository.getNoneLook().getLookPath()), true), res -> onApplyDone(res));
    }

    /**
     * The original bytes held by the look view model, if any, are applied first, and the new look
     * then goes on top of them. Key "0" stops here with a refresh and the preset key. Any other
     * key asks the view model for its asset, which arrives later through onLookPairReady.
     */
    public void selectLook(LookCategory.LookInfo item) {
        byte[] bytes = lookViewModel.getOriginalMbaBytes();

        if (bytes != null) {
            applyBytes(bytes, null);
        }
        if (!"0".equals(item.key)) {
            lookViewModel.requireAssetRes(item);
        } else {
            refreshPreview();
            EffectManager.getInstance().setPresetKey(item.key);
        }
    }

    public void setKeepState(boolean keepState) {
        this.keepState = keepState;
    }

    /**
     * Starts live output from videoSource. onSessionSaved then marks the player playable and
     * reports the result.
     */
    public void commitSession(ResultCallback<Boolean> callback) {
        editSession.applyCameraLive(videoSource, false, res -> onSessionSaved(callback, res));
    }

    public void setCurrentKey(String key) {
        this.currentKey = key;
    }

    /**
     * Works on the cached looks list, which getLookList must load first. The rewritten file keeps
     * every entry except the deleted one and the none look "0". When nothing is left, the whole
     * faves folder is removed instead of an empty list being written. The callback always receives
     * true.
     */
    public void deleteLook(ResultCallback<Boolean> callback, String lookNo) {
        LookCategory.LookInfo toRemove = null;
        List<LookCategory.LookInfo> list = new ArrayList<>();

        for (LookCategory.LookInfo looks : looks) {
            if (looks.getLookNo().equals(lookNo)) {
                toRemove = looks;
            } else if (!"0".equals(looks.getLookNo())) {
                list.add(looks);
            }
        }

        if (toRemove != null) {
            // The look's files are in its style's folder.
            FileUtil.deleteDirectory(PathConfig.favesDir + toRemove.getStyleNo() + "/");
            // Removing it from the cache as well means findLookByKey no longer returns it.
            looks.remove(toRemove);
        }

        if (list.isEmpty()) {
            FileUtil.deleteDirectory(PathConfig.favesDir);
        } else {
            saveLookList(list);
        }

        callback.accept(true);
    }

    /**
     * Appends a new entry to the "items" array, or creates the object when the file is empty.
     * Example: styleNo 3 and time "12345" give lookNO "12345" and styleName "Look3". Returns false
     * if that number is already saved or if the JSON cannot be built or parsed.
     */
    private boolean saveLookItem(int styleNo, String time) {
        LookCategory.LookInfo look = new LookCategory.LookInfo();
        look.setStyleNo(styleNo);
        look.setLookNO(time);
        look.styleName = "Look" + styleNo;
        look.createTime = System.currentTimeMillis();
        if (!isLookSaved(look.getLookNo())) {
            String jsonStr = GsonUtil.getGson().toJson(look);
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                String favesPath = PathConfig.favesNewFilePath;
                String content = FileUtil.readFile(favesPath);
                JSONObject favesObject;
                if (TextUtils.isEmpty(content)) {
                    favesObject = new JSONObject();
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(jsonObject);
                    favesObject.put("items", jsonArray);
                } else {
                    // An existing file without "items" makes get throw a JSONException, which is
                    // caught below, so nothing is written.
                    favesObject = new JSONObject(content);
                    ((JSONArray) favesObject.get("items")).put(jsonObject);
                }
                FileUtil.writeFile(favesPath, favesObject.toString());
                return true;

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void setPreviousKey(String key) {
        this.previousKey = key;
    }

    /**
     * Searches the cached list without reloading. After getLookList, the key of each saved look
     * equals its look number.
     */
    public LookCategory.LookInfo findLookByKey(String result) {
        List<LookCategory.LookInfo> looks = getLookList(false);
        if (looks == null) {
            return null;
        }
        for (LookCategory.LookInfo look : looks) {
            if (TextUtils.equals(result, look.key)) {
                return look;
            }
        }
        return null;
    }

    public void releaseSession(app.makeup.MakeupController session) {
        if (session != null) {
            PlaybackController.getInstance().release();
            session.releaseResources();
        }
    }

    /**
     * The preview is reset to makeup defaults before the player stops.
     */
    public void stopSession() {
        resetPreview();
        PlaybackController.getInstance().getPlayer().stop();
    }

    /**
     * Skipped while the player is playing. refreshIfChanged is the variant that ignores playback
     * and needs valid makeup instead.
     */
    public void refreshPreview() {
        if (!isPlaybackActive()) {
            editSession.engine.refresh();
        }
    }

    /**
     * Returns one more than the largest numeric folder name in the faves folder. A missing folder
     * gives 1, an empty folder gives 2, and folders 1, 4 and 2 give 5. Every subfolder name must
     * parse as an int, or parseInt throws NumberFormatException.
     */
    public int nextStyleNo() {
        int res = 1;
        File file = new File(PathConfig.favesDir);
        if (!file.exists()){
            return res;
        }
        File[] files = file.listFiles();

        for (File f : files){
            if (f.isDirectory()){
                int no = Integer.parseInt(f.getName());
                if (res < no){
                    res = no;
                }
            }
        }
        res++;
        return res;
    }

    public MediaSource getVideoSource() {
        return PlaybackController.getInstance().getPlayer().source;
    }

    /**
     * Returns whether a session start began, not whether it worked; the outcome comes later
     * through the callback. A null intent or an empty "videoPath" extra returns false and leaves
     * the current source open.
     */
    public boolean loadVideoFromIntent(GLLayout layout, Intent intent, ResultCallback<Boolean> callback) {
        if (intent == null) {
            return false;
        }
        String path = intent.getStringExtra("videoPath");
        if (!TextUtils.isEmpty(path)) {
            MediaSource source = this.videoSource;
            if (source != null) {
                source.close();
            }
            this.videoSource = new MediaSource(path, 2);
            startVideoSession(layout, callback);
            return true;
        }
        return false;
    }

    /**
     * Converts the primary decoder's microseconds to milliseconds: 5,000,000 gives 5000.
     */
    public long getVideoDuration() {
        return PlaybackController.getInstance().getPlayer().primaryDecoder.durationUs / 1000;
    }

    /**
     * Reads the JSON file only when nothing is cached or reload is set. Malformed JSON is ignored
     * and the earlier list is kept. The result starts with the none look, followed by each saved
     * look whose style folder still exists, with its key set to its look number, resType 3 and
     * lookType 2.
     */
    public List<LookCategory.LookInfo> getLookList(boolean reload) {
        if (looks == null || reload) {
            String favesPath = PathConfig.favesNewFilePath;
            String oldFaves = FileUtil.readFile(favesPath);
            if (!TextUtils.isEmpty(oldFaves)) {
                try {
                    LookCategory.Category category = GsonUtil.getGson().fromJson(oldFaves, LookCategory.Category.class);
                    if (category != null) {
                        looks = category.items;
                    }
                } catch (JsonSyntaxException e) {
                }
            }

            if (looks != null) {
                List<LookCategory.LookInfo> list = new ArrayList<>();
                list.add(0, lookRepository.getNoneLook());
                for (LookCategory.LookInfo look : looks) {
                    look.key = look.getLookNo();
                    look.resType = 3;
                    look.lookType = 2;
                    String mbaPath = PathConfig.favesDir + look.getStyleNo() + "/";
                    if (FileUtil.exists(mbaPath)) {
                        list.add(look);
                    }
                }
                looks = list;
            }
        }
        return looks;
    }

    public String getCurrentKey() {
        return currentKey;
    }

    public String getPreviousKey() {
        return previousKey;
    }

    public boolean isHighlightMode() {
        return "highlight".equals(getCurrentKey());
    }

    public boolean isPlaybackActive() {
        return PlaybackController.getInstance().getPlayer().isPlaying();
    }

    /**
     * Only mode 1 has an effect: showLoading posts status 3 on the UI thread.
     */
    @Override
    public void onModeChanged(int mode) {
        if (1 == mode) {
            activity.runOnUiThread(() -> showLoading());
        }
    }

    /**
     * A change marks the state dirty and drops the selected look unless it came from an automatic
     * apply, from a caller that set keepState, or from one of the two intensity keys. Both flags
     * are cleared at the end, so each one covers only a single notification.
     */
    @Override
    public void onLiveParamsChanged() {
        if (!initialized) {
            return;
        }

        activity.runOnUiThread(() -> refreshLookState());

        if (!autoApplying && !keepState && !"MakeupIntensity".equals(getCurrentKey()) &&
                !"MakeupMyLook".equals(getCurrentKey())) {
            stateDirty = true;
            lookRepository.setSelectedLook(null);
        }

        if (!"Expressions".equals(getCurrentKey())) {
            // Any key other than "Expressions" tells the look view model to clear its state.
            lookViewModel.postMessage("clearState");
        }

        keepState = false;
        autoApplying = false;
    }

    /**
     * Each timestamp is posted as status 4 with the time attached, on the UI thread.
     */
    @Override
    public void onTimestamp(long timestamp) {
        activity.runOnUiThread(() -> showProgress(timestamp));
    }

    /**
     * Rebuilds the image from a style set. Every effect is reset first, and then each part present
     * in the bean is applied in turn. The quavivik and background parts are applied only when
     * isVulkanSupported is true, and the adjust part goes to the slider set matching that test. A
     * null bean leaves just the reset and the final refresh.
     */
    @Override
    public void onStyleSetReady(String path, StyleSetsBean bean) {
        resetAllEffects();

        if (bean != null) {
            if (bean.getFrame() != null && !TextUtils.isEmpty(bean.getFrame().getId())) {
                ItemData findItem = FrameDataCache.getInstance().findItem(bean.getFrame().getId());
                if (findItem != null) {
                    framePresenter.applyItem(findItem, false);
                }
            }

            if (bean.getOverlay() != null && !TextUtils.isEmpty(bean.getOverlay().getKey())) {
                String k = StyleSetsController.getOverlayId(bean.getOverlay().getKey());
                if (!TextUtils.isEmpty(k) && !TextUtils.isEmpty(bean.getOverlay().getUrl())) {
                    // Converts the opacity percent to 0–255 with integer division: 50 gives 12750
                    // / 100 = 127, and 100 gives 255.
                    int opacity = (bean.getOverlay().getOpacity() * 255) / 100;
                    overlayController.applyEffectInternal(k, opacity, false);
                    overlayController.updateDesign(k);
                }
            } else {
                // Without an overlay key, the overlay design returns to "0"; other missing parts
                // keep their reset state.
                overlayController.updateDesign("0");
            }

            if (bean.getAnimation() != null && !TextUtils.isEmpty(bean.getAnimation().getId())) {
                ItemData data = AnimationCategoryCache.getInstance().findItem(bean.getAnimation().getId());
                if (data != null) {
                    animationController.tryApplyItem(data, bean.getAnimation().getSpeed(), false);
                }
            }

            if (bean.getFilter() != null && !TextUtils.isEmpty(bean.getFilter().getId()) && !TextUtils.isEmpty(bean.getFilter().getUrl())) {
                uiFilter.applyEffect(bean.getFilter().getId(), bean.getFilter().getIntensity());
                uiFilter.setKeyword(bean.getFilter().getId());
            }

            if (SegmentEngine.getInstance().isVulkanSupported() && bean.getQuavivik() != null && !TextUtils.isEmpty(bean.getQuavivik().getKey())) {
                ItemData findQuaviVikData = MelriVanRepository.getInstance().findById(bean.getQuavivik().getKey());
                if (findQuaviVikData != null) {
                    quaviVikController.applyEffectItem(findQuaviVikData, bean.getQuavivik(), false);
                }
            }

            if (SegmentEngine.getInstance().isVulkanSupported() && bean.getBackground() != null) {
                // Type 1 treats the id as a hex color; any other type looks the id up as a
                // background item.
                if (bean.getBackground().getType() == 1) {
                    backgroundController.applyHexColor(bean.getBackground().getId());
                } else {
                    ItemData findBgItem = BackgroundDataHolder.getInstance().findItem(bean.getBackground().getId());
                    if (findBgItem != null) {
                        backgroundController.applyItem(findBgItem, false);
                    }
                }
            }

            if (bean.getAdjust() != null) {
                HashMap<String, Integer> adjustKeys = StyleAdjustValues.buildAdjustMap("all", bean.getAdjust());

                if (SegmentEngine.getInstance().isVulkanSupported()) {
                    if (!adjustKeys.isEmpty()) {
                        adjustSlidersAi.setValues(adjustKeys);
                    }
                } else {
                    if (!adjustKeys.isEmpty()) {
                        adjustSliders.setValues(adjustKeys);
                    }
                }
            }


            if (bean.getMba() != null) {
                // A look file other than "preset_custom.mba" is selected by its number, which is
                // the key without its four-character extension ("abc.mba" gives "abc"), and
                // applied with the bean's intensity. keepState stops the resulting change from
                // clearing that selection.
                if (!TextUtils.isEmpty(bean.getMba().getUrl()) && !bean.getMba().getKey().equals("preset_custom.mba")) {
                    String id = bean.getMba().getKey();
                    String lookNo = id.substring(0, id.length() - 4);
                    lookRepository.trySelect(lookNo, "", false);
                    LookCategory.LookInfo selectedLook = lookRepository.getSelectedLook().copy();
                    selectedLook.intensity = bean.getMba().getIntensity();

                    setKeepState(true);
                    applyLookInfo(selectedLook, false, false);
                } else {
                    // Otherwise the style's own style.mba, in the preset download folder under
                    // this path, is applied at default intensities and no look is shown as
                    // selected.
                    String customPath = DownloadPaths.getDirForType("preset") + path + "/style.mba";
                    String bytes = FileUtil.readFile(customPath);
                    EffectManager.getInstance().applyMakeupData(new MakeupData(bytes.getBytes(), MakeupData.DEFAULT_INTENSITY, MakeupData.DEFAULT_BASE_INTENSITY), null);
                    lookRepository.setSelectedLook(null);
                }
            }

            if (bean.getStickers() != null && bean.getStickers().getLayers() != null && !bean.getStickers().getLayers().isEmpty()) {
                int width = bean.getStickers().getWidth();
                int height = bean.getStickers().getHeight();

                List<StickerNode> stickers = new ArrayList<>();
                for (StyleSetsBean.StickerLayer item : bean.getStickers().getLayers()) {
                    // Each position is divided by the layer canvas size, so the node gets
                    // coordinates relative to that canvas.
                    double cx = item.getCenterX() / width;
                    double cy = item.getCenterY() / height;
                    StickerNode node = new StickerNode(null, new StickerMatrixInfo(cx, cy, item.getScaleX(), item.getScaleY(), item.getRadius()));
                    node.id = item.getId();
                    node.sourceType = 2;
                    node.path = stickerController.buildEffectPath(item.getId());
                    stickers.add(node);
                }

                // All nodes go under one root node that has no matrix, and they are applied as a
                // single sticker set.
                StickerNode root = new StickerNode(stickers, null);
                stickerController.applyStickerData(root, false);
            }

            if (bean.getText() != null && bean.getText().getLayers() != null && !bean.getText().getLayers().isEmpty()) {
                int width = bean.getText().getWidth();
                int height = bean.getText().getHeight();

                for (StyleSetsBean.TextLayer l : bean.getText().getLayers()) {
                    double cx = l.getCenterX() / width;
                    double cy = l.getCenterY() / height;
                    StickerMatrixInfo info = new StickerMatrixInfo(cx, cy, l.getScaleX(), l.getScaleY(), l.getRadius());
                    ItemData styleData = TextTemplateManager.getInstance().getItemData(l.getKey(), "textStyle");
                    String textStr = "";
                    // The lines are joined with newlines, then the trailing newline is cut and
                    // curly apostrophes become straight ones. At least one line is needed, because
                    // the cut takes the length minus one.
                    for (String text : l.getTextLines()) {
                        textStr += text;
                        textStr += "\n";
                    }

                    textStr = textStr.substring(0, textStr.length() - 1).replace("’", "'");
                    textController.setTextStyle(styleData, info, textStr);
                }
            }

        }

        refreshPreview();
    }

    /**
     * The callback may be null, as selectLook passes it.
     */
    private void applyBytes(byte[] bytes, APLConsumer<Boolean> callback) {
        EffectManager.getInstance().getSession().applyMakeupBytes(bytes, callback);
    }

    @Override
    public app.makeup.MakeupController getEditSession() {
        return editSession;
    }

    /**
     * The two intensity keys are not stored as items; for them the callback is only told true.
     */
    @Override
    public void applyMakeupItem(MakeupItem item, String key, ResultCallback<Boolean> callback) {
        if (!"MakeupIntensity".equals(key) && !"MakeupMyLook".equals(key)) {
            EffectManager.getInstance().setEffect(key, item);
            refreshPreview();
            if (callback != null) {
                callback.accept(true);
            }
        } else {
            if (callback != null) {
                callback.accept(true);
            }
        }
    }

    /**
     * Posts status 5 on the UI thread; onPreviewStop below posts status 6 the same way.
     */
    @Override
    public void onPreviewStart() {
        activity.runOnUiThread(() -> showCanceled());
    }

    @Override
    public void onPreviewStop() {
        activity.runOnUiThread(() -> showFailed());
    }

    public void setStickerEditable(boolean state){
        if (stickerController != null) {
            stickerController.setStickerEditable(state);
        }
    }

    /**
     * Any key other than "preset" tells the style view model to clear its state.
     */
    public void clearStateIfNeeded() {
        if (!"preset".equals(getCurrentKey())) {
            styleViewModel.postMessage("clearState");
        }
    }

    /**
     * Each engine effect id is checked, and only the controller of an effect that is present is
     * reset, either to key "0" or to the default item from DownloadPaths. The text editor is
     * paused and the background is reset in every case. The final none-look apply does not update
     * the key.
     */
    public void resetAllEffects() {
        if (editSession.engine.findEffect(1) != null) {
            framePresenter.selectById(null, false);
        }

        if (editSession.engine.findEffect(7) != null) {
            stickerController.applyEffectInternal("0", 255, false);
        }

        ItemData data = DownloadPaths.createDefaultItemNamed(false);
        if (editSession.engine.findEffect(12) != null) {
            quaviVikController.applyEffectItem(data, null, false);
        }

        if (editSession.engine.findEffect(6) != null) {
            overlayController.applyEffectInternal("0", 255, false);
            overlayController.updateDesign("0");
        }
        if (editSession.engine.findEffect(2) != null) {
            animationController.applyItemWithDefaultSpeed(data, false);
        }

        textController.pauseEditor();
        backgroundController.applyItem(data, false);

        // Only the slider set in use on this device is reset, following the same test as
        // getAdjustSliders.
        if (SegmentEngine.getInstance().isVulkanSupported()) {
            if (editSession.engine.findEffect(11) != null) {
                adjustSlidersAi.setValues(null);
            }
        } else {
            if (editSession.engine.findEffect(4) != null) {
                adjustSliders.setValues(null);
            }
        }

        if (editSession.engine.findEffect(5) != null) {
            uiFilter.applyEffect("0", 0);
            uiFilter.setKeyword("0");
        }

        applyLookInfo(lookRepository.getNoneLook(), false, false);
    }

    /**
     * Restores the session's makeup defaults and then posts status 1.
     */
    public void resetPreview() {
        editSession.resetMakeupDefaults();
        viewModel.classifyFirstData.setValue(new PairValue(1));
    }

    /**
     * Keys outside the enhance group are ignored. The slider value is a percent, so 80 becomes
     * 0.8. "enhance_enhance" turns it into adjust slider values that are applied at once. Other
     * enhance keys get a scaled makeup string that is applied as bytes and finishes in
     * onEnhanceReady. In both cases only extra 2 stores the enhance in EffectManager.
     */
    public void applyEnhance(String key, float value, int extra) {
        if (!MakeupConfigHelper.isEnhanceGroup(key)) {
            return;
        }

        MakeupAction.Enhance enhance = new MakeupAction.Enhance(key);
        enhance.intensity = value;

        if ("enhance_enhance".equals(key)) {
            Map<String, Integer> adjustEnhance = filterController.loadAdjustments(value / 100f);
            if (adjustEnhance != null) {
                getAdjustSliders().setValues(adjustEnhance);
                enhance.assignAdjustIntensities(adjustEnhance);
                if (2 == extra) {
                    EffectManager.getInstance().setEnhance(enhance);
                }
                refreshPreview();
            }
        } else {
            String mba = filterController.scaleIntensities(key, value / 100f);
            enhance.mba = mba;

            // An empty result applies nothing and skips the refresh.
            if (!TextUtils.isEmpty(mba)) {
                applyBytes(enhance.mba.getBytes(), res -> onEnhanceReady(extra, enhance, res));
            }
        }
    }

    /**
     * Only a successful apply continues, and it continues on the UI thread.
     */
    private void onEnhanceReady(int extra, MakeupAction.Enhance enhance, Boolean res) {
        if (res) {
            activity.runOnUiThread(() -> onEnhanceApplied(extra, enhance));
        }
    }

    private void onEnhanceApplied(int extra, MakeupAction.Enhance enhance) {
        if (2 == extra) {
            EffectManager.getInstance().setEnhance(enhance);
        }

        refreshPreview();
    }

    /**
     * The session and player are released first, then each controller that exists. The text
     * template singleton is released in every case.
     */
    public void releaseAll() {
        if (editSession != null) {
            PlaybackController.getInstance().release();
            editSession.release();
        }

        if (framePresenter != null) {
            framePresenter.release();
        }

        if (animationController != null) {
            animationController.release();
        }

        if (presetController != null) {
            presetController.release();
        }

        if (lookRepository != null) {
            lookRepository.release();
        }

        if (adjustSliders != null) {
            adjustSliders.reset();
        }

        if (adjustSlidersAi != null) {
            adjustSlidersAi.reset();
        }

        if (filterController != null) {
            filterController.release();
        }

        if (textController != null) {
            textController.onDestroy();
        }

        if (layoutModel != null){
            layoutModel.detach();
        }

        if (quaviVikController != null){
            quaviVikController.release();
        }

        if (backgroundController != null){
            backgroundController.release();
        }

        if (styleSetController != null) {
            styleSetController.release();
        }

        if (extraController != null) {
            extraController.release();
        }

        TextTemplateManager.getInstance().release();
    }

    /**
     * Needs the cached list, as deleteLook does. The matching entry is renamed in the cache as
     * well, and the file is rewritten without the none look. The callback always gets true.
     */
    public void renameLook(ResultCallback<Boolean> callback, String lookNo, String newName) {
        List<LookCategory.LookInfo> list = new ArrayList<>();
        for (LookCategory.LookInfo looks : looks) {
            if (looks.getLookNo().equals(lookNo)) {
                looks.styleName = newName;
                list.add(looks);
            } else if (!"0".equals(looks.getLookNo())) {
                list.add(looks);
            }
        }

        saveLookList(list);

        callback.accept(true);
    }

    /**
     * Acts only while the frame is static-only. The face height-to-width ratio is compared with
     * the closest standard ratio, and static-only stays on when the two differ by more than 0.006.
     * Example: 1920 by 1080 gives 1.7778; a closest ratio of 16 to 9 also gives 1.7778, so
     * static-only is turned off.
     */
    public void updateAspectRatio() {
        if (framePresenter.isOnlyStatic()) {
            int height = editSession.getFaceHeight();
            int width = editSession.getFaceWidth();
            if (height > 0 && width > 0) {
                Ratio standard = AspectRatios.closestRatio(new Ratio(height, width));
                float close = 1f * height / width;
                float standardClose = 1f * standard.first / standard.second;
                float diff = Math.abs(close - standardClose);
                framePresenter.setOnlyStatic(diff > 0.006);
            }
        }
    }

    public void refreshIfChanged() {
        if (editSession.engine.hasValidMakeup()) {
            editSession.engine.refresh();
        }
    }

    /**
     * Pushes EffectManager's enabled flag and intensity into the session before resetting the
     * makeup overlay, then posts status 2.
     */
    public void resetSession() {
        editSession.setCameraEnabled(EffectManager.getInstance().isEnabled());
        editSession.setIntensity(EffectManager.getInstance().intensity);
        editSession.resetMakeupOverlay();
        viewModel.classifyFirstData.setValue(new PairValue(2));
    }

    /**
     * Every writer of adjust values either goes through here or repeats this Vulkan test, so both
     * places must pick the same set.
     */
    public AdjustValues getAdjustSliders() {
        if (SegmentEngine.getInstance().isVulkanSupported()) {
            return adjustSlidersAi;
        } else {
            return adjustSliders;
        }
    }

    /**
     * Without a callback nothing is exported; otherwise the current makeup bytes are passed to
     * saveLookFile.
     */
    public void loadPresetBytes(ResultCallback<String> callback) {
        if (callback == null) {
            return;
        }

        EffectManager.getInstance().loadMbaBytes((suc, bytes) -> saveLookFile(callback, suc, bytes));
    }

    /**
     * Saves the current look as a new style folder holding an .mba file and a square thumbnail. It
     * reports the look number, which is a time in milliseconds, or null on any failure. Content
     * equal to the last saved content, ignoring case, shows a toast and reports null.
     */
    private void saveLookFile(ResultCallback<String> callback, boolean res, byte[] bytes) {
        if (res && bytes != null) {
            String content = new String(bytes);
            if (content.equalsIgnoreCase(EffectManager.getInstance().lastMbaContent)) {
                activity.runOnUiThread(() -> showSaveError());
                callback.accept(null);
                return;
            }
            EffectManager.getInstance().lastMbaContent = content;

            // A frame must be shown before the view's image is cloned for the thumbnail.
            editSession.showFrameIfNone();
            RawImage rawImage = imageView.RawImageObj().cloneRawImg();
            if (rawImage == null) {
                callback.accept(null);
                return;
            }
            int width = rawImage.imageWidth();
            int height = rawImage.imageHeight();
            // Takes a centered square crop of the shorter side: 1080 by 1920 gives size 1080 and
            // bounds 0, 420, 1080, 1500, which are then resampled to 344 by 344.
            int size = Math.min(width, height);
            int left = width / 2;
            int top = height / 2;
            int right = width / 2;
            int bottom = height / 2;

            Rect bound = new Rect(left - size / 2, top - size / 2, right + size / 2, bottom + size / 2);
            Bitmap rawBitmap = rawImage.resample2JavaBmp(imageSize, imageSize, bound);
            if (rawBitmap == null) {
                rawImage.destroyData();
                callback.accept(null);
                return;
            }
            // Turned by the image's clockwise degree before saving.
            Bitmap rotateBitmap = MediaUtils.rotateBitmap(rawBitmap, rawImage.getCWDegree());

            int styleNo = nextStyleNo();
            String result = String.valueOf(System.currentTimeMillis());
            boolean suc = false;
            try {
                String filePath = PathConfig.favesDir;
                String mbaPath = filePath + styleNo + "/" + result + ".mba";
                FileUtil.writeFile(mbaPath, content);
                String imgPath = filePath + styleNo + "/" + result + ".png";
                FileUtil.saveBitmap(imgPath, rotateBitmap);

                // The list is reloaded only after the entry is written, so getLookList picks up
                // the new folder.
                if (saveLookItem(styleNo, result)) {
                    suc = true;
                    getLookList(true);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                suc = false;
            }
            // The native image data and both bitmaps are freed on success and failure alike.
            rawImage.destroyData();
            if (!rawBitmap.isRecycled()) {
                rawBitmap.recycle();
            }
            if (!rotateBitmap.isRecycled()) {
                rotateBitmap.recycle();
            }

            if (suc) {
                callback.accept(result);
            } else {
                callback.accept(null);
            }
        } else {
            callback.accept(null);
        }
    }

    private static void showSaveError() {
        ToastUtils.show(R.string.makeup_look_saved);
    }

    /**
     * These helpers post status codes 3, 6, 5 and 4 to classifyFirstData. LiveData setValue needs
     * the main thread, which is why callers wrap them in runOnUiThread.
     */
    private void showLoading() {
        viewModel.classifyFirstData.setValue(new PairValue(3));
    }

    private void showFailed() {
        viewModel.classifyFirstData.setValue(new PairValue(6));
    }

    private void showCanceled() {
        viewModel.classifyFirstData.setValue(new PairValue(5));
    }

    private void showProgress(long timeStamp) {
        viewModel.classifyFirstData.setValue(new PairValue(4, timeStamp));
    }

    /**
     * On success the old effects are cleared, EffectManager is pointed at the new engine, and the
     * selected look is reapplied with key update and color before live output starts. On failure
     * the chain ends and the caller hears false on the UI thread.
     */
    private void onSessionReady(ResultCallback<Boolean> callback, Boolean res) {
        if (res){
            EffectManager.getInstance().clearEffects();
            EffectManager.getInstance().engine = editSession.engine;
            applyLookInfo(lookRepository.getSelectedLook(), true, true);
            editSession.setPreviewSize(LayoutConstants.DEFAULT_SIZE);
            commitSession(callback);
        } else {
            activity.runOnUiThread(() -> notifyCallback(callback, res));
        }
    }

    /**
     * Selecting a look clears stateDirty. When playback is not running, each call registers its
     * own consumer, and a consumer refreshes only when no other apply is still pending, so
     * overlapping calls end in a single refresh. While playing, the look is applied without a
     * callback and refreshed at once.
     */
    public void applyLookInfo(LookCategory.LookInfo info, boolean updateKey, boolean useColor) {
        lookRepository.setSelectedLook(info);
        stateDirty = false;
        if (!isPlaybackActive()){
            APLConsumer<Boolean> callback = new APLConsumer<Boolean>(){
                @Override
                public void accept(Boolean res) {
                    // The removal and the emptiness check run under the list's lock, so they act
                    // as one step with respect to other consumers that are finishing.
                    synchronized (pendingConsumers) {
                        pendingConsumers.remove(this);
                        if (pendingConsumers.isEmpty()){
                            refreshPreview();
                        }
                    }
                }
            };
            pendingConsumers.add(callback);
            EffectManager.getInstance().applyLook(info, useColor, callback);
        } else {
            EffectManager.getInstance().applyLook(info, useColor, null);
            refreshPreview();
        }

        // With updateKey set, EffectManager also resets the look for the current feature key.
        if (updateKey) {
            EffectManager.getInstance().resetLook(getCurrentKey());
        }
    }
}
