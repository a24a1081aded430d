/*
 * Wraps a billing service looked up from the router behind one app-wide instance, and republishes
 * its results as LiveData. Callers trigger restores, queries and purchase launches. Restore
 * results come back through onPurchasesResult and query results through lambdas; both end in
 * publishPurchases, which feeds purchases, while product lookups feed productDetails. Every call
 * silently does nothing when the router returns no service.
 */
package app.common2

import android.app.Activity
import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.billing.core.TrackedLiveData
import billing.callback.PurchaseCallbacks
import billing.callback.PurchasesResultListener
import com.jalsario.billing.api.GoogleBillingResponseCode
import com.jalsario.billing.api.ProductDetailAgent
import com.jalsario.billing.api.PurchaseAgent
import app.router.Router

class BillingManager private constructor(
    private val application: Application
) : PurchasesResultListener {

    val productDetails = MutableLiveData<Map<String, ProductDetailAgent>>()
    val purchases = TrackedLiveData<List<PurchaseAgent>>()

    /**
     * Looked up once on first use. A null result is cached as well, so every later call through it
     * stays a no-op.
     */
    private val billingCore by lazy {
        resolveBillingCore()
    }

    override fun onPurchasesResult(resultCode: Int, purchases: List<PurchaseAgent>?) {
        // Any other response code is dropped, leaving purchases holding its previous value.
        if (resultCode == GoogleBillingResponseCode.ok()) {
            publishPurchases(purchases)
        }
    }

    fun restorePurchases(callback: ((Boolean) -> Unit)? = null) {
        // Passes this manager as the listener, so restored purchases reach onPurchasesResult; the
        // callback only receives a Boolean.
        billingCore?.restorePurchases(application, this, callback)
    }

    fun launchPurchase(
        activity: Activity,
        deviceInfo: String,
        productId: String,
        offerToken: String,
        callback: ((Boolean) -> Unit)? = null
    ) {
        billingCore?.purchase(activity, deviceInfo, productId, offerToken, callback)
    }

    private fun publishPurchases(purchases: List<PurchaseAgent>?) {
        if (purchases == null) {
            return
        }
        // postValue lets billing callbacks publish from any thread. A null list is ignored, so
        // observers never receive null.
        this.purchases.postValue(purchases)
    }

    fun queryPurchases(callback: ((List<PurchaseAgent>) -> Unit)?) {
        billingCore?.queryPurchases { list ->
            publishPurchases(list)
            callback?.invoke(list)
        }
    }

    fun queryProductDetails() {
        billingCore?.queryProductDetails(subscriptionSkus) { details ->
            productDetails.postValue(details)
        }
    }

    private fun resolveBillingCore(): PurchaseCallbacks? {
        return Router.getInstance().getService("/billing/billing-core") as PurchaseCallbacks?
    }

    companion object {
        /** 订阅 SKU 列表，用于商品详情查询 */
        private val subscriptionSkus = listOf("subscription_month", "subscription_year")

        @Volatile
        private var instance: BillingManager? = null

        fun obtain(application: Application): BillingManager {
            // Double-checked locking on the volatile field keeps a single instance even when
            // obtain is called from several threads. The first application passed in is the one
            // kept.
            return instance ?: synchronized(this) {
                instance ?: BillingManager(application).also { instance = it }
            }
        }
    }
}
