/*
 * Base class for one step of the dialog queue, built by QueueDialogModel through the constructor
 * that takes the model. Its showNextAvailableDialog first checks canShow and then takes data from
 * getCachedData or a background load. It then checks shouldShow and finally creates the dialog on
 * the main thread for the router's current activity.
 */
package com.arcsoft.perfect365.dialog

import android.app.Activity
import androidx.annotation.Keep
import app.base.BaseListFragment
import app.base.ResourceProvider
import app.router.Router
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 队列弹窗任务
 * 必须要重写的方法是createDialog 用来创建对话框进行展示的
 */
open class QueuedDialogTask<T> @Keep constructor(callBack: QueueDialogModel){

    /**
     * 队列的主对象
     */
    private val queueModel: QueueDialogModel = callBack

    /**
     * 创建要展示的弹窗 子类必须重写
     */
    open fun createDialog(activity: Activity?, initData: T?): BaseListFragment {
        // A subclass that reaches this without overriding it throws, and the model catches that
        // and moves to the next class.
        throw IllegalStateException("此方法必须重写")
    }

    /**
     * 是否可以执行
     */
    open fun canShow(): Boolean {
        return true
    }

    /**
     * 是否需要展示弹窗
     * 可以在此处进行关于弹窗展示的各种逻辑判断，返回false 不会执行createDialog 而是直接显示下一个弹窗
     */
    open fun shouldShow(initData: T?): Boolean {
        return true
    }

    /**
     * 位于子线程中
     * 初始话一些本地化的资源 不要涉及到任何UI相关的东西
     */
    open suspend fun loadCachedData(): T? {
        return null
    }

    /**
     * 获取缓存对象
     */
    open fun getCachedData(): T? {
        return null
    }

    suspend fun showNextAvailableDialog(): Boolean {
        return withContext(Dispatchers.Default) {
            if (!canShow()) {
                return@withContext false
            }

            // The suspend load runs only when getCachedData returns null. A null from both still
            // goes on to shouldShow.
            val cachedData = getCachedData() ?: loadCachedData()
            if (!shouldShow(cachedData)) {
                return@withContext false
            }
            withContext(Dispatchers.Main) {
                // The activity is looked up through the router on each call and may be null, so
                // createDialog receives a nullable activity.
                val provider = Router.getInstance().navigation("/base/resource") as ResourceProvider?
                createDialog(provider?.currentActivity, cachedData)
                // Every path in this method yields false, so the model goes on to the next class
                // after this dialog is created.
                false
            }

        }


    }
}
