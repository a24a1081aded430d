/*
 * Backs the subscription screen with LiveData built from a BillingManager and the local
 * subscription cache. Construction creates the manager, reuses its product and purchase LiveData,
 * and restores purchases. queryPurchases picks the newest month or year purchase and asks the
 * server for its record. subscribe remembers a sku and launches the purchase, and
 * onPurchasesUpdated sends each matching purchase to server verification. Both server paths write
 * SubscriptionPrefs, republish subscribed from it, and store the purchase token and order id.
 */
package app.common2

import android.app.Activity
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.billing.core.TrackedLiveData
import app.config.AppPaths
import app.feature.SettingsPrefs
import app.server.VideoServerApi
import com.arcsoft.perfect365.common.JsonCallback
import com.jalsario.billing.api.ProductDetailAgent
import com.jalsario.billing.api.PurchaseAgent
import com.jalsario.video.feature.server.respnse.SubscriptionRecordResponse
import java.math.BigDecimal
import java.util.Collections

/**
 * 订阅页的 ViewModel。
 *
 * 行为：
 * 1. 懒加载 BillingManager
 * 2. 复用 BillingManager 的 productDetails、purchases 两个 LiveData
 * 3. 创建后立即调用 BillingManager 刷新购买记录
 * 4. 处理 queryPurchases：筛出月/年订阅 → 按 purchase_time 取最新 → 通过 VideoServerApi 拉取订阅记录
 * 5. 处理 subscribe(sku)：选 offer、调 BillingManager.launchPurchase
 *
 * 关键外部 API：
 *   - VideoServerApi.getSubscriptionRecord(token, cb)
 *   - VideoServerApi.verifySubscription(productId, token, cb)
 * 关键内部 API：BillingManager / ProductDetailAgent / PurchaseAgent / SubscriptionOfferUtils
 */
class SubscriptionViewModel(private val app: Application) : AndroidViewModel(app) {

    /** 持有 BillingManager，首次访问时创建。 */
    private val store: BillingManager by lazy { createStore() }

    /**
     * Reading store here forces the lazy BillingManager to be created during construction. Both
     * fields hold the manager's own LiveData instances, not copies.
     */
    val productDetails: MutableLiveData<Map<String, ProductDetailAgent>> = store.productDetails
    val purchases: TrackedLiveData<List<PurchaseAgent>> = store.purchases

    /** 内部待完成的 sku：onPurchasesUpdated 时与 purchases 中每条 sku 比对用。 */
    private var pendingSubscribeSku: String? = null

    /** 当前订阅状态，初值来自本地缓存。 */
    val subscribed: MutableLiveData<Boolean> = MutableLiveData<Boolean>(
        SubscriptionPrefs.isSubscribing(
            app
        )
    )

    /** subscribe 流程经服务端校验后的订阅状态。 */
    val subscriptionResult: MutableLiveData<Boolean> = MutableLiveData<Boolean>()

    /** 本地缓存的 is_eligible 标记。 */
    val eligible: MutableLiveData<Boolean> = MutableLiveData<Boolean>(
        SubscriptionPrefs.isEligible(
            app
        )
    )
    val loading: MutableLiveData<Boolean> = MutableLiveData<Boolean>()

    /**
     * Runs after all property initializers above, so every LiveData field exists before
     * restorePurchases starts.
     */
    init {
        store.restorePurchases()
    }

    private fun createStore(): BillingManager {
        return BillingManager.obtain(app)
    }

    /**
     * Handles the server record for the single purchase chosen by queryPurchases, and clears
     * loading on both success and error. It posts loading but calls setValue on subscribed, and
     * LiveData allows setValue only on the main thread.
     */
    private inner class RecordCallback(private val agent: PurchaseAgent) :
        JsonCallback<SubscriptionRecordResponse?>() {
        override fun onError(code: Int, message: String?) {
            loading.postValue(false)
        }

        override fun onSuccess(response: SubscriptionRecordResponse?) {
            loading.postValue(false)
            if (response != null && response.data != null) {
                val d = response.data
                // longValueExact throws ArithmeticException when expireTime has a fractional part
                // or does not fit in a Long. The new subscribed value is read back from
                // SubscriptionPrefs, so the month/year and expiry checks apply, not just the
                // server flag.
                SubscriptionPrefs.saveSubscription(
                    app,
                    d.subscribing,
                    BigDecimal(d.expireTime).longValueExact(),
                    d.productId
                )
                subscribed.setValue(SubscriptionPrefs.isSubscribing(app))
            }
            // The token and order id are stored even when the response carries no data.
            SettingsPrefs.setPurchaseToken(agent.purchaseToken)
            SettingsPrefs.setOrderId(agent.orderId)

            SubscriptionTracker.trackSubscriptionState(agent.purchaseToken, response?.data)
        }
    }

