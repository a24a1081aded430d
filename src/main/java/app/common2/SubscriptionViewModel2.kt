/*
 * Drives the subscription flow. It exposes product details and purchases from the shared
 * BillingManager, starts purchases, and turns store purchases into a server-verified subscription
 * saved in SubscriptionPrefs. A purchase runs in order: refreshProductDetails, then startPurchase,
 * which remembers the product id, then handlePurchases with the new purchases, which verifies each
 * matching one through recordSubscription. loadPurchases restores the newest existing subscription
 * from the store and the server. Each server success updates subscribed from the saved prefs and
 * reports the state through SubscriptionTracker.
 */
package app.common2

import android.app.Activity
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.config.AppPaths
import app.feature.SettingsPrefs
import app.server.VideoServerApi
import com.arcsoft.perfect365.common.JsonCallback
import com.jalsario.billing.api.PurchaseAgent
import com.jalsario.video.feature.server.respnse.SubscriptionRecordResponse
import java.math.BigDecimal

class SubscriptionViewModel2(private val app: Application) : AndroidViewModel(app) {
    /**
     * Set by startPurchase and read by handlePurchases. Until a purchase has been started,
     * handlePurchases ignores every list.
     */
    private var pendingProductId: String? = null

    val loading = MutableLiveData<Boolean>()
    private val billingManager by lazy {
        BillingManager.obtain(app)
    }
    /**
     * Reading these here creates the lazy billingManager during construction. Both are the
     * singleton's LiveData, so every instance of this view model shares their values.
     */
    val productDetails = billingManager.productDetails
    val purchases = billingManager.purchases

    /**
     * Seeded from saved prefs, so observers have a state before any server reply.
     */
    val subscribed = MutableLiveData(SubscriptionPrefs.isSubscribing(app))  // 是否是订阅状态
    val paid = MutableLiveData(SubscriptionPrefs.isEligible(app))          // 是否是付费用户
    val purchaseFinished = MutableLiveData<Boolean>()

    init {
        // Restored purchases reach purchases through BillingManager.onPurchasesResult, not through
        // this view model's own fields.
        billingManager.restorePurchases()
    }

    private fun recordSubscription(
        productId: String,
        purchaseToken: String,
        orderId: String
    ) {
        loading.value = true
        VideoServerApi.verifySubscription(
            productId,
            purchaseToken,
            object : JsonCallback<SubscriptionRecordResponse>() {
                override fun onError(status: Int, msg: String?) {
                    loading.value = false
                }

                override fun onSuccess(response: SubscriptionRecordResponse?) {
                    loading.value = false
                    response?.data?.let {
                        SubscriptionPrefs.saveSubscription(
                            app,
                            it.subscribing,
                            BigDecimal(it.expireTime).longValueExact(),
                            it.productId
                        )
                        subscribed.value =
                            SubscriptionPrefs.isSubscribing(app)
                        // Mirrors the saved subscribing flag, so it is false when the server
                        // reports the new purchase as not active.
                        purchaseFinished.value =
                            SubscriptionPrefs.isSubscribing(app)
                    }
                    // Token and order id are saved even when the response has no data. In that
                    // case the tracker skips reporting, because the token is non-empty.
                    SettingsPrefs.setPurchaseToken(purchaseToken)
                    SettingsPrefs.setOrderId(orderId)
                    SubscriptionTracker.trackSubscriptionState(purchaseToken, response?.data)
                }
            }
        )
    }

    fun loadPurchases() {
        loading.postValue(true)
        BillingManager.obtain(app).queryPurchases { list ->

            // 订阅恢复
            val subscriptionList = mutableListOf<PurchaseAgent>()
            list.forEach { purchase ->
                if (purchase.skus[0] == "subscription_month" || purchase.skus[0] == "subscription_year") {
                    subscriptionList.add(purchase)
                }
            }
            if (subscriptionList.isNotEmpty()) {
                // 按 purchaseTime 降序排序，获取最新记录
                val latestPurchase = subscriptionList.sortedByDescending { it.purchaseTime }[0]
                VideoServerApi.getSubscriptionRecord(
                    latestPurchase.purchaseToken,
                    object : JsonCallback<SubscriptionRecordResponse>() {
                        override fun onError(status: Int, msg: String?) {
                            loading.postValue(false)
                        }

                        override fun onSuccess(response: SubscriptionRecordResponse?) {
                            loading.postValue(false)
                            response?.data?.let {
                                SubscriptionPrefs.saveSubscription(
                                    app,
                                    it.subscribing,
                                    BigDecimal(it.expireTime).longValueExact(),
                                    it.productId
                                )
                                // Only subscribed is updated on a restore; purchaseFinished is
                                // left unchanged.
                                subscribed.value =
                                    SubscriptionPrefs.isSubscribing(app)
                            }
                            SettingsPrefs.setPurchaseToken(latestPurchase.purchaseToken)
                            SettingsPrefs.setOrderId(latestPurchase.orderId)
                            SubscriptionTracker.trackSubscriptionState(
                                latestPurchase.purchaseToken,
                                response?.data
                            )
                        }
                    }
                )
            } else {
                // With no subscription purchase, no server call is made and only the loading flag
                // is cleared.
                loading.postValue(false)
            }
        }
    }

    fun startPurchase(activity: Activity, productId: String) {
        pendingProductId = productId

        // Nothing is launched until productDetails holds this id, so refreshProductDetails must
        // have delivered first. pendingProductId is still set even when nothing launches.
        val detail = productDetails.value?.get(productId)
        detail
            ?.subscriptionOfferDetails
            ?.let { offers ->
                val selectedOffer = SubscriptionOfferUtils.selectOffer(offers)
                val selectedToken = selectedOffer?.offerToken
                // Nothing is launched either when selectOffer returns no offer or an offer without
                // a token.
                if (selectedToken != null) {
                    BillingManager.obtain(app).launchPurchase(
                        activity,
                        AppPaths.instance.deviceInfo,
                        detail.productId,
                        selectedToken
                    )
                }
            }
    }

    fun refreshProductDetails() {
        billingManager.queryProductDetails()
    }

    fun handlePurchases(purchases: List<PurchaseAgent>) {
        val requestProductId = pendingProductId ?: return
        purchases.forEach { purchase ->
            if (purchase.skus.contains(requestProductId)) {
                recordSubscription(requestProductId, purchase.purchaseToken, purchase.orderId)
            }
        }
    }
}
