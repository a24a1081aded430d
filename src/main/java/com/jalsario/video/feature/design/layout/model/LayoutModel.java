/*
 * Drives the frame-layout feature of the editor. It observes two view models scoped to the
 * activity, applies the chosen layout to the edit session, and pushes undo actions built by the
 * frame processor in effect slot 9. Selecting an item in FeatureViewModel with feature key
 * "layout" loads that layout from assets, unless the item is pro and the user is not subscribed.
 * Frame color, radius and width changes from LayoutViewModel are forwarded to the processor.
 * applyLayoutAction replays an undo entry without recording a new one. The constructor registers
 * the instance as a lifecycle observer to track resume state; detach removes it.
 */
package com.jalsario.video.feature.design.layout.model;

import config.ActivityConfig;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;

import app.frame.data.FeatureViewModel;
import app.frame.data.ValueSelector;
import app.layout.LayoutCache;
import app.layout.LayoutViewModel;
import app.layout.frame.FrameLayoutProcessor;
import app.analytics.TrackingManager;
import app.common2.SubscribeRouter;
import app.common2.SubscriptionPrefs;
import app.makeup4.EffectManager;
import app.video.playback.PlaybackController;

import com.SelneTix.tools.FileUtil;
import com.SelneTix.tools.GsonUtil;
import com.jalsario.layout.data.LayoutData;
import com.jalsario.layout.data.LayoutURAction;
import com.jalsario.video.R;
import com.jalsario.video.feature.common.bean.ItemData;
import com.jalsario.video.feature.common.bean.ItemFeature;
import com.jalsario.video.feature.route.FeatureCodes;

public class LayoutModel implements DefaultLifecycleObserver {
    protected AppCompatActivity activity;
    protected ActivityConfig host;
    /**
     * Starts true; pause and stop set it to false and resume sets it back to true. Only
     * onFrameColorChanged reads it, to skip engine refreshes while the activity is not resumed.
     */
    boolean isResumed = true;

    /**
     * The observer is added before bindViewModels, and every view model observer uses the activity
     * as its owner.
     */
    public LayoutModel(AppCompatActivity activity, ActivityConfig host) {
        this.activity = activity;
        activity.getLifecycle().addObserver(this);
        this.host = host;
        bindViewModels();
    }

    /**
     * record pushes an undo action and needAnim is passed to setLayout. The overlay's gestures are
     * enabled only when mirror is false. When frameFromLayout is true, frame radius and width come from layoutData;
     * otherwise the processor's current values are kept.
     */
    private void applyLayout(ItemData itemData, LayoutData layoutData, boolean record, boolean needAnim, boolean mirror, boolean frameFromLayout) {
        frameViewModel.itemData.setValue(itemData);
        // key "0" stands for no layout
        if ("0".equals(itemData.getKey())) {
            host.getEditSession().setLayout(null, needAnim);
            frameViewModel.setOffsetX(0, false);
            frameViewModel.setOffsetY(0, false);
            frameViewModel.setSelected(null, false);
            frameViewModel.layoutData.setValue(null);
            getFrameProcessor().setGestureEnabled(false);
        } else {
            // With no layoutData given, the layout is parsed from the asset layout/<fileUrl>:
            // fileUrl "a.json" reads layout/a.json. The item key becomes layoutKey, which
            // applyLayoutAction later uses to look the item up in LayoutCache.
            if (layoutData == null) {
                layoutData = (GsonUtil.getGson().fromJson(FileUtil.readAsset(activity, "layout/" + itemData.fileUrl), LayoutData.class));
                layoutData.sourceType = 0;
                layoutData.path = ("layout/" + itemData.fileUrl);
                layoutData.layoutKey = itemData.getKey();
            }
            host.getEditSession().setLayout(layoutData, needAnim);
            getFrameProcessor().setGestureEnabled(!mirror);
            if (TextUtils.isEmpty(layoutData.frameColor)) {
                frameViewModel.setSelected(null, false);
            } else {
                frameViewModel.setSelected(new ValueSelector(layoutData.convertFrameColor()), false);
            }
            frameViewModel.setOffsetX(frameFromLayout ? layoutData.frameRadius : getFrameProcessor().getFrameRadius(), false);
            frameViewModel.setOffsetY(frameFromLayout ? layoutData.frameWidth : getFrameProcessor().getFrameWidth(), false);
            frameViewModel.layoutData.setValue(layoutData);

        }
        // showLoading is set in both the no-layout and the layout branch.
        frameViewModel.showLoading.setValue(true);
        // The listener is attached only when the processor has none, so it is set once and later
        // calls keep it.
        if (getFrameProcessor().getListener() == null) {

            getFrameProcessor().setListener((obj, value) -> {
                onLayoutRefresh(obj, value);
            });

        }
        if (record) {
            EffectManager.getInstance().setLayoutAction(getFrameProcessor().createLayoutAction("layout"));
        }
    }

    private FrameLayoutProcessor getFrameProcessor() {
        // The frame processor sits in effect slot 9. It may be absent, so most callers
        // check for null.
        return  ((FrameLayoutProcessor) host.getEditSession().engine.findEffect(9));
    }

