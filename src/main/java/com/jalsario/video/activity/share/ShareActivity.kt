/*
 * Previews an edited makeup video and turns it into a shareable MP4 at the chosen resolution,
 * frame rate, audio state and volume. A preview MakeupController plays the clip. On save or share,
 * startExport may first route through an upgrade dialog, a rewarded ad or an interstitial.
 * applyResolution then prepares a second controller over recordLayout, which re-renders the clip
 * to PathConfig.recordVideoPath. When the engine reports the recording finished, scheduleRetry
 * polls for the file and hands it to a VideoMuxThread. That thread's onProgress and onError flow
 * into handleExportResult, which ends in onSaveSuccess or onSaveFailed. Flags such as exportIdle,
 * recording, recordAborted and mUpgardType, plus a snapshot of the last exported settings, tie
 * these asynchronous steps together.
 */
package com.jalsario.video.activity.share

import app.analytics.TrackingManager
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.StrictMode
import android.view.LayoutInflater
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import app.insets.BaseActivity
import callback.ResultCallback
import app.click.SafeClickListener
import com.SelneTix.tools.FileUtil
import com.SelneTix.tools.Logger
import com.SelneTix.tools.PreferenceHelper
import com.alibaba.android.arouter.facade.annotation.Route
import com.hjq.toast.ToastUtils
import com.jalsario.sticker.data.StickerResourceManager
import com.jalsario.video.R
import com.jalsario.video.feature.route.RouteNavigator
import com.jalsario.video.feature.route.RouteResult
import com.jalsario.video.widget.ThumbnailPlayBar
import app.config.PathConfig
import app.config.StorageConfig
import app.binding.ShareBinding
import app.dialogs.DialogFactory
import app.dialogs.DialogOption
import export.ExportManager
import export.ExportState
import ui.geometry.Ratio
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import loading.LoadingDialog
import app.video.playback.MediaSource
import app.video.playback.PlaybackController
import app.video.playback.VideoFrameDecoder
import app.sticker.overlay.EffectStickerController
import app.makeup.MakeupController
import app.sticker.text.TextStickerController
import arcsoft.aisg.selfextui.GLImageView
import ui.dialog.LoadingPopup
import app.review.ReviewPrompter
import app.review.ExportEvent
import scene.SceneType
import segment.SegmentRenderer
import app.layout.listener.SeekBarListener
import session.NRecord
import stickers.StickerSaver
import util.StorageUtils
import app.common2.SubscriptionPrefs
import app.common2.SubscribeRouter
import app.feature.MediaUtils
import app.feature.UiHelper
import app.feature.SettingsPrefs
import app.feature.TimeFormatter
import java.io.File
import java.util.Timer
import java.util.TimerTask

/**
 * Preview screen: playback, resolution selection, export & share.
 */
@Route(path = "/feature/makeup/share")
class ShareActivity : BaseActivity(), MakeupController.MakeupListener, VideoMuxThread.ProgressListener {
    /**
     * Inflated on first access. onCreate passes its root to setContentView, and both controllers
     * are built over layouts inside it.
     */
    private val binding: ShareBinding by lazy {
        ShareBinding.inflate(layoutInflater)
    }
    /**
     * The factory gets the launching intent's "videoPath" extra, which is null when the extra is
     * absent; checkFileSize tolerates a null path.
     */
    private val shareViewModel: ShareViewModel by viewModels {
        ShareViewModel.ShareViewModelFactory(
            application,
            intent.getStringExtra("videoPath")
        )
    }

    private val loadingDialog by lazy {
        LoadingDialog(this)
    }

    /**
     * Progress popup for the render and mux. While it is showing, back presses are ignored and
     * resumeIfPending does nothing; cancelling it aborts the recording.
     */
    private val saveProgressHolder by lazy {
        LoadingPopup(this)
    }

    /**
     * Set only when pausePlayback actually paused a playing preview, so resumeIfPending restarts
     * playback only for a pause this screen caused; onResume clears it.
     */
    private var pausedByBar = false
    /**
     * Assigned in startRecording as the DCIM target of the mux, then used for the media scan and
     * for sharing.
     */
    private var outputPath = ""
    private var exportManager: ExportManager? = null

    /**
     * Preview controller over previewLayout; the first access to this property creates it and
     * registers this activity as its listener.
     */
    private val playerController: MakeupController by lazy {
        createPlayerController()
    }

    private var barDragging = false
    /**
     * Captured in startRecording from the play bar, so the preview resumes after a save only if it
     * was playing when the save began.
     */
    private var shouldAutoPlay = true
    /**
     * True while no export engine is prepared. prepareEngine clears it; onSaveFailed,
     * onSaveSuccess and abortRecord set it again.
     */
    private var exportIdle = true
    /**
     * Set when playback reaches its end so timestamp callbacks stop moving the thumb;
     * startPlayback clears it.
     */
    private var userSeeking = false
    /**
     * Mux thread for the latest finished recording; it reports back through the ProgressListener
     * methods of this activity.
     */
    var recordTask: VideoMuxThread? = null
        private set
    /**
     * Set by abortRecord and cleared when a new recording starts; handleExportResult and
     * scheduleRetry use it to suppress success or failure handling.
     */
    var recordAborted = false
        private set
    /**
     * True from startRecording until stopRecord; abortRecord only tears down when this is set.
     */
    private var recording = false
    /**
     * Remembers whether onPause aborted a recording, so onResume knows to reload the video if the
     * preview controller lost its prepared state.
     */
    private var resumeNeeded = false
    /**
     * Set when the share chooser returns; onResume then undoes the setPermissionChecked(true) made
     * before launching it.
     */
    private var returnedFromShare = false

