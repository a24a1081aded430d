/*
 * Drives sticker and overlay effects in an edit session. The feature key given to setFeatureKey
 * picks the design view model and the effect type used to find the EffectStickerPlayer in the
 * session engine. That player is looked up lazily, cached, and given a listener that turns user
 * edits into DesignAction values for EffectManager. The apply methods set isUserDriven before they
 * act. The listener only builds actions while it is true, and needPush carries a touch into the
 * next action. setFeatureKey must run first, because featureKey and designViewModel are lateinit.
 */
package app.content2

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import app.frame.data.FeatureViewModel
import app.makeup4.EffectManager
import app.sticker.text.EffectStickerPlayer
import app.video.playback.PlaybackController
import com.hjq.toast.ToastUtils
import com.jalsario.aplbase.data.EffectData
import com.jalsario.sticker.data.StickerNode
import com.jalsario.video.R
import com.jalsario.video.feature.action.data.MakeupAction
import config.ActivityConfig
import download2.DownloadPaths

/**
 * 贴纸/覆盖层效果控制器。
 *
 * 负责贴纸与覆盖层效果的控制：
 * 1. 管理 StickerViewModel（加载状态）和 designViewModel（UI 数据推送）
 * 2. 通过 makeup controller 的 engine 获取 EffectStickerPlayer 控制器实例
 * 3. 贴纸核心操作：applyEffectInternal / applySticker / setStickerEditable / getIntensity
 * 4. 贴纸特有逻辑：设计状态推送（updateDesign）
 */
