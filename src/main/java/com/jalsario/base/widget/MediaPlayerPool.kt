/*
 * Pools MediaPlayer instances: acquire takes an idle one or creates one, addActive tracks playing
 * ones, and recycle resets one and returns it to idle. pausedIndex records a position in active
 * that ON_STOP paused so ON_RESUME can restart it. ON_DESTROY releases every pooled player.
 */
package com.jalsario.base.widget

import android.media.MediaPlayer
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModel
import java.util.ArrayDeque

/**
 * 复用MediaPlayer，并随生命周期暂停/恢复正在播放的实例。
 */

class MediaPlayerPool: ViewModel(), LifecycleObserver {

    private val idle = ArrayDeque<MediaPlayer>(2)
    private val active = ArrayList<MediaPlayer>(4)

    /**
     * -1 means nothing to resume.
     */
    private var pausedIndex : Int = -1

    fun acquire(): MediaPlayer {
        val mp = idle.pollFirst() ?: MediaPlayer()
        mp.setScreenOnWhilePlaying(true)
        mp.setVolume(1.0f, 1.0f)
        return mp
    }

    fun addActive(mediaPlayer: MediaPlayer) {
        active.add(mediaPlayer)
    }

    fun recycle(mediaPlayer: MediaPlayer) {
        mediaPlayer.reset()
        // Removing an entry shifts later indices down. Example: pausedIndex 2 and removing index 0
        // leaves it at 1, and removing index 2 clears it.
        val index = active.indexOf(mediaPlayer)
        if (index >= 0) {
            active.removeAt(index)
            if (index == pausedIndex) {
                pausedIndex = -1
            } else if (index < pausedIndex) {
                pausedIndex--
            }
        }
        idle.add(mediaPlayer)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun pauseActiveMediaPlayer() {
        for ((index, item) in active.withIndex()) {
            if (item.isPlaying) {
                item.pause()
                // When several players are playing, the loop ends holding the last one's index.
                this.pausedIndex = index
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun resumePlayStatus() {
        for ((index, item) in active.withIndex()) {
            if (this.pausedIndex == index) {
                item.start()
            }
        }
        this.pausedIndex = -1
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun releaseAll() {
        idle.forEach { it.release() }
        active.forEach { it.release() }
        idle.clear()
        active.clear()
        pausedIndex = -1
    }

}
