/*
 * Plays a looping background video tied to a lifecycle owner. The URL loads and playback starts at
 * ON_CREATE, pauses at ON_PAUSE and resumes at ON_RESUME.
 */
package com.jalsario.video.activity.subscribe

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.jalsario.extra.generalui.videoplayer.player.VideoPlayerBase
import com.jalsario.extra.generalui.videoplayer.player.VideoView

class SubscribeBgVideoLifecycle(private val videoUrl: String, private val videoView: VideoView<VideoPlayerBase>) : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun load() {
        // The listener is registered before setUrl and start, so the completion of the very first
        // playback already triggers a restart, giving an endless loop.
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
     * ON_RESUME follows ON_CREATE, so start is called here again right after load has started
     * playback.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun start() {
        videoView.start()
    }

}