    /**
     * Registered as a field initializer, so the launcher exists before the activity starts, as the
     * Activity Result API requires.
     */
    private val shareLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onReturnFromShare(result)
        }

    /**
     * True when a share needs a fresh export; onSaveSuccess then reloads and shares instead of
     * showing the saved toast.
     */
    private var settingsChanged = false
    /**
     * Snapshot of the resolution at the last successful export. It starts at 0, which
     * getSelectedResolution never returns, so the first share always exports.
     */
    private var currentOption: Int = 0
    /**
     * Snapshot of the volume at the last successful export; -1f makes the first comparison in
     * onShareClicked fail.
     */
    private var savedSliderValue: Float = -1f
    /**
     * These ids are also stored as the resolution buttons' view tags and read back in onClick.
     */
    private val option720 = 1
    private val option1080 = 2

    // Pending upgrade types: watermark, HD, HD on save, interstitial before a 720p save
    private val optionFlag1 = 1
    private val optionFlag2 = 2
    private val optionFlag3 = 3
    private val optionFlag4 = 4
    /**
     * Upgrade flow that a pending ad or subscription result applies to. It is -1 when none is
     * pending, and starts as optionFlag2.
     */
    private var mUpgardType = 2
    /**
     * Advanced quality: 1 for 480, 2 for 720, 3 for 1080. It is passed to the mux along with
     * outputFps.
     */
    var outputMode = 2
        private set
    /**
     * Advanced frame rate, one of 24, 30 or 60 as chosen in the advanced dialog.
     */
    var outputFps = 30
        private set
    /**
     * Snapshot of the fps and mode used by the last successful export, compared in onShareClicked.
     */
    private var savedFps: Int = 30
    private var savedMode: Int = 2

    /**
     * Second controller over recordLayout that renders the export, separate from the preview
     * player.
     */
    private val editorController: MakeupController by lazy {
        MakeupController.create(binding.recordLayout)
    }

    /**
     * Cancelled from inside the cleanup job started in onDestroy.
     */
    private val coroutineScope = MainScope()

    /**
     * Resources are requested here with no callback. setupPlayerUi requests them again with
     * onPlayerReady, which is where video attachment starts.
     */
    private fun createPlayerController(): MakeupController {
        val controller = MakeupController.create(binding.previewLayout)
        controller.loadResourcesAndShow(null)
        controller.listener = this
        return controller
    }

    /**
     * Only an explicit true proceeds. It copies beauty parameters from the shared NRecord makeup
     * engine, fits the image inside the view, then attaches the video with the timeline and makeup
     * effects applied.
     */
    private fun onPlayerReady(isReady: Boolean?) {
        if (isReady == true) {
            val player = playerController
            val engine = player.engine
            engine.setBeautyParams(NRecord.getInstance().getMakeupEngine()?.getBeautyParams())
            binding.previewLayout.getGLImageView().setMinShowType(GLImageView.GLIVMinShowType.FITIN)
            attachVideo(true, true) { success -> onVideoAttached(success) }
        }
    }

    /**
     * On failure it only falls back to selecting 720. On success it reads the player's primary
     * decoder and applies watermark and resolution choices on the UI thread.
     */
    private fun onVideoAttached(success: Boolean) {
        if (success) {
            val session = PlaybackController.getInstance().getPlayer()
            if (session != null) {
                val videoInfo = session.primaryDecoder
                if (videoInfo != null) {
                    runOnUiThread { onAttachedVideo(videoInfo) }
                }
            }
        } else {
            selectResolution(option720)
        }
    }

    private fun setupPlayerUi() {
        // Sliding stays disabled until onPreviewStart enables it.
        binding.previewLayout.getGLImageView().setProcessTouch(false)
        val playBar = binding.playBar
        playBar.setCanSlide(false)
        playBar.setPlayBtnClickListener(View.OnClickListener {
            // Toggles on the bar's paused state; resuming goes through startPlayback so
            // userSeeking is cleared.
            if (!playBar.isPaused()) {
                playerController.pause()
                setPlayingState(binding.playBar, true)
            } else {
                setPlayingState(binding.playBar, false)
                startPlayback()
            }
        })
        playBar.setProgressChangeListener(object : ThumbnailPlayBar.ProgressChangeListener {
            override fun onTouchDown(progress: Int) {
                // barDragging records whether the player was playing at the moment of touch.
                barDragging = PlaybackController.getInstance().getPlayer().isPlaying()
            }

            // The bar reports milliseconds and the controller seeks in microseconds, so a release
            // at 2500 seeks to 2,500,000; the loading dialog stays up until the seek callback.
            override fun onTouchUp(progress: Int) {
                showLoading()
                playerController.seekTo(progress * 1000) { _ ->
                    runOnUiThread { hideLoadingDialog() }
                }
            }

            // Each move sets effects mode 4096, marks the bar paused and does a preview seek to
            // progress × 1000.
            override fun onTouchMove(progress: Int) {
                playerController.engine.setEffectsMode(4096)
                setPlayingState(binding.playBar, true)
                playerController.previewSeek(progress * 1000)
            }
        })
        // Preview resources load asynchronously; onPlayerReady continues the attach once they are
        // ready.
        playerController.loadResourcesAndShow { isReady -> onPlayerReady(isReady) }
    }

    // ============ Data Init ============

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initView()
        // initData assumes initView has already wired the views.
        initData()

        TrackingManager.getInstance().trackEvent(getString(R.string.event_share_show))
    }

    /**
     * Shows loading, then on the IO dispatcher deletes the temporary record and save files, clears
     * stickers and calls readySave before building the player UI on the main thread.
     * observeExportState runs immediately, without waiting for that job.
     */
    protected fun initData() {
        showLoading()
        loadSavedSettings()

        coroutineScope.launch(Dispatchers.IO) {
            releaseResources()
            FileUtil.deleteFile(PathConfig.saveVideoPath)
            shareViewModel.readySave()
            runOnUiThread {
                setupPlayerUi()
                // Prepares the export engine ahead of time; this flips exportIdle to false.
                prepareEngine(null)
                hideLoadingDialog()
            }
        }

        observeExportState()
    }

    /**
     * Non-subscribers are clamped and the clamp is persisted: a stored mode 3 becomes 2 and 60 fps
     * becomes 30. The result also becomes the saved snapshot, so an unchanged share can reuse the
     * last file.
     */
    private fun loadSavedSettings() {
        outputMode = SettingsPrefs.getAdvanceBitrate()
        outputFps = SettingsPrefs.getAdvanceFps()
        if (!SubscriptionPrefs.isSubscribing(activity)) {
            if (outputMode == 3) {
                outputMode = 2
                SettingsPrefs.setAdvanceBitrate(2)
            }
            if (outputFps == 60) {
                outputFps = 30
                SettingsPrefs.setAdvanceFps(30)
            }
        }
        savedMode = outputMode
        savedFps = outputFps
    }

    // ============ Export State Observation ============

    private fun observeExportState() {
        // The manager is registered with this activity before either LiveData is observed.
        exportManager = ExportManager(this).apply {
            register(this@ShareActivity)
        }

        // Ad-load states: 1 shows loading, 2 hides it and shows the rewarded ad for type 2, 3
        // hides it and falls back to the unlock route for type 2.
        exportManager?.getAdLoadState()?.observe(this, Observer<ExportState> { state ->
            val status = state.state
            if (1 == status) {
                showLoading()
            } else if (2 == status) {
                hideLoadingDialog()
                if (2 == state.type) {
                    exportManager?.showRewardAd(this)
                }
            } else if (3 == status) {
                hideLoadingDialog()
                if (2 == state.type) {
                    openUnlockFlow()
                }
            }
        })

        // Ad-show states. State 1 is ignored.
        exportManager?.getAdShowState()?.observe(this, Observer<ExportState> { state ->
            val status = state.state
            if (1 != status) {
                if (2 == status) {
                    // For the 720 interstitial, the time it was shown is stored under
                    // "interstitial_save_720_time" and the ad is reloaded; releaseSaveFlags then
                    // starts the pending export.
                    if (optionFlag4 == mUpgardType) {
                        PreferenceHelper.putLong(
                            this,
                            "record",
                            "interstitial_save_720_time",
                            System.currentTimeMillis()
                        )
                        exportManager?.reloadInterstitial(this)
                        releaseSaveFlags()
                    } else {
                        // Any other pending type grants the sponsored watermark removal or the
                        // sponsored HD flag, then applies it through releaseSaveFlags.
                        if (optionFlag1 == mUpgardType) {
                            shareViewModel.setSponsoredWaterMark(true)
                        } else {
                            shareViewModel.setSponsoredHD(true)
                        }
                        releaseSaveFlags()
                        exportManager?.reloadRewardAd(this)
                    }
                } else if (3 == status) {
                    // In state 3, the rewarded ad is reloaded for type 2 and the interstitial for
                    // type 3.
                    val type = state.type
                    if (2 == type) {
                        exportManager?.reloadRewardAd(this)
                    } else if (3 == type) {
                        exportManager?.reloadInterstitial(this)
                    }
                }
            }
        })
    }

    /**
     * Integer events from 1 to 99 only move the progress bar. For example, 42 sets 42%.
     */
    private fun handleExportResult(event: ExportEvent) {
        val type = event.kind
        if (ExportEvent.KIND_INT == type) {
            if (event.intValue in 1..99) {
                saveProgressHolder.setProgress(event.intValue)
            } else {
                binding.recordLayout.visibility = View.GONE
                hideLoadingStatic()
                if (event.intValue == 100) {
                    // A completed mux is scanned and reported as success unless the recording was
                    // aborted. An aborted one is still scanned when audio is enabled.
                    if (!recordAborted) {
                        MediaUtils.scanMediaFile(this, outputPath)
                        onSaveSuccess()
                    } else if (NRecord.getInstance().isAudioEnabled()) {
                        MediaUtils.scanMediaFile(this, outputPath)
                    }
                }
            }
        } else if (ExportEvent.KIND_STRING == type) {
            binding.recordLayout.visibility = View.GONE
            hideLoadingStatic()
            onSaveFailed()
        }
    }

    /**
     * Reuses the file from the last successful export without rendering again.
     */
    private fun retryShare() {
        allowFileUriExposure()
        shareVideo(outputPath)
    }

    // ============ Video Attachment ============

    private fun attachVideo(
        updateTimeline: Boolean,
        applyEffects: Boolean,
        callback: ResultCallback<Boolean>?
    ) {
        // The callback and startPlayback run whether or not the attach succeeded; effect, audio
        // and timeline setup happen only on success.
        playerController.attachVideo(
            shareViewModel.attachVideoDescriptor,
            false
        ) { success ->
            if (success) {
                runOnUiThread {
                    if (applyEffects) {
                        playerController.engine.setMakeupItems(NRecord.getInstance().getMakeupEngine()?.getCurrentMakeupItems())
                    }
                    playerController.setAudioEnabled(NRecord.getInstance().isAudioEnabled())
                    playerController.setVolume(NRecord.getInstance().getVolume())
                    if (updateTimeline) {
                        val progressBar = binding.playBar
                        // The decoder duration is in microseconds and is divided down to
                        // milliseconds.
                        val duration: Long =
                            PlaybackController.getInstance().getPlayer().primaryDecoder.durationUs / 1000
                        // A duration of 1 ms or less is treated as unknown and replaced by the
                        // file's length in seconds × 1000. For example, a 0 reading on a 12 s file
                        // gives 12000.
                        val length = if (duration <= 1L) MediaUtils.getDurationSeconds(shareViewModel.videoPath()) * 1000L else duration
                        progressBar.loadVideo(shareViewModel.createDescriptor(), length)
                        setPlayingState(progressBar, false)
                    }
                }
            }
            startPlayback()
            callback?.accept(success)
        }
    }

    /**
     * Re-attaches without rebuilding the timeline or reapplying makeup items, then starts playback
     * and shows the bar as playing.
     */
    private fun reloadVideo(callback: ResultCallback<Boolean>?) {
        attachVideo(false, false) { success ->
            startPlayback()
            runOnUiThread { setPlayingState(binding.playBar, false) }
            callback?.accept(success)
        }
    }

    // ============ Record & Save ============

    private fun prepareEngine(callback: ResultCallback<Boolean>?) {
        // The engine is already prepared while an export is running.
        if (!exportIdle) {
            callback?.accept(true)
            return
        }
        // Cleared before the asynchronous load, so a second call arriving meanwhile returns true
        // at once instead of loading twice.
        exportIdle = false
        binding.recordLayout.getGLImageView().setProcessTouch(false)
        editorController.loadResourcesAndShow { success ->
            if (success) {
                val engine = editorController.engine
                // Recording and the progress listener are enabled only when the resources loaded;
                // failure is passed through to the callback.
                engine.recordEnabled = true
                engine.setProgressListener { total, remaining -> onRecordProgress(total, remaining) }
            }
            callback?.accept(success)
        }
    }

    // A negative remaining time reports the end of the recording: -1 finished, -2 ignored, others failed.
    private fun onRecordProgress(total: Long, remaining: Long) {
        // Non-negative values are progress updates, handled on the UI thread.
        if (remaining >= 0L) {
            runOnUiThread { updateRecordProgress(total, remaining) }
        } else if (remaining != -2L) {
            // A clean finish replaces any previous mux task with one sized from the editor's
            // record info, then starts polling for the file.
            if (remaining == -1L && !editorController.engine.isAborted()) {
                recordTask?.cancel()
                val task = VideoMuxThread(this)
                recordTask = task
                task.firstDuration = editorController.recordInfo.duration
                recordTask?.width = editorController.recordInfo.width
                recordTask?.height = editorController.recordInfo.height
                scheduleRetry(System.currentTimeMillis())
            } else if (!exportIdle) {
                releaseResources()
                runOnUiThread { onRecordStopped() }
            }
        }
    }

    /**
     * The ViewModel's percent is the slice of the bar given to rendering, scaled by elapsed time
     * and capped. For example, with percent 80, total 10000 and remaining 2500, 80 × 7500 / 10000
     * gives 60.
     */
    private fun updateRecordProgress(total: Long, remaining: Long) {
        val percent: Int = shareViewModel.getRecordTimePercent(this)
        val recordProgress = Math.min((percent * (total - remaining) / total).toInt(), percent)
        saveProgressHolder.setProgress(recordProgress)
    }

    private fun onRecordStopped() {
        binding.recordLayout.visibility = View.GONE
        hideLoadingStatic()
        onSaveFailed()
    }

    // ============ Click Handlers ============

    override fun onClick(view: View?) {
        // The resolution buttons and the advanced button call this listener directly, while the
        // other buttons go through the SafeClickListener set in initView.
        when (view?.id) {
            R.id.share_back -> {
                TrackingManager.getInstance()
                    .logEvent(getString(R.string.event_share_page), getString(R.string.event_action_adjust), getString(R.string.val_back))
                closeScreen()
            }

            R.id.share_resolution_720, R.id.share_resolution_1080 -> {
                // The tag holds option720 or option1080, set in initView.
                val option = view!!.tag as Int
                onResolutionClick(option)
            }

            R.id.share_share -> onShareClicked()
            R.id.share_save -> onSaveClicked()
            R.id.share_audio_button -> {
                TrackingManager.getInstance()
                    .logEvent(getString(R.string.event_share_page), getString(R.string.event_action_adjust), "audio")
                // The selected state of the button is the source of truth for the toggle and is
                // inverted on each click.
                val enabled = !view!!.isSelected
                view.isSelected = enabled
                ToastUtils.show(if (enabled) R.string.share_audio_on else R.string.share_audio_off)
                applyAudio(enabled)
            }

            R.id.share_advanced -> showSaveOptions()
        }
    }

    /**
     * Logs and selects the resolution; values other than the two options are ignored. Selecting
     * does not start an export.
     */
    private fun onResolutionClick(option: Int) {
        if (option720 == option) {
            TrackingManager.getInstance()
                .logEvent(getString(R.string.event_share_page), getString(R.string.event_action_adjust), "720p")
            selectResolution(option)
        } else if (option1080 == option) {
            TrackingManager.getInstance()
                .logEvent(getString(R.string.event_share_page), getString(R.string.event_action_adjust), "1080p")
            selectResolution(option)
        }
    }

    /**
     * The dialog opens on the current outputMode and outputFps. Nothing is applied until OK, and
     * cancel just dismisses it.
     */
    @SuppressLint("MissingInflatedId")
    fun showSaveOptions() {
        val builder = AlertDialog.Builder(activity, R.style.ShareAdvancedDialog)
        val dialogView: View = LayoutInflater.from(activity).inflate(R.layout.share_advanced_dialog, null)
        val dialog: AlertDialog =
            builder.setView(dialogView).create()

        dialogView.findViewById<View>(R.id.dialog_cancel).setOnClickListener { dismissDialog(dialog, it) }
        // The three resolution views and three fps views each behave as a radio group through
        // selectOne.
        val r480 = dialogView.findViewById<View>(R.id.advanced_480)
        val r720 = dialogView.findViewById<View>(R.id.advanced_720)
        val r1080 = dialogView.findViewById<View>(R.id.advanced_1080)
        val fps24 = dialogView.findViewById<View>(R.id.advanced_fps_24)
        val fps30 = dialogView.findViewById<View>(R.id.advanced_fps_30)
        val fps60 = dialogView.findViewById<View>(R.id.advanced_fps_60)
        val ok = dialogView.findViewById<View>(R.id.advanced_ok)
        ok.setOnClickListener {
            handleAdvancedSave(
                r480,
                r720,
                r1080,
                fps24,
                fps30,
                fps60,
                dialog
            )
        }

        // Resolution selection linkage
        r480.setOnClickListener { selectOne(r720, r1080, it) }
        r720.setOnClickListener { selectOne(r480, r1080, it) }
        r1080.setOnClickListener { selectOne(r720, r480, it) }
        fps24.setOnClickListener { selectOne(fps30, fps60, it) }
        fps30.setOnClickListener { selectOne(fps24, fps60, it) }
        fps60.setOnClickListener { selectOne(fps24, fps30, it) }

        // Initialize current selection state
        r720.isSelected = outputMode == 2
        r480.isSelected = outputMode == 1
        r1080.isSelected = outputMode == 3
        fps60.isSelected = outputFps == 60
        fps30.isSelected = outputFps == 30
        fps24.isSelected = outputFps == 24

        dialog.show()
    }

    /**
     * Selects the clicked view and clears the other two in its group.
     */
    private fun selectOne(other: View, another: View, selected: View) {
        selected.isSelected = true
        other.isSelected = false
        another.isSelected = false
    }

    /**
     * The event is logged before gating. A non-subscriber who picked 1080 or 60 fps is sent to
     * subscribe and the dialog stays open unchanged.
     */
    private fun handleAdvancedSave(
        r480: View,
        r720: View,
        r1080: View,
        fps24: View,
        fps30: View,
        fps60: View,
        dialog: AlertDialog
    ) {
        TrackingManager.getInstance()
            .logEvent(getString(R.string.event_advanced_setting), getString(R.string.event_key_type), buildAdvancedSummary(r480, r720, r1080, fps24, fps30, fps60))
        if (!SubscriptionPrefs.isSubscribing(activity) && (r1080.isSelected || fps60.isSelected)) {
            SubscribeRouter.launchSubscribe(this, "advanced_setting", null)
        } else {
            // If neither 480 nor 1080 is selected, the mode is 2. Likewise the fps falls back to
            // 30, so 480 with 24 fps gives mode 1 and fps 24.
            outputMode = if (r480.isSelected) 1
            else if (r1080.isSelected) 3 else 2
            val fps = if (fps24.isSelected) 24 else if (fps60.isSelected) 60 else 30
            outputFps = fps
            SettingsPrefs.setAdvanceFps(fps)
            SettingsPrefs.setAdvanceBitrate(outputMode)
            dialog.dismiss()
        }
    }

    /**
     * Any resolution other than 720 or 1080 reports the 480 label, and any fps other than 30 or 60
     * reports the 24 label.
     */
    private fun buildAdvancedSummary(
        r480: View,
        r720: View,
        r1080: View,
        fps24: View,
        fps30: View,
        fps60: View
    ): String = if (r720.isSelected) {
        if (fps30.isSelected) getString(R.string.val_720p_30)
        else if (fps60.isSelected) getString(R.string.val_720p_60)
        else getString(R.string.val_720p_24)
    } else if (r1080.isSelected) {
        if (fps30.isSelected) getString(R.string.val_1080p_30)
        else if (fps60.isSelected) getString(R.string.val_1080p_60)
        else getString(R.string.val_1080p_24)
    } else {
        if (fps30.isSelected) getString(R.string.val_480p_30)
        else if (fps60.isSelected) getString(R.string.val_480p_60)
        else getString(R.string.val_480p_24)
    }

    /**
     * If the resolution, volume, mode and fps all match the last successful export, the existing
     * file is shared. Otherwise, after a storage check, it exports with settingsChanged set so
     * that success leads to sharing.
     */
    private fun onShareClicked() {
        TrackingManager.getInstance()
            .logEvent(getString(R.string.event_share_page), getString(R.string.event_action_adjust), "share")
        if (currentOption == getSelectedResolution() && savedSliderValue == NRecord.getInstance().getVolume() && savedMode == outputMode && savedFps == outputFps) {
            settingsChanged = false
            retryShare()
        } else {
            settingsChanged = true
            if (!checkFileSize()) {
                ToastUtils.show(getString(R.string.share_storage_low))
                return
            }
            startExport(false)
        }
    }

    /**
     * Counts the save and clears settingsChanged, so success shows a toast and review prompt
     * instead of sharing.
     */
    private fun onSaveClicked() {
        if (!checkFileSize()) {
            ToastUtils.show(getString(R.string.share_storage_low))
            return
        }
        settingsChanged = false
        startExport(true)
    }

    /**
     * The chooser result itself is ignored; only the return is recorded for onResume.
     */
    private fun onReturnFromShare(result: ActivityResult) {
        returnedFromShare = true
    }

    private fun showWatermarkPrompt() {
        showUpgradeDialog(optionFlag1)
    }

    /**
     * Invoked from the watermark layer's data source installed in onAttachedVideo.
     */
    private fun onWatermarkRemoveClick(type: Int, position: Int) {
        TrackingManager.getInstance()
            .logEvent(getString(R.string.event_share_page), getString(R.string.event_action_adjust), "remove_watermark")
        showWatermarkPrompt()
    }

    /**
     * Only RESULT_OK grants anything. A pending watermark flow gets the watermark flag and every
     * other type gets the HD flag, then releaseSaveFlags applies it.
     */
    private fun onUnlockRewarded(result: RouteResult) {
        if (result.resultCode == RESULT_OK) {
            if (optionFlag1 == mUpgardType) {
                shareViewModel.setSponsoredWaterMark(true)
            } else {
                shareViewModel.setSponsoredHD(true)
            }
            releaseSaveFlags()
        }
    }

    // ============ Utility ============

    private fun allowFileUriExposure() {
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        builder.detectFileUriExposure()
    }

    /**
     * The file is exposed through the app's FileProvider authority. Any exception, such as a path
     * outside the provider's roots, is printed and the share silently does not happen.
     */
    private fun shareVideo(path: String) {
        try {
            val intent = Intent()
            intent.action = "android.intent.action.SEND"
            intent.putExtra(
                "android.intent.extra.STREAM",
                FileProvider.getUriForFile(activity, "com.jalsario.video.fileprovider", File(path))
            )
            intent.type = "video/*"
            val chooser = Intent.createChooser(intent, getString(R.string.share_to))
            // The flag is undone in onResume once the chooser returns.
            setPermissionChecked(true)
            shareLauncher.launch(chooser)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun closeScreen() {
        finish()
    }

    /**
     * Deletes the temporary render file and clears the sticker manager. Callers run it both on the
     * IO dispatcher and on the main thread.
     */
    private fun releaseResources() {
        FileUtil.deleteFile(PathConfig.recordVideoPath)
        StickerResourceManager.getInstance()
            .clear()
    }

    /**
     * Stores the type in mUpgardType so later ad, unlock and subscription callbacks know which
     * flow to finish. Option 1 offers the ad route and option 2 offers subscription.
     */
    private fun showUpgradeDialog(type: Int) {
        mUpgardType = type
        DialogFactory.createOptionsDialog(
            this,
            DialogOption(
                if (optionFlag1 == type) getString(R.string.share_upgrade_watermark)
                else getString(R.string.share_upgrade_hd),
                getString(R.string.share_upgrade_ad_desc),
                1
            ),
            DialogOption(
                getString(R.string.share_upgrade_pro),
                getString(R.string.share_upgrade_subscribe_desc),
                2
            )
        ) { choice: Int -> onUpgradeChoice(type, choice) }.show()
    }

    /**
     * Choice 1 only starts loading the rewarded ad; what happens next comes through the ad-load
     * observer. Choice 2 opens the subscription page for the watermark or HD placement.
     */
    private fun onUpgradeChoice(type: Int, choice: Int) {
        if (1 == choice) {
            if (optionFlag1 == type) {
                TrackingManager.getInstance()
                    .logEvent(getString(R.string.event_watermark), getString(R.string.key_trim_option), getString(R.string.val_trim_unlock))
            }
            exportManager?.loadRewardAd(this)
        } else if (2 == choice) {
            if (optionFlag1 == type) {
                TrackingManager.getInstance()
                    .logEvent(getString(R.string.event_watermark), getString(R.string.key_trim_option), getString(R.string.val_trim_not_now))
            } else if (optionFlag2 == type) {
                TrackingManager.getInstance()
                    .logEvent(getString(R.string.event_share_hd), getString(R.string.key_trim_option), getString(R.string.val_subscribe))
            }
            SubscribeRouter.launchSubscribe(
                this,
                if (optionFlag1 == type) getString(R.string.placement_watermark) else getString(R.string.placement_hd)
            ) {
                onSubscribeResult(type)
            }
        }
    }

    /**
     * Only a confirmed subscription shows the success view and resumes the pending flow.
     */
    private fun onSubscribeResult(type: Int) {
        if (SubscriptionPrefs.isSubscribing(this)) {
            binding.subscribeSuccessView.show()
            releaseSaveFlags()
        } else if (optionFlag2 == type) {
            TrackingManager.getInstance()
                .logEvent(getString(R.string.event_share_hd), getString(R.string.key_trim_option), getString(R.string.val_not_subscribed))
        }
    }

    // Polls until the recorded file is ready, for at most one second, then muxes it.
    private fun scheduleRetry(startTime: Long) {
        // A fresh Timer is used per attempt and cancelled inside its own task, so each timer
        // thread ends after one run.
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                timer.cancel()
                MediaUtils.checkVideoReady(
                    this@ShareActivity, MediaSource(PathConfig.recordVideoPath, 2)
                ) { ready ->
                    if (!ready) {
                        // Unready files are re-polled every 100 ms plus check time while under one
                        // second from the first attempt. For example, still unready at 1050 ms
                        // falls through as a failure.
                        if (System.currentTimeMillis() - startTime <= 1000L) {
                            scheduleRetry(startTime)
                            return@checkVideoReady
                        }
                    }
                    // Runs once, either when the file is ready or when polling gives up.
                    editorController.finishRecord()
                    if (ready) {
                        // recordTask was assigned in onRecordProgress just before polling began.
                        // The ViewModel picks the audio mux with the current volume, or a
                        // video-only conversion.
                        if (shareViewModel.needRecordVideo()) {
                            shareViewModel.mergeVideoAndAudio(
                                recordTask!!,
                                outputPath,
                                PathConfig.recordVideoPath,
                                NRecord.getInstance().getVolume(),
                                outputMode,
                                outputFps
                            )
                        } else {
                            shareViewModel.changeVideoNoAudio(
                                recordTask!!,
                                outputPath,
                                PathConfig.recordVideoPath,
                                outputMode,
                                outputFps
                            )
                        }
                    } else if (!recordAborted) {
                        onSaveFailed()
                    }
                }
            }
        }, 100L)
    }

    /**
     * Request code 9; the result comes back through onUnlockRewarded.
     */
    private fun openUnlockFlow() {
        RouteNavigator.PostcardBuilder("/feature/makeup/unlock")
            .withRequestCode(9)
            .setCallback { result: RouteResult -> onUnlockRewarded(result) }
            .build()
            .launch(this)
    }

    /**
     * Both loading helpers check isShowing, so repeated show or hide calls are harmless.
     */
    private fun hideLoadingDialog() {
        if (loadingDialog.isShowing) {
            loadingDialog.dismiss()
        }
    }

    private fun showLoading() {
        if (!loadingDialog.isShowing) {
            loadingDialog.show()
        }
    }

    /**
     * Also turns off the keep-screen-on flag that startRecording set.
     */
    private fun hideLoadingStatic() {
        saveProgressHolder.dismiss()
        UiHelper.setKeepScreenOn(this, false)
    }

    /**
     * Marks the engine idle, tears down the recording and reloads the preview, resumes playback if
     * it was playing before the save, and shows a toast.
     */
    private fun onSaveFailed() {
        exportIdle = true
        finishRecordSession()
        TrackingManager.getInstance().trackEvent(getString(R.string.event_save_fail))
        if (shouldAutoPlay) {
            resumeIfPending()
        }
        ToastUtils.show(getString(R.string.share_save_failed))
    }

    private fun finishRecordSession() {
        stopRecord(true, null)
    }

    /**
     * Order matters: the mux is cancelled and the editor stopped and released before its GL data
     * is recycled. The preview is reloaded only when asked, with the callback passed on.
     */
    private fun stopRecord(reload: Boolean, callback: ResultCallback<Boolean>?) {
        recording = false
        recordTask?.cancel()
        editorController.stopRecord()
        editorController.release()
        val glImageView = binding.recordLayout.getGLImageView()
        glImageView?.recycleData()
        if (reload) {
            reloadVideo(callback)
        }
    }

    /**
     * The snapshot is updated in both branches, so a later share with unchanged settings reuses
     * this file.
     */
    private fun onSaveSuccess() {
        TrackingManager.getInstance()
            .trackEvent(getString(R.string.event_save_success))
        TrackingManager.getInstance()
            .logEvent(getString(R.string.event_save_success), getString(R.string.event_key_type), if (option720 == getSelectedResolution()) getString(R.string.val_720p) else getString(R.string.val_1080p))
        exportIdle = true
        if (!settingsChanged) {
            finishRecordSession()
            if (shouldAutoPlay) {
                resumeIfPending()
            }
            ToastUtils.show(R.string.share_saved)
            ReviewPrompter.requestReview(
                this
            )
        } else {
            // For a share, the preview is reloaded first and sharing happens only after the reload
            // callback.
            stopRecord(true) {
                onSaveFinished()
            }
        }
        currentOption = getSelectedResolution()
        savedSliderValue = NRecord.getInstance().getVolume()
        savedFps = outputFps
        savedMode = outputMode
    }

    private fun onSaveFinished() {
        // After 50 ms on the main thread, it pauses the reloaded preview and opens the chooser.
        GlobalScope.launch(Dispatchers.Main) {
            delay(50)
            pausePlayback()
            retryShare()
        }
    }

    /**
     * Restarts only a pause that pausePlayback caused, and never while the save popup is up; it
     * also restores the audio state and clears the flag.
     */
    private fun resumeIfPending() {
        if (pausedByBar && !saveProgressHolder.isShowing) {
            startPlayback()
            playerController.setAudioEnabled(NRecord.getInstance().isAudioEnabled())
            setPlayingState(binding.playBar, false)
            pausedByBar = false
        }
    }

    private fun startPlayback() {
        userSeeking = false
        playerController.play()
    }

    /**
     * The recording starts only after prepareEngine reports whether the editor resources loaded.
     */
    private fun applyResolution(option: Int) {
        prepareEngine { success -> startRecording(option, success) }
    }

    /**
     * On failure nothing happens and exportIdle stays false.
     */
    private fun startRecording(option: Int, success: Boolean) {
        if (success) {
            playerController.pause()
            // This must be read before pausePlayback, which marks the bar paused.
            shouldAutoPlay = !binding.playBar.isPaused()
            pausePlayback()
            releaseResources()
            // Portrait output: 720×1280 for the 720 option, otherwise 1080×1920.
            val size = if (option720 == option) Ratio(720, 1280) else Ratio(1080, 1920)
            saveProgressHolder.show()
            binding.recordLayout.visibility = View.VISIBLE
            saveProgressHolder.setProgress(0)
            val editor = editorController
            StickerResourceManager.getInstance().setScene(SceneType.SAVE)
            // If an effect with id 8 is present, it is treated as the text sticker controller and
            // its stickers are saved into the manager's save data after the scene switches to
            // SAVE.
            val layer = playerController.engine.findEffect(8)
            if (layer != null) {
                StickerSaver.save(StickerResourceManager.getInstance().getSaveData(), (layer as TextStickerController).getStickers())
            }
            editor.setOutputSize(size)
            editor.engine.setBeautyParams(
                NRecord.getInstance().getMakeupEngine()?.getBeautyParams()
            )
            editorController.engine.setMakeupItems(
                NRecord.getInstance().getMakeupEngine()?.getCurrentMakeupItems()
            )
            // The editor gets the save descriptor, no looping, the same beauty and makeup as the
            // preview, and the ViewModel's watermark flag.
            editor.attachVideo(shareViewModel.createSaveDescriptor(), true, null)
            editor.setLoop(false)
            UiHelper.setKeepScreenOn(this, true)
            editor.startRecord(PathConfig.recordVideoPath, false, shareViewModel.waterMarkEnable(this))
            // recordAborted is reset only after startRecord, so an abort from an earlier run no
            // longer suppresses this one.
            recordAborted = false
            recording = true
            val outputDir = StorageConfig.dcimVideoDir
            val dir = File(outputDir)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            // The final name is the DCIM video dir plus a timestamp plus ".mp4", and the directory
            // is created first if missing.
            outputPath = outputDir + TimeFormatter.currentTimestamp() + ".mp4"
        }
    }

    // Required free space in MB: twice the source video size.
    private fun checkFileSize(): Boolean {
        // A null path or missing file passes. Otherwise twice the file size in whole MB must not
        // exceed the free space: a 300 MB file needs 600 MB.
        if (shareViewModel.videoPath() != null) {
            val file = File(shareViewModel.videoPath()!!)
            if (file.exists()) {
                val size = 2 * file.length()
                val unit = 1024L
                if (size / unit / unit > StorageUtils.externalAvailableMb()) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * 1080 without HD access opens the HD upgrade dialog, and the export resumes later through
     * releaseSaveFlags.
     */
    private fun startExport(countSave: Boolean) {
        if (option1080 == getSelectedResolution() && !shareViewModel.hdEnable(this)) {
            showUpgradeDialog(optionFlag3)
        } else {
            if (countSave) {
                SettingsPrefs.incrementSaveCount()
            }
            // For 720, mUpgardType is set before asking for an interstitial, so the ad-show
            // observer can start the export once the ad has shown.
            val shown: Boolean? = if (option720 == getSelectedResolution()) {
                mUpgardType = optionFlag4
                exportManager?.showInterstitial(this)
            } else {
                false
            }
            // Only an explicit false starts the recording here; true, or null when there is no
            // manager, waits on the ad callbacks.
            if (shown == false) {
                applyResolution(getSelectedResolution())
                mUpgardType = -1
            }
        }
    }

    // ============ Subscription / Upgrade State ============

    private fun releaseSaveFlags() {
        if (!shareViewModel.waterMarkEnable(this)) {
            playerController.removeLayer(3)
        }
        // With HD access, optionFlag2 only switches the selection to 1080, while types 3 and 4
        // start the pending export. Without it, the 720 interstitial flow still exports. The
        // pending type is always cleared.
        if (shareViewModel.hdEnable(this)) {
            val type = mUpgardType
            if (optionFlag2 == type) {
                selectResolution(option1080)
            } else if (optionFlag3 == type || optionFlag4 == type) {
                applyResolution(getSelectedResolution())
            }
        } else if (optionFlag4 == mUpgardType) {
            applyResolution(getSelectedResolution())
        }
        mUpgardType = -1
    }

    // ============ Resolution Selection ============

    private fun selectResolution(resolutionType: Int) {
        binding.resolution720.isSelected = option720 == resolutionType
        binding.resolution1080.isSelected = option1080 == resolutionType
    }

    /**
     * Only the 720 button's state is read; anything else counts as 1080.
     */
    private fun getSelectedResolution(): Int {
        return if (binding.resolution720.isSelected) option720 else option1080
    }

    protected fun initView() {
        // The back, share, save and audio buttons go through SafeClickListener.
        val clickListener = object : SafeClickListener() {
            override fun onSafeClick(view: View?) {
                this@ShareActivity.onClick(view)
            }
        }
        binding.backButton.setOnClickListener(clickListener)
        binding.resolution720.setOnClickListener(this)
        binding.resolution720.tag = option720
        binding.resolution1080.setOnClickListener(this)
        binding.resolution1080.tag = option1080
        binding.shareButton.setOnClickListener(clickListener)
        binding.saveButton.setOnClickListener(clickListener)
        binding.audioButton.setOnClickListener(clickListener)
        binding.audioButton.isSelected = NRecord.getInstance().isAudioEnabled()
        // Cancelling the progress popup aborts the recording and resumes the preview if needed.
        saveProgressHolder.setOnCancelListener { abortRecord(true) }
        binding.advancedButton.setOnClickListener(this)
        // The volume is stored as 0 to 1 and shown as 0 to 100, so 0.75 shows as 75.
        binding.volumeSeekBar.setProgress((NRecord.getInstance().getVolume() * 100).toInt())
        binding.volumeSeekBar.setSeekBarLayoutListener(object : SeekBarListener {
            override fun valueAt(value: Int): String {
                return value.toString()
            }

            override fun onProgressChanged(
                id: Int,
                value: Int,
                x: Int,
                y: Int
            ) {
                // Moving the slider sets the volume, for example 40 gives 0.4f, and turns audio
                // back on if it was off.
                NRecord.getInstance().setVolume(value / 100f)
                playerController.setVolume(NRecord.getInstance().getVolume())
                if (!NRecord.getInstance().isAudioEnabled()) {
                    applyAudio(true)
                }
                binding.audioButton.isSelected = true
            }

            override fun onTrackingChanged(id: Int, status: Int) {}
        })
    }

    /**
     * Stores the audio flag in the shared NRecord, which the export reads, mutes or unmutes the
     * preview, and greys out the slider when audio is off.
     */
    private fun applyAudio(enabled: Boolean) {
        NRecord.getInstance().setAudioEnabled(enabled)
        playerController.setAudioEnabled(enabled)
        binding.volumeSeekBar.setDisableColor(!enabled)
    }

    /**
     * The parameter is inverted: true means show as paused.
     */
    private fun setPlayingState(bar: ThumbnailPlayBar, paused: Boolean) {
        bar.setPlaying(!paused)
    }

    override fun onLiveParamsChanged() {}

    /**
     * Only state 1 is handled; it freezes the thumb at the end of the clip.
     */
    override fun onModeChanged(state: Int) {
        if (1 == state) {
            userSeeking = true
            runOnUiThread { showPlaybackEnd() }
        }
    }

    /**
     * Microseconds are converted to milliseconds so the thumb lands on the clip's end.
     */
    private fun showPlaybackEnd() {
        binding.playBar.setSeekThumbPos((PlaybackController.getInstance().getPlayer().primaryDecoder.durationUs / 1000).toInt())
        setPlayingState(binding.playBar, true)
    }

    override fun onTimestamp(timestamp: Long) {
        runOnUiThread { updateSeekPosition(timestamp) }
    }

    /**
     * Converts microseconds to milliseconds and skips updates while the thumb is pressed or
     * playback has ended.
     */
    private fun updateSeekPosition(timestamp: Long) {
        if (!binding.playBar.isThumbPressed() && !userSeeking) {
            binding.playBar.setSeekThumbPos((timestamp / 1000).toInt())
        }
    }

    /**
     * Only acts if the bar shows playing, which is what lets resumeIfPending tell its own pauses
     * from the user's.
     */
    private fun pausePlayback() {
        if (!binding.playBar.isPaused()) {
            setPlayingState(binding.playBar, true)
            playerController.setAudioEnabled(false)
            playerController.pause()
            pausedByBar = true
        }
    }

    /**
     * Mux progress arrives off the UI thread and is posted back.
     */
    override fun onProgress(progress: Int) {
        runOnUiThread { reportPercent(progress) }
    }

    /**
     * Progress is wrapped in an ExportEvent and handled by the same routine as errors.
     */
    private fun reportPercent(progress: Int) {
        Logger.logDebug("DIYwei", "statistics percent:$progress")
        handleExportResult(ExportEvent(progress))
    }

    /**
     * Enables seeking only once the preview actually starts.
     */
    override fun onPreviewStart() {
        binding.playBar.setCanSlide(true)
    }

    /**
     * Mux errors are posted to the UI thread and end as a failed save.
     */
    override fun onError(error: String?) {
        runOnUiThread { reportError(error) }
    }

    private fun reportError(error: String?) {
        handleExportResult(ExportEvent(error))
    }

    override fun onPreviewStop() {}

    private fun dismissDialog(dialog: AlertDialog, view: View) {
        dialog.dismiss()
    }

    /**
     * Adds a tappable watermark when required. Subscribers with a video that is not low resolution
     * start on 1080, everyone else on 720. Audio controls are hidden for clips with no audio
     * track.
     */
    private fun onAttachedVideo(videoInfo: VideoFrameDecoder) {
        if (shareViewModel.waterMarkEnable(
                this
            )
        ) {
            playerController.addWatermark()
            val layer = playerController.engine.findEffect(3)
            (layer as EffectStickerController).setDataSource { type, position ->
                onWatermarkRemoveClick(type, position)
            }
        }
        if (SubscriptionPrefs.isSubscribing(this)
            && !MediaUtils.isLowResolution(
                Ratio(
                    videoInfo.width,
                    videoInfo.height
                )
            )
        ) {
            selectResolution(option1080)
        } else {
            selectResolution(option720)
        }
        shareViewModel.hasAudio = PlaybackController.getInstance().getPlayer().hasAudio()
        if (!shareViewModel.hasAudio) {
            binding.audioLayout.visibility = View.GONE
        }
    }

    // ============ Lifecycle ============

    override fun onDestroy() {
        super.onDestroy()
        Logger.logDebug("DIYwei", "share onDestroy 01")
        // The volume lives in the shared NRecord singleton and is reset to full here.
        NRecord.getInstance().setVolume(1.0f)
        binding.previewLayout?.getGLImageView()?.onPause()
        binding.previewLayout?.getGLImageView()?.recycleData()
        playerController.release()
        editorController.release()
        binding.playBar?.clearThumbnails()
        // The scope is cancelled from inside the cleanup job, after the files are deleted.
        coroutineScope.launch(Dispatchers.IO) {
            releaseResources()
            FileUtil.deleteFile(PathConfig.saveVideoPath)
            coroutineScope.cancel()
        }
        binding.recordLayout?.getGLImageView()?.onPause()
        binding.recordLayout?.getGLImageView()?.recycleData()
        Logger.logDebug("DIYwei", "share onDestroy 06")
    }

    override fun onBackPressed() {
        Logger.logDebug("DIYwei", "Share onBackPressed 01")
        // The subscription success view is closed first, and back is ignored while a save is in
        // progress.
        if (binding.subscribeSuccessView.visibility == View.VISIBLE) {
            binding.subscribeSuccessView.dismiss()
            return
        }
        if (saveProgressHolder.isShowing) return
        Logger.logDebug("DIYwei", "Share onBackPressed 02")
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        Logger.logDebug("DIYwei", "Share onPause 01")
        // An effect with id 12, if present, is paused as a SegmentRenderer along with the preview.
        val segmentLayer = playerController.engine.findEffect(12)
        if (segmentLayer != null) {
            (segmentLayer as SegmentRenderer).setPaused(true)
        }
        pausePlayback()
        // An active recording is aborted without resuming playback; the result tells onResume
        // whether to reload.
        resumeNeeded = abortRecord(false)
        binding.previewLayout.getGLImageView().pause(true)
        Logger.logDebug("DIYwei", "Share onPause 02")
    }

    /**
     * recordAborted is set even when nothing is recording. The method returns true only if it tore
     * down an active recording.
     */
    private fun abortRecord(resumePlayback: Boolean): Boolean {
        recordAborted = true
        if (recording) {
            Logger.logDebug("DIYwei", "Share abortRecord 01")
            exportIdle = true
            releaseResources()
            stopRecord(resumePlayback, null)
            // UI teardown is posted because this can run from the popup's cancel listener as well
            // as from onPause.
            runOnUiThread {
                binding.recordLayout.visibility = View.GONE
                hideLoadingStatic()
                if (resumePlayback && shouldAutoPlay) {
                    resumeIfPending()
                }
            }
            return true
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        val segmentLayer = playerController.engine.findEffect(12)
        if (segmentLayer != null) {
            (segmentLayer as SegmentRenderer).setPaused(false)
        }
        // Undoes the permission flag set before the chooser was launched.
        if (returnedFromShare) {
            returnedFromShare = false
            setPermissionChecked(false)
        }
        binding.previewLayout.getGLImageView().pause(false)
        // After an abort that left the controller unprepared, the video is re-attached and
        // playback restarted. Otherwise only a bar-caused pause is resumed.
        if (resumeNeeded && !playerController.isPrepared()) {
            reloadVideo {
                playerController.setAudioEnabled(NRecord.getInstance().isAudioEnabled())
                runOnUiThread {
                    startPlayback()
                    setPlayingState(binding.playBar, false)
                }
            }
        } else {
            resumeIfPending()
        }
        // Cleared after the resume decision, so the next pause cycle starts clean.
        pausedByBar = false
        resumeNeeded = false
    }
}