    fun queryPurchases() {
        // postValue allows this call off the main thread. The flag is cleared in onPurchasesLoaded
        // when no subscription purchase is found, and otherwise in RecordCallback.
        loading.postValue(true)
        BillingManager.obtain(app)
            .queryPurchases { purchases -> onPurchasesLoaded(purchases) }
    }

    private fun onPurchasesLoaded(purchaseList: List<PurchaseAgent>) {
        val subList =
            ArrayList<PurchaseAgent>()
        for (p in purchaseList) {
            // Only the first sku of each purchase is checked; a purchase whose first sku is
            // neither month nor year is ignored.
            if (SKU_SUBSCRIPTION_MONTH == p.skus.get(0) || (SKU_SUBSCRIPTION_YEAR == p.skus.get(0))
            ) {
                subList.add(p)
            }
        }
        if (subList.isNotEmpty()) {
            // 取时间戳最新的一笔
            Collections.sort(subList, PurchaseTimeComparator())
            // After the descending sort, index 0 is the newest purchase. For example, purchase
            // times 100 and 300 sort as 300, 100, so the purchase at 300 is sent.
            val agent = subList.get(0)
            VideoServerApi.getSubscriptionRecord(
                agent.purchaseToken,
                RecordCallback(agent)
            )
        } else {
            loading.postValue(false)
        }
    }

    fun subscribe(activity: Activity, sku: String) {
        // The sku is stored before the checks below, so it is set even if no purchase launches. It
        // is never cleared, so every later purchase update containing it is verified again.
        pendingSubscribeSku = sku
        val detail = productDetails.getValue()?.get(sku)
        if (detail == null) return

        val offerDetails = detail.subscriptionOfferDetails
        // selectOffer is called without an offer id, so it returns the freetrial offer when
        // present, or else the base plan; with neither, no purchase starts.
        val token =
            if ((offerDetails != null)) SubscriptionOfferUtils.selectOffer(offerDetails)?.offerToken else null
        if (token == null) return

        BillingManager.obtain(app)
            .launchPurchase(activity, AppPaths.deviceInfo, detail.productId, token)
    }

    fun refreshStore() {
        store.queryProductDetails()
    }

    private fun requestSubscriptionRecord(productId: String?, token: String?, orderId: String?) {
        // Unlike queryPurchases, this path uses setValue, so it must run on the main thread.
        loading.setValue(true)
        VideoServerApi.verifySubscription(
            productId,
            token,
            object : JsonCallback<SubscriptionRecordResponse?>() {
                override fun onError(code: Int, message: String?) {
                    loading.setValue(false)
                }

                override fun onSuccess(response: SubscriptionRecordResponse?) {
                    loading.setValue(false)
                    if (response != null && response.getData() != null) {
                        val d = response.getData()
                        SubscriptionPrefs.saveSubscription(
                            app,
                            d!!.subscribing,
                            (BigDecimal(d.expireTime).longValueExact()),
                            d.productId
                        )
                        subscribed.setValue(SubscriptionPrefs.isSubscribing(app))
                        // subscriptionResult is written only on this verification path, while
                        // subscribed is also written by RecordCallback.
                        subscriptionResult.setValue(SubscriptionPrefs.isSubscribing(app))
                    }
                    SettingsPrefs.setPurchaseToken(token)
                    SettingsPrefs.setOrderId(orderId)
                    SubscriptionTracker.trackSubscriptionState(token, response?.getData())
                }
            })
    }

    fun onPurchasesUpdated(list: List<PurchaseAgent>) {
        val productId = pendingSubscribeSku
        if (productId != null) {
            for (p in list) {
                // Each matching purchase gets its own verification request, so two matches send
                // two requests.
                if (p.skus.contains(productId)) {
                    requestSubscriptionRecord(productId, p.purchaseToken, p.orderId)
                }
            }
        }
    }

    /** 按 purchase_time 倒序。 */
    private class PurchaseTimeComparator : Comparator<PurchaseAgent> {
        override fun compare(lhs: PurchaseAgent, rhs: PurchaseAgent): Int {
            // The arguments are swapped to give descending order: comparing rhs 300 with lhs 100
            // returns a positive value, which places 300 first.
            return java.lang.Long.compare(rhs.purchaseTime, lhs.purchaseTime)
        }
    }

    companion object {
        const val SKU_SUBSCRIPTION_MONTH: String = "subscription_month"
        const val SKU_SUBSCRIPTION_YEAR: String = "subscription_year"
    }
}