class StickerEffectController(
    private val activity: ComponentActivity,
    private val stickerHost: ActivityConfig
) {
    /**
     * Activity-scoped FeatureViewModel; the listener and overlay actions post true to its
     * loadingData.
     */
    private val stickerViewModel: FeatureViewModel

    /**
     * Reading this before setFeatureKey throws UninitializedPropertyAccessException, and most
     * methods read it.
     */
    private lateinit var featureKey: String
    /**
     * Cached player; once non-null it is reused even if featureKey changes later.
     */
    private var stickerController: EffectStickerPlayer? = null

    private lateinit var designViewModel: ContentViewModel
    /**
     * Set by onStickerDown, copied into the next DesignAction in onStickersChanged, then reset to
     * false.
     */
    var needPush = false
    /**
     * False while changes come from code, such as applySticker, so listener callbacks build no
     * actions.
     */
    var isUserDriven: Boolean = true

    init {
        stickerViewModel = ViewModelProvider(activity, ViewModelProvider.NewInstanceFactory()).get(FeatureViewModel::class.java)
    }

    /**
     * The lookup runs only while the cache is null, so a missing session or engine is retried on
     * the next call. The cast throws if the found effect is not an EffectStickerPlayer.
     */
    private fun getStickerController(): EffectStickerPlayer? {
        if (stickerController == null) {
            stickerController = stickerHost.getEditSession()?.engine?.findEffect(getFeatureType()) as EffectStickerPlayer?
            stickerController?.setStickerListener(object : com.jalsario.sticker.visual.sticker.StickerView2.StickerOperationListener {
                override fun onStickerAdded(sticker: com.jalsario.sticker.visual.sticker.Sticker?) {}
                override fun onStickerDeleted(sticker: com.jalsario.sticker.visual.sticker.Sticker?) {}
                override fun onMaxStickersReached() {
                    // The hint is formatted with 10 as the sticker limit.
                    val toast = String.format(activity.getString(R.string.max_stickers_hint), 10)
                    ToastUtils.show(toast)
                }

                // A touch marks what follows as user driven and asks that the next action be
                // pushed.
                override fun onStickerDown(sticker: com.jalsario.sticker.visual.sticker.Sticker) {
                    isUserDriven = true
                    needPush = true
                }

                override fun onStickerInteractionEnded(sticker: com.jalsario.sticker.visual.sticker.Sticker?) {}
                override fun onStickerChanged(sticker: com.jalsario.sticker.visual.sticker.Sticker) {
                    if (isUserDriven) {
                        if ("stickers" == featureKey) {
                            stickerViewModel.loadingData.postValue(true)
                        }
                    }
                }

                // For overlay the action also posts a loading flag; for stickers only the action
                // is stored. needPush is cleared only after an action is built.
                override fun onStickersChanged(stickers: List<com.jalsario.sticker.visual.sticker.Sticker>?) {
                    if (!isUserDriven) return;
                    val action = MakeupAction.DesignAction(featureKey)
                    action.needPush = needPush
                    action.assignData(stickers)
                    if ("overlay" == featureKey) {
                        EffectManager.getInstance().setOverlayAction(action)
                        stickerViewModel.loadingData.postValue(true)
                    } else if ("stickers" == featureKey) {
                        EffectManager.getInstance().setStickerAction(action)
                    }
                    needPush = false
                }

            })
        }
        return stickerController
    }

    /**
     * The engine effect type: overlay is 6, stickers is 7, and any other key is 0.
     */
    private fun getFeatureType(): Int {
        return if ("overlay" == featureKey) {
            6
        } else if ("stickers" == featureKey) {
            7
        } else {
            0
        }
    }

    /**
     * Null when no player could be found.
     */
    private fun isStickerReady(): Boolean? {
        return getStickerController()?.isReady()
    }

    fun applyEffect(styleId: String, intensity: Int) {
        applyEffectInternal(styleId, intensity, true)
    }

    /**
     * Style id "0" means remove: path stays null and, for overlay, the stored overlay action is
     * cleared. Any other id gets a download path from buildEffectPath. For overlay, intensity is
     * passed straight to setStickerAlpha, so it is in alpha units, not percent.
     */
    fun applyEffectInternal(styleId: String, intensity: Int, userDriven: Boolean) {
        val styleEntity = EffectData()
        if ("0" == styleId) {
            styleEntity.id = "0"
            styleEntity.sourceType = 2
            styleEntity.path = null
        } else {
            styleEntity.id = styleId
            styleEntity.sourceType = 2
            styleEntity.path = buildEffectPath(styleId)
        }
        // Set before the session call, so callbacks fired while applying see this value.
        isUserDriven = userDriven;
        if ("overlay" == featureKey) {
            if ("0" == styleEntity.id)
                EffectManager.getInstance().setOverlayAction(null)
            stickerHost.getEditSession().applyStickerEffect(styleEntity, null, true)
            getStickerController()?.setStickerAlpha(intensity)
        } else if ("stickers" == featureKey) {
            // A running player blocks a new sticker and shows the limit hint.
            if (getStickerController()?.isRunning() == true) {
                val toast = String.format(activity.getString(R.string.max_stickers_hint), 10)
                ToastUtils.show(toast)
                return
            }
            stickerHost.getEditSession().applyDecorEffect(styleEntity, null, true)
            // Makes sure the player is looked up and has its listener before readiness is checked;
            // the !! throws if no player exists.
            getStickerController()
            if (isStickerReady()!!) {
                setStickerEditable(false)
            }
        }
    }

    /**
     * The player is told to refresh when playback is not playing. A null action clears the list
     * and leaves editability unchanged.
     */
    fun applySticker(action: MakeupAction.DesignAction?, editable: Boolean) {
        isUserDriven = false
        if (null == action) {
            getStickerController()?.setStickerList(null, !PlaybackController.getInstance().getPlayer().isPlaying())
        } else {
            getStickerController()?.setStickerList(action.stickers, !PlaybackController.getInstance().getPlayer().isPlaying())
            setStickerEditable(editable)
        }
    }

    /**
     * Unlike applyEffectInternal, this does not check featureKey, and it always makes stickers
     * editable afterwards.
     */
    fun applyStickerData(data: StickerNode?, userDriven: Boolean) {
        isUserDriven = userDriven;
        if (getStickerController()?.isRunning() == true) {
            val toast = String.format(activity.getString(R.string.max_stickers_hint), 10)
            ToastUtils.show(toast)
            return
        }
        stickerHost.getEditSession().applyDecorEffect(data, null, true)
        getStickerController()
        setStickerEditable(true)
    }

    /**
     * View models come from the activity store, so every controller in the same activity shares
     * one per class.
     */
    fun setFeatureKey(featureKey: String) {
        this.featureKey = featureKey
        when (featureKey) {
            "overlay" -> {
                designViewModel = ViewModelProvider(activity, activity.defaultViewModelProviderFactory)[OverlayContentViewModel::class.java]
            }
            "stickers" -> {
                designViewModel = ViewModelProvider(activity, activity.defaultViewModelProviderFactory)[StickersContentViewModel::class.java]
            }
            else -> {
                designViewModel = ViewModelProvider(activity, activity.defaultViewModelProviderFactory)[ContentViewModel::class.java]
            }
        }
        designViewModel.setCategory(featureKey)
    }

    fun getIntensity(): Int {
        return if (getStickerController() != null) {
            // The value returned here is the alpha of the last sticker. 255 is the fallback when no
            // controller exists.
            getStickerController()!!.getStickerAlpha()
        } else {
            255
        }
    }

    /**
     * Integer division: alpha 128 gives 12800 / 255 = 50, and the fallback 255 gives 100.
     */
    fun getIntensityPercent(): Int {
        return getIntensity() * 100 / 255
    }

    /**
     * Prefers the id of the player's own data. Otherwise it takes the label of the last sticker,
     * and "" when there is neither.
     */
    fun getCurrentEffectId(): String {
        if (getStickerController()?.getData() != null) {
            return getStickerController()?.getData()?.id ?: ""
        } else {
            val stickers = getStickerController()?.getStickers()
            if (null != stickers && stickers.isNotEmpty()) {
                val lastSticker = stickers[stickers.size - 1]
                return lastSticker?.getData()?.label ?: ""
            }
        }
        return ""
    }

    /**
     * For example, styleId "12" gives the category's download directory followed by "12/".
     */
    fun buildEffectPath(styleId: String): String {
        return DownloadPaths.getDirForType(FeatureLabels.getCategoryKey(featureKey)) + styleId + "/"
    }

    fun setStickerEditable(editable: Boolean) {
        // Only stickers toggle whether they can be edited; for overlay this does nothing.
        if ("stickers" == featureKey) {
            getStickerController()?.setStickerEditable(editable, true)
        }
    }

    fun updateDesign(design: String) {
        designViewModel.postMessage(design)
    }

    /**
     * Only overlay publishes; the action carries the current alpha and stickers, with needPush
     * left at its default.
     */
    fun pushOverlayIntensity() {
        if ("overlay" == featureKey) {
            val action = MakeupAction.DesignAction(featureKey)
            action.intensity = getIntensity()
            action.assignData(getStickerController()?.getStickers())
            EffectManager.getInstance().setOverlayAction(action)
        }
    }

    /**
     * 50 percent gives 50 * 255 / 100 = 127, which getIntensityPercent reads back as 49 because of
     * truncation.
     */
    fun setIntensityPercent(progress: Int) {
        getStickerController()?.setStickerAlpha(progress * 255 / 100)
    }

    companion object
}
