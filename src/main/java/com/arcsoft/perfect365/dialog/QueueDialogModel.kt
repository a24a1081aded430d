/*
 * Shows a prioritised queue of dialog task classes while the lifecycle owner is resumed. Each run
 * is a coroutine that walks the class array from the current index. It creates each task by
 * reflection and awaits its showNextAvailableDialog. A pause cancels the run and sets a flag, and
 * the next resume starts a new run from where the index stands. Once the index passes the end, the
 * model stops observing the lifecycle.
 */
package com.arcsoft.perfect365.dialog

import androidx.annotation.Keep
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.coroutineScope
import com.SelneTix.tools.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Keep
/**
 * 队列式多个弹窗显示模式
 * @param lifecycle lifecycle
 * @param array 要显示的类数组 按照优先级排序
 */
class QueueDialogModel(val lifecycle: Lifecycle, private vararg val array: Class<out QueuedDialogTask<*>>) : LifecycleObserver {

    /**
     * 当前要显示的索引
     */
    private var currentIndex: Int = -1

    /**
     * 标记是否被强制暂停了
     */
    private var isPausedByGetOut: Boolean = false

    /**
     * 在异步线程中执行的Job
     */
    private var executeJob: Job? = null

    init {
        lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        isPausedByGetOut = true //界面暂停了之后 就不显示了
        // Cancelling takes effect at the run's next suspension point, such as the 500 ms delay or
        // a task's context switch.
        executeJob?.cancel()
        Logger.log("queueDialog", "onPause:show reset to index=${currentIndex},isPausedByGetOut=$isPausedByGetOut")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        // Only a queue stopped by a pause or by an early call is restarted, and the index check
        // skips queues already past the end.
        if (isPausedByGetOut && currentIndex < array.size) {
            isPausedByGetOut = false
            showNextDialogByOrder()
        }
        Logger.log("queueDialog", "onResume:show index=${currentIndex},isPausedByGetOut=$isPausedByGetOut")

    }

    /**
     * 按照数组当中的索引顺序显示下一个的弹窗
     */
    fun showNextDialogByOrder() {

        if (!isPausedByGetOut && lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            executeJob = lifecycle.coroutineScope.launch(Dispatchers.Default) {

                // A pause during this wait cancels the run before the index moves.
                delay(500)

                while (true) {
                    // The index starts at -1, so the first pass reaches 0. With two classes it
                    // goes 0, 1, then 2, which ends the run.
                    currentIndex++
                    if (currentIndex >= array.size) {
                        // Removing the observer is done on the main thread, where Lifecycle
                        // expects observer changes.
                        withContext(Dispatchers.Main) {
                            lifecycle.removeObserver(this@QueueDialogModel)
                        }
                        return@launch
                    }
                    val needCreateClass = array[currentIndex]
                    Logger.log("queueDialog", "show index=$currentIndex, className=${needCreateClass.canonicalName}")

                    val shown = try {
                        // Each class needs a constructor taking just this model. A missing
                        // constructor or a failing task throws here, and the catch turns that into
                        // false so the walk moves on.
                        val newInstance = needCreateClass.getDeclaredConstructor(QueueDialogModel::class.java).newInstance(this@QueueDialogModel)
                        newInstance.showNextAvailableDialog()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        false
                    }
                    //返回true时结束队列 否则继续显示下一个
                    if (shown) {
                        return@launch
                    }
                }

            }
        } else {

            // Marking the queue as paused lets the next ON_RESUME start it, for example when this
            // is first called from onCreate before the screen is resumed.
            isPausedByGetOut = true
            Logger.log("queueDialog", "showNextDialogByOrder index=$currentIndex,isPausedByGetOut=$isPausedByGetOut ,return")
        }

    }

}
