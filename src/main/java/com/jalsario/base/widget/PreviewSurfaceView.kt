/*
 * Plays a looping raw-resource video into a TextureView, using players borrowed from a
 * MediaPlayerPool. When the surface texture becomes available, a Surface is wrapped around it and
 * a pooled player is prepared asynchronously; onPrepared then attaches the surface and starts
 * playback. Before that, setAssertVideoAndPreview can extract a still frame and keep redrawing it
 * on the surface until play, pause or preparation ends the loop. When the surface is destroyed,
 * the Surface is released and the player goes back to the pool. setMediaPlayerPool must be called
 * before the surface appears while a resource is set, because the pool is read without a check.
 */
package com.jalsario.base.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.SurfaceTexture
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PreviewSurfaceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : TextureView(context, attrs, defStyleAttr, defStyleRes),
    TextureView.SurfaceTextureListener, MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener {

    /**
     * While this is null, prepareMediaPlayer and play return without doing anything.
     */
    private var rawResId: Int? = null
    private var surface: Surface? = null
    private var job: Job? = null
    private val paint: Paint = Paint()
    /**
     * Keeps the preview drawing loop running; play and pause clear it.
     */
    private var shouldPlay = true
    private var mediaPlayer: MediaPlayer? = null
    private lateinit var mediaPool: MediaPlayerPool
    /**
     * Set by onPrepared and cleared on re-preparation or surface destruction; play starts the
     * player only while it is true.
     */
    private var prepared = false

    init {
        surfaceTextureListener = this
    }

    /**
     * Each axis is scaled independently, so the aspect ratio is not kept: a 200x100 frame in a
     * 400x400 view scales by 2 and 4.
     */
    private fun Bitmap.scaleBitmapToView(): Bitmap {
        val scaleX = this@PreviewSurfaceView.width / this.width.toFloat()
        val scaleY = this@PreviewSurfaceView.height / this.height.toFloat()
        val matrix = Matrix()
        matrix.postScale(scaleX, scaleY)
        return Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
    }

    private fun prepareMediaPlayer() {
        if(rawResId == null) return
        prepared = false

        mediaPlayer = mediaPool.acquire().apply {
            isLooping = true
            setOnPreparedListener(this@PreviewSurfaceView)
            mediaPool.addActive(this)
        }

        surface?.let {
            mediaPlayer?.setSurface(it)
        }

        mediaPlayer?.setOnCompletionListener(this)

        // The descriptor is closed once setDataSource returns; startOffset and length pick the
        // resource out of the packaged file.
        context.resources.openRawResourceFd(rawResId!!).use { afd ->
            mediaPlayer?.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
        }

        // Playback does not start here; onPrepared sets prepared and starts the player.
        mediaPlayer?.prepareAsync()
    }

    fun setRawResource(rawResId: Int) {
        this.rawResId = rawResId
        play()
    }

    fun setAssertVideoAndPreview(lifecycle: Lifecycle, rawResId: Int, skipPreview: Boolean = true) {
        this.rawResId = rawResId
        shouldPlay = true
        if (skipPreview) return
        // Cancelling first keeps two preview loops from drawing at once.
        job?.cancel()
        job = lifecycle.coroutineScope.launch(Dispatchers.Main) {
            val bitmap = try {
                MediaMetadataRetriever().run {
                    try {
                        context.resources.openRawResourceFd(this@PreviewSurfaceView.rawResId!!).use { afd ->
                            setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                        }
                        // Any exception from the retriever yields null, and the job then ends
                        // without drawing.
                        getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                    } finally {
                        release()
                    }
                }
            } catch (e: Exception) {
                null
            } ?: return@launch
            // A zero view dimension would give a zero scale factor, so the frame is dropped
            // instead.
            if (width == 0 || height == 0) {
                bitmap.recycle()
                return@launch
            }
            val scaledBitmap = bitmap.scaleBitmapToView()
            bitmap.recycle()
            // Keep drawing the first frame until playback takes over the surface.
            while (shouldPlay) {
                (surface?.lockHardwareCanvas())?.also {
                    it.drawBitmap(scaledBitmap, 0f, 0f, paint)
                    surface?.unlockCanvasAndPost(it)
                }
                delay(200)
            }
        }
    }

    fun play() {
        if(rawResId == null) return
        // Clearing the flag and cancelling the job stop the preview before the player draws to the
        // surface.
        shouldPlay = false
        job?.cancel()
        if(prepared) {
            mediaPlayer?.start()
        }
    }

    fun pause() {
        shouldPlay = false
        job?.cancel()
        mediaPlayer?.apply {
            if(isPlaying) pause()
        }
    }

    override fun onCompletion(mp: MediaPlayer?) {
        if(!prepared) mp?.start()
    }

    override fun onPrepared(mp: MediaPlayer?) {
        prepared = true
        job?.cancel()
        surface?.let { surface -> mp?.setSurface(surface) }
        mp?.start()
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        this.surface = Surface(surface)
        prepareMediaPlayer()
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

    /**
     * Returning true lets TextureView release the SurfaceTexture itself.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        this.surface?.release()
        this.surface = null
        prepared = false
        pause()
        mediaPlayer?.let { mediaPool.recycle(it) }
        mediaPlayer = null
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}

    fun setMediaPlayerPool(mediaPlayerPool: MediaPlayerPool) {
        this.mediaPool = mediaPlayerPool
    }

}
