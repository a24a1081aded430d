/*
 * Reads and writes the cached subscription state in the subscribe_info preference file, and keeps
 * the derived subscribed status as an in-memory Boolean. isSubscribing computes this value once
 * and then returns the cached result. saveSubscription writes only non-null fields and then
 * recomputes it. The other getters read preferences directly, and openSubscriptionManagement
 * builds a store page address from the saved product id.
 */
package app.common2

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.SelneTix.tools.PreferenceHelper

/**
 * 订阅本地缓存（SharedPreference key=`subscribe_info`）的读写门面。
 *
 * [isSubscribing] 同时检查 is_subscribing 布尔位、过期时间戳、支持的套餐（月/年）；
 * **任一条件不满足即视为非订阅**。
 */
object SubscriptionPrefs {
    private const val CONFIG_NAME = "subscribe_info"
    private const val KEY_EXPIRED_TIME = "expire_time"

    private const val KEY_IS_ELIGIBLE = "is_eligible"
    private const val KEY_IS_SUBSCRIBING = "is_subscribing"
    private const val KEY_SUB_ITEM = "sub_item"

    /** 内存缓存 —— 避免每次 isSubscribing 都读 preference。 */
    private var cachedSubscribed: Boolean? = null

    /**
     * is_subscribing 为 true、未过期且套餐为月/年订阅时返回 true。
     */
    private fun computeSubscribed(context: Context): Boolean {
        val isSubscribing: Boolean = PreferenceHelper.getBoolean(
            context,
            CONFIG_NAME,
            KEY_IS_SUBSCRIBING,
            false
        )
        val expiredTime: Long = PreferenceHelper.getLong(
            context,
            CONFIG_NAME,
            KEY_EXPIRED_TIME,
            0L
        )
        val subItem: String? = PreferenceHelper.getString(context, CONFIG_NAME, KEY_SUB_ITEM, null)
        // All three conditions must hold. For example, is_subscribing true, expire_time one hour
        // ahead and sub_item subscription_year gives true. The same values with sub_item missing,
        // or with expire_time already passed, give false. Missing keys default to false, 0 and
        // null, so an empty file means not subscribed.
        return (isSubscribing
                && (expiredTime > System.currentTimeMillis())
                && (subItem == "subscription_month" || subItem == "subscription_year"))
    }

    fun getExpireTime(context: Context): Long {
        return PreferenceHelper.getLong(context, CONFIG_NAME, KEY_EXPIRED_TIME, 0L)
    }

    fun getSubItem(context: Context): String? {
        return PreferenceHelper.getString(context, CONFIG_NAME, KEY_SUB_ITEM, null)
    }

    /**
     * 跳转到 GP 的「订阅管理」页。
     */
    fun openSubscriptionManagement(context: Context) {
        val subItem: String? = getSubItem(context)
        // Nothing happens when no product id has been saved.
        if (subItem != null) {
            val url: String =
                "https://play.google.com/store/account/subscriptions?sku=" + subItem + "&package=" + context.getPackageName()
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
    }

    fun isEligible(context: Context): Boolean {
        // Defaults to true when the key has never been written; nothing in this object writes it.
        return PreferenceHelper.getBoolean(context, CONFIG_NAME, KEY_IS_ELIGIBLE, true)
    }

    fun isSubscribing(context: Context): Boolean {
        // Once cached, the value is returned without rereading preferences or rechecking
        // expire_time, until saveSubscription recomputes it.
        var local = cachedSubscribed
        if (local != null) return local
        local = java.lang.Boolean.valueOf(computeSubscribed(context))
        cachedSubscribed = local
        return local!!
    }

    /** 写完后立刻重刷本地缓存。 */
    fun saveSubscription(context: Context, isSubscribing: Boolean?, expiredTime: Long?, subItem: String?) {
        if (null != isSubscribing) {
            PreferenceHelper.putBoolean(context, CONFIG_NAME, KEY_IS_SUBSCRIBING, isSubscribing)
        }
        if (null != expiredTime) {
            PreferenceHelper.putLong(context, CONFIG_NAME, KEY_EXPIRED_TIME, expiredTime)
        }
        if (subItem != null) {
            PreferenceHelper.putString(context, CONFIG_NAME, KEY_SUB_ITEM, subItem)
        }
        // The value is recomputed from the stored values, so fields passed as null keep their
        // earlier stored values in the result.
        cachedSubscribed = computeSubscribed(context)
    }
}