    /**
     * FeatureViewModel is shared with other features, so handleFeatureSelected ignores items whose
     * feature key is not "layout".
     */
    FeatureViewModel layoutViewModel;
    /**
     * Both view models come from the activity's ViewModelStore, so any component using the same
     * activity and classes sees the same instances.
     */
    private void bindViewModels() {

        layoutViewModel = new ViewModelProvider(activity, new ViewModelProvider.NewInstanceFactory())
                .get(FeatureViewModel.class);
        layoutViewModel.itemData.observe(activity,
                this::handleFeatureSelected);

        frameViewModel = new ViewModelProvider(activity, new ViewModelProvider.NewInstanceFactory())
                .get(LayoutViewModel.class);
        frameViewModel.currentLiveData.observe(activity,
                this::onFrameColorChanged);
        frameViewModel.selectedLiveData.observe(activity,
                this::onFrameUpdated);
        frameViewModel.offsetXChanged.observe(activity,
                this::onFrameRadiusChanged);


        // The Y offset drives the frame width. A committed offset only records an undo action.
        frameViewModel.offsetYChanged.observe(activity,
                this::onFrameWidthChanged);
        frameViewModel.offsetCommitted.observe(activity,
                this::onFrameOffsetCommitted);

    }

    /**
     * Both arguments are ignored. Each processor refresh records the processor's current state as
     * a new layout undo action.
     */
    private void onLayoutRefresh(Object program, int index) {

        EffectManager.getInstance().setLayoutAction(getFrameProcessor().createLayoutAction("layout"));

    }
    LayoutViewModel frameViewModel;

    /**
     * Tracking is reported even when the pro check then opens the subscription screen. In that
     * case loadItem is not called and the current layout stays.
     */
    private void handleFeatureSelected(ItemFeature data) {
        if (data == null) return;
        if (!"layout".equals(data.getFeatureKey())) return;
        if (!TextUtils.isEmpty(data.trackName)) {
            TrackingManager.getInstance().show(activity.getString(R.string.category_frame), activity.getString(R.string.subCategory_frame), data.trackName);
        }

        if (data.pro && !SubscriptionPrefs.INSTANCE.isSubscribing(activity)) {
            SubscribeRouter.launchSubscribe(activity, FeatureCodes.nameForId("1101"), null);
            return;
        }
        loadItem(data, true);

    }

    /**
     * The processor is fetched before the null check on o. Color changes push no undo action here;
     * the engine is refreshed only while resumed and while playback is stopped.
     */
    private void onFrameColorChanged(ValueSelector o) {
        FrameLayoutProcessor processor = getFrameProcessor();
        if (o == null) return;
        if (processor == null) return;
        processor.setFrameColor(o.parseLongText(), 255);
        if (isResumed) {
            refreshIfPaused();
        }

    }

    /**
     * The selector argument is unused. Each change of the selected value records the processor's
     * current state as an undo action.
     */
    private void onFrameUpdated(ValueSelector index) {
        FrameLayoutProcessor processor = getFrameProcessor();
        if (processor == null) return;
        EffectManager.getInstance().setLayoutAction(processor.createLayoutAction("layout"));
    }

    /**
     * The Boolean is only a signal. The radius is read from the view model's X offset, and the
     * width handler below reads the Y offset.
     */
    private void onFrameRadiusChanged(Boolean show) {
        FrameLayoutProcessor processor = getFrameProcessor();
        if (processor == null) return;
        processor.setFrameRadius(frameViewModel.getOffsetX());

    }

    private void onFrameWidthChanged(Boolean show) {
        FrameLayoutProcessor processor = getFrameProcessor();
        if (processor == null) return;
        processor.setFrameWidth(frameViewModel.getOffsetY());

    }

    private void onFrameOffsetCommitted(Boolean show) {
        FrameLayoutProcessor processor = getFrameProcessor();
        if (processor == null) return;
        EffectManager.getInstance().setLayoutAction(processor.createLayoutAction("layout"));

    }

    /**
     * Refreshes the engine only when the player is not playing, so an edit shows on the still
     * frame.
     */
    private void refreshIfPaused() {
        if (!PlaybackController.getInstance().getPlayer().isPlaying()) {
            host.getEditSession().engine.refresh();
        }
    }


    /**
     * Animation is requested only while playback is stopped. With frameFromLayout false, frame
     * radius and width keep the processor's current values, so switching layouts keeps the user's
     * frame settings; mirror false enables gestures.
     */
    public void loadItem(ItemData data, boolean record) {
        applyLayout(data, null, record, !PlaybackController.getInstance().getPlayer().isPlaying(), false, false);
    }


    /**
     * A missing action or layout resets to the "0" no-layout item, and only if the processor
     * exists. record is false, so replaying an action never pushes a new one.
     */
    public void applyLayoutAction(LayoutURAction ucData, boolean mirror) {
        if (ucData == null || ucData.layoutData == null) {
            if (getFrameProcessor() != null) {
                // Unlike the replay branch below, this reset passes needAnim true.
                applyLayout(LayoutCache.getInstance().getLayout("0"), null, false, true, mirror, true);
                frameViewModel.showVisible.setValue(true);
            }
            return;
        }
        // The item is looked up by the stored layoutKey so the selection matches the replayed
        // layout. The stored layoutData is used as is instead of re-reading the asset.
        applyLayout(LayoutCache.getInstance().getLayout(ucData.layoutData.layoutKey), ucData.layoutData, false, false, mirror, true);
        // The processor then applies the action's own state on top of that layout.
        getFrameProcessor().applyLayoutAction(ucData);
        refreshIfPaused();
        frameViewModel.showVisible.setValue(true);
    }


    /**
     * The flag goes straight to setGestureEnabled. Nothing happens if there is no frame processor.
     */
    public void setLayoutEnabled(boolean layoutEnabled) {
        FrameLayoutProcessor processor = getFrameProcessor();
        if (processor == null) return;
        processor.setGestureEnabled(layoutEnabled);
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
        isResumed = false;
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
        isResumed = true;
    }

    /**
     * Stop also clears the flag, and only onResume sets it back.
     */
    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);
        isResumed = false;
    }

    /**
     * Only the lifecycle observer is removed. The LiveData observers stay tied to the activity's
     * lifecycle.
     */
    public void detach() {
        activity.getLifecycle().removeObserver(this);
    }
}
