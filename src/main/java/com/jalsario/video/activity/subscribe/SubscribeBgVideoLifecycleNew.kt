/*
 * Works as the same looping background player as SubscribeBgVideoLifecycle, except that loading is
 * not bound to a lifecycle event. The caller must call loadVideo itself, while pause and resume
 * still follow the lifecycle owner.
 */
package com.jalsario.video.activity.subscribe

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.jalsario.extra.generalui.videoplayer.player.VideoPlayerBase
import com.jalsario.extra.generalui.videoplayer.player.VideoView

class SubscribeBgVideoLifecycleNew(private val videoUrl: String, private val videoView: VideoView<VideoPlayerBase>) : LifecycleObserver {

    /**
     * The restart listener is registered before the URL is set, so the first playback already
     * loops.
     */
    fun loadVideo() {
        videoView.setOnStateChangeListener(object : VideoView.OnStateChangeListener {
            override fun onPlayStateChanged(playState: Int) {
                // Restart playback when the player reports state 5
                if (playState == VideoView.STATE_PLAYBACK_COMPLETED) {
                    videoView.start()
                }
            }

            override fun onPlayerStateChanged(playMode: Int) {
                // Not implemented
            }
        })
        videoView.setUrl(videoUrl)
        videoView.start()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun pause() {
        videoView.pause()
    }

    /**
     * ON_RESUME can arrive before loadVideo has set a URL, in which case start runs with no source
     * set.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun start() {
        videoView.start()
    }

}
