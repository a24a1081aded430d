/*
 * Syncs the locally known subscription state with the server once the lifecycle it observes
 * reaches ON_CREATE. The billing library's purchases are filtered to the monthly and yearly
 * products, sorted newest first, and only the newest one is used. If that purchase is
 * unacknowledged, the server's verify endpoint is called with its sku and token. Otherwise,
 * including when there is no matching purchase, the record endpoint is called with a token and
 * order id that may be null. Both callbacks then store any returned subscription state, save the
 * token and order id, and report the result to SubscriptionTracker.
 */
package com.jalsario.video.feature.makeup.visual

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.common2.BillingManager
import app.common2.SubscriptionPrefs
import app.common2.SubscriptionTracker
import app.feature.SettingsPrefs
import app.server.VideoServerApi
import com.arcsoft.perfect365.common.JsonCallback
import com.jalsario.billing.api.PurchaseAgent
import com.jalsario.video.feature.server.respnse.SubscriptionRecordResponse

/**
 * 额外特性初始化
 */
class ExtraFeaturesInitialization(val application: Application) : LifecycleObserver {

    /**
     * 初始化特性
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun initFeatures() {
        // Runs on every ON_CREATE of whichever lifecycle this observer is added to; nothing
        // happens until it is registered.
        observePurchases()
    }

    /**
     * 查询内购
     */
    private fun observePurchases() {
        BillingManager.obtain(application)
            .queryPurchases { purchases ->
                val subscriptionIds = listOf<String>("subscription_month", "subscription_year")
                // Only the first sku of each purchase is checked, so a purchase whose first sku is
                // neither product id is dropped.
                val verifyPurchaseList =
                    purchases.filter { subscriptionIds.contains(it.skus[0]) }
                // 取最新的一笔交易，再次查询判断订阅是否过期
                val lastPurchase = verifyPurchaseList.sortedWith(PurchaseTimeComparator())
                    .getOrNull(0)
                // lastPurchase is null when no purchase matched; the restore branch then sends
                // null token and order id.
                if (lastPurchase != null && !lastPurchase.isAcknowledged) {
                    //未确认的订单需要查询是否过期
                    querySubscription(
                        lastPurchase.skus[0],
                        lastPurchase.purchaseToken,
                        lastPurchase.orderId
                    )
                } else {
                    //其余情况进行一次订阅恢复
                    restoreSubscription(lastPurchase?.purchaseToken, lastPurchase?.orderId)
                }
            }
    }

    /**
     * 查询用户是否还在订阅期内
     */
    private fun querySubscription(sku: String, purchaseToken: String, orderId: String) {
        // The callback keeps the token and order id so they can be saved once the server answers.
        VideoServerApi.verifySubscription(sku, purchaseToken, SubscriptionSyncCallback(application, purchaseToken, orderId))
    }

    /**
     * 订阅恢复
     */
    private fun restoreSubscription(purchaseToken: String?, orderId: String?) {
        VideoServerApi.getSubscriptionRecord(purchaseToken, SubscriptionRestoreCallback(application, purchaseToken, orderId))
    }

    /**
     * 订阅信息同步回调
     */
    private class SubscriptionSyncCallback(
        private val application: Application,
        private val purchaseToken: String,
        private val orderId: String
    ) : JsonCallback<SubscriptionRecordResponse>() {
        override fun onSuccess(response: SubscriptionRecordResponse?) {
            // A null response or missing data skips only the prefs write; the token, order id and
            // tracking below still run.
            response?.data?.let {
                // longValueExact throws ArithmeticException if the expiry time has a fractional
                // part or exceeds the Long range.
                SubscriptionPrefs.saveSubscription(
                    application,
                    it.subscribing,
                    it.expireTime.toBigDecimal().longValueExact(),
                    it.productId
                )
            }
            // Saved even when the server returned no data, so these prefs always reflect the last
            // verified purchase.
            SettingsPrefs.setPurchaseToken(purchaseToken)
            SettingsPrefs.setOrderId(orderId)
            SubscriptionTracker.trackSubscriptionState(purchaseToken, response?.data)
        }
    }

    /**
     * 订阅恢复回调
     */
    private class SubscriptionRestoreCallback(
        private val application: Application,
        private val purchaseToken: String?,
        private val orderId: String?
    ) : JsonCallback<SubscriptionRecordResponse>() {
        override fun onSuccess(response: SubscriptionRecordResponse?) {
            response?.data?.let {
                SubscriptionPrefs.saveSubscription(
                    application,
                    it.subscribing,
                    it.expireTime.toBigDecimal().longValueExact(),
                    it.productId
                )
            }
            // Unlike the sync path, these values can be null and are stored as null when no
            // purchase was found.
            SettingsPrefs.setPurchaseToken(purchaseToken)
            SettingsPrefs.setOrderId(orderId)
            SubscriptionTracker.trackSubscriptionState(purchaseToken, response?.data)
        }
    }

    // 按购买时间倒序排列
    private class PurchaseTimeComparator : Comparator<PurchaseAgent> {
        override fun compare(o1: PurchaseAgent, o2: PurchaseAgent): Int {
            // Arguments are swapped to sort newest first; for times 200 and 100,
            // compareValues(100, 200) is negative, so 200 goes first.
            return compareValues(o2.purchaseTime, o1.purchaseTime)
        }
    }
}
