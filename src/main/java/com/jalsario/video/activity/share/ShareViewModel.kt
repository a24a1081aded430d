/*
 * Holds what a share screen needs to export one video: the source path, sponsored-unlock flags and
 * an audio flag. Export work goes to VideoMuxer, or to a VideoMuxThread that the caller passes in.
 * The HD and watermark decisions combine the subscription check in SubscriptionPrefs with the
 * sponsored flags. ShareViewModelFactory builds the model by reflection so that the path can be
 * passed to the constructor.
 */
package com.jalsario.video.activity.share

import android.app.Application
import android.content.Context
import androidx.annotation.Keep
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.common2.SubscriptionPrefs
import app.feature.VideoMuxer
import app.makeup4.EffectManager
import app.video.playback.MediaSource
import com.SelneTix.tools.FileUtil
import java.lang.reflect.InvocationTargetException

@Keep
class ShareViewModel(
    application: Application,
    private val videoPath: String?
) : AndroidViewModel(application) {

    /**
     * The sponsored flags start as false and change only through their setters; they widen what a
     * non-subscriber gets in hdEnable and waterMarkEnable.
     */
    private var sponsoredHD: Boolean = false
    private var sponsoredWaterMark: Boolean = false

    /**
     * This descriptor is built once on first read and then reused, while createSaveDescriptor
     * returns a new MediaSource on each call.
     */
    val attachVideoDescriptor: MediaSource by lazy {
        createDescriptor()
    }
    var hasAudio = true

    fun createDescriptor(): MediaSource {
        // Source type 1 for asset paths, 2 for files (MediaSource.openDescriptor).
        return if (FileUtil.isAssetPath(this.videoPath)) {
            MediaSource(this.videoPath, 1)
        } else {
            MediaSource(this.videoPath, 2)
        }
    }

    fun createSaveDescriptor(): MediaSource {
        return createDescriptor()
    }

    fun readySave() {
    }

    fun getRecordTimePercent(ctx: Context): Int {
        return 90
    }

    fun videoPath(): String? {
        return videoPath
    }

    /**
     * Recording needs both the effect manager to be enabled and hasAudio; hasAudio starts as true
     * and only callers change it.
     */
    fun needRecordVideo(): Boolean {
        return EffectManager.getInstance().isEnabled() && hasAudio
    }

    fun hdEnable(ctx: Context): Boolean {
        return SubscriptionPrefs.isSubscribing(ctx) || getSponsoredHD()
    }

    /**
     * A watermark applies only when the user neither subscribes nor has the sponsored unlock; for
     * example, a non-subscriber with sponsoredWaterMark set to true gets false.
     */
    fun waterMarkEnable(ctx: Context): Boolean {
        return !SubscriptionPrefs.isSubscribing(ctx) && !getSponsoredWaterMark()
    }

    fun setSponsoredHD(sponsoredHD: Boolean) {
        this.sponsoredHD = sponsoredHD
    }

    fun getSponsoredHD(): Boolean = this.sponsoredHD

    fun setSponsoredWaterMark(sponsoredWaterMark: Boolean) {
        this.sponsoredWaterMark = sponsoredWaterMark
    }

    fun getSponsoredWaterMark(): Boolean = this.sponsoredWaterMark

    /**
     * 使用 VideoMuxer 合并视频和音频
     * @param audio 音频文件路径
     * @param out 输出文件路径
     * @param callback 合并回调
     */
    fun mergeVideoAndAudio(audio: String?, out: String, callback: VideoMuxer.MuxCallback) {
        // With a null audio path nothing starts and the callback is never invoked, so a caller
        // waiting on it gets no result.
        if (audio != null) {
            VideoMuxer.muxAsync(out, videoPath, audio, callback)
        }
    }

    /**
     * 使用 VideoMuxThread 导出视频（带原视频的音频）
     * @param muxThread 导出任务
     * @param outputPath 输出文件路径
     * @param recordPath 录制的视频文件路径
     * @param volume 音量
     * @param quality 画质档位
     * @param fps 帧率
     */
    fun mergeVideoAndAudio(muxThread: VideoMuxThread, outputPath: String?, recordPath: String, volume: Float, quality: Int, fps: Int) {
        // A null output path makes this a no-op.
        if (outputPath != null && muxThread != null) {
            muxThread.exportVideoWithAudio(recordPath, videoPath, outputPath, volume, quality, fps)
        }
    }

    /**
     * 使用 VideoMuxThread 导出无音频视频
     * @param muxThread 导出任务
     * @param outputPath 输出文件路径（可为 null）
     * @param recordPath 录制的视频文件路径
     * @param quality 画质档位
     * @param fps 帧率
     */
    fun changeVideoNoAudio(muxThread: VideoMuxThread, outputPath: String?, recordPath: String, quality: Int, fps: Int) {
        // As in the export overload above, a null output path skips the export.
        if (outputPath != null && muxThread != null) {
            muxThread.exportVideo(recordPath, outputPath, quality, fps)
        }
    }

    @Keep
    class ShareViewModelFactory(private val app: Application, private val videoPath: String?) :
            ViewModelProvider.AndroidViewModelFactory(app) {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Only ShareViewModel and its subclasses are built here; any other class falls through
            // to the default factory.
            if (ShareViewModel::class.java.isAssignableFrom(modelClass)) {
                //noinspection TryWithIdenticalCatches
                try {
                    // The lookup needs a public constructor taking Application and String, where
                    // String matches the nullable Kotlin parameter; each reflection failure is
                    // rethrown as a RuntimeException that names the class.
                    return modelClass.getConstructor(Application::class.java, String::class.java)
                            .newInstance(app, videoPath)
                } catch (e: NoSuchMethodException) {
                    throw RuntimeException("Cannot create an instance of $modelClass", e)
                } catch (e: IllegalAccessException) {
                    throw RuntimeException("Cannot create an instance of $modelClass", e)
                } catch (e: InstantiationException) {
                    throw RuntimeException("Cannot create an instance of $modelClass", e)
                } catch (e: InvocationTargetException) {
                    throw RuntimeException("Cannot create an instance of $modelClass", e)
                }
            }
            return super.create(modelClass)
        }
    }
}
