/*
 * Runs Google Play subscription billing, using the shared PaymentDelegate for the connection,
 * billing client, coroutine scope and purchase listener, and ProductCache for product details.
 * queryProductDetails should run before purchase, since it fills the cache and purchase returns
 * without doing anything for an uncached sku. restorePurchases registers the listener through
 * which the purchase results arrive. Each query and purchase first awaits connectToServer on the
 * delegate's scope. When that fails, it reports false, an empty map or an empty list. Billing
 * results are turned into agent objects that carry raw JSON.
 */
package com.jalsario.billing7

import android.app.Activity
import android.content.Context
import app.billing.PaymentDelegate
import app.billing.ProductCache
import app.billing.PurchaseListenerAdapter
import billing.callback.PurchaseCallbacks
import billing.callback.PurchasesResultListener
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.template.IProvider
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.jalsario.billing.api.ProductDetailAgent
import com.jalsario.billing.api.PurchaseAgent
import kotlinx.coroutines.launch
import com.android.billingclient.api.QueryPurchasesParams

/**
 * ARouter registers this provider under this path, so callers can look it up by path rather than
 * by class.
 */
@Route(path = "/billing/billing-core")
class GooglePayImplement : PurchaseCallbacks, IProvider {

    private val tag = "GooglePayImpl"

    /**
     * Does nothing; the billing setup happens in restorePurchases and in the connectToServer
     * calls.
     */
    override fun init(context: Context?) {
    }

    override fun purchase(
        activity: Activity,
        accountId: String,
        sku: String,
        offerToken:String,
        callback: ((Boolean) -> Unit)?
    ) {
        // Only products cached by an earlier queryProductDetails can be bought; an unknown sku
        // returns here without calling callback.
        val productDetails = ProductCache.getProduct(sku)
        if (productDetails == null) {
            return
        }
        PaymentDelegate.scope.launch {
            val resultOk = PaymentDelegate.connectToServer()
            if (resultOk) {
                val billingBuilder = BillingFlowParams.newBuilder()
                val billingParamsBuilder = billingBuilder.setObfuscatedAccountId(accountId)
                val subscriptionOfferDetails = productDetails.subscriptionOfferDetails
                subscriptionOfferDetails?.let {
                    for (offer in subscriptionOfferDetails) {
                        if (offer.offerToken == offerToken) {
                            val bn = offer.pricingPhases.pricingPhaseList[0]
                            val phaseValue = bn.formattedPrice
                            billingParamsBuilder.setObfuscatedProfileId(phaseValue)
                        }
                    }
                }
                // Only one product is bought per flow, with the offer chosen by the caller's
                // token.
                val productDetailsParamsList = listOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                        .setProductDetails(productDetails)
                        // to get an offer token, call ProductDetails.getSubscriptionOfferDetails()
                        // for a list of offers that are available to the user
                        .setOfferToken(offerToken)
                        .build()
                )
                val billingParams = billingParamsBuilder
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build()
                val billingResult = PaymentDelegate.billingClient.launchBillingFlow(activity, billingParams)
                // A response code of 0 is the Play Billing OK code, so true only means the
                // purchase screen was launched. The purchase result arrives through the listener
                // set in restorePurchases.
                callback?.let { it(billingResult.responseCode == 0) }
            } else {
                // A failed connection reports false, the same as a launch that did not return OK.
                callback?.let { it(false) }
            }
        }
    }

    override fun restorePurchases(
        app: Context,
        listener: PurchasesResultListener?,
        callback: ((Boolean) -> Unit)?
    ) {
        // If the delegate is already ready, success is reported at once. Otherwise a connection
        // attempt starts only when a callback is given.
        if (PaymentDelegate.initialize(app.applicationContext).isReady()) {
            callback?.let { it(true) }
        } else {
            callback?.let {
                PaymentDelegate.scope.launch {
                    val resultOk = PaymentDelegate.connectToServer()
                    it(resultOk)
                }
            }
        }
        // The listener is set after the connect coroutine has been launched, and it does not wait
        // for that coroutine to finish.
        listener ?: return
        PaymentDelegate.setListener(PurchaseListenerAdapter(listener))
    }

    override fun queryProductDetails(
        skuList: List<String>,
        callback: ((Map<String, ProductDetailAgent>) -> Unit)?
    ) {
        PaymentDelegate.scope.launch {
            if (PaymentDelegate.connectToServer()) {
                // Every sku is queried as a subscription ("subs"), so one-time products are not
                // looked up here.
                val productList = arrayListOf<QueryProductDetailsParams.Product>()
                for (sku in skuList) {
                    val product = QueryProductDetailsParams.Product
                        .newBuilder()
                        .setProductId(sku)
                        .setProductType("subs")
                        .build()
                    productList.add(product)
                }
                val params = QueryProductDetailsParams.newBuilder()
                params.setProductList(productList)
                val skuDetailsParams = params.build()
                PaymentDelegate.billingClient.queryProductDetailsAsync(skuDetailsParams) { billingResult, skuDetailsList ->
                    notifySkuDetails(callback, billingResult, skuDetailsList)
                }
            } else {
                // A failed connection gives an empty map, the same thing a caller sees when no
                // products are found.
                callback?.let { it(emptyMap()) }
            }
        }
    }

    override fun queryPurchases(callback: ((List<PurchaseAgent>) -> Unit)?) {
        PaymentDelegate.scope.launch {
            if (PaymentDelegate.connectToServer()) {
                // Only the subscriptions the user owns are queried; one-time purchases are not
                // included.
                PaymentDelegate.billingClient.queryPurchasesAsync(
                    QueryPurchasesParams
                        .newBuilder()
                        .setProductType("subs")
                        .build()
                ) { billingResult, purchaseList ->
                    notifyPurchases(callback, billingResult, purchaseList)
                }
            } else {
                callback?.let { it(emptyList()) }
            }
        }
    }

    private fun notifyPurchases(
        callback: ((List<PurchaseAgent>) -> Unit)?,
        billingResult: BillingResult,
        purchaseList: List<Purchase>
    ) {
        // Each Purchase becomes a PurchaseAgent holding its original JSON and signature, in the
        // order Play returned them. An empty purchase list gives an empty result list.
        callback?.let {
            val list = arrayListOf<PurchaseAgent>()
            for (purchase in purchaseList) {
                val json = purchase.originalJson
                val signature = purchase.signature
                list.add(PurchaseAgent(json, signature))
            }
            it(list)
        }
    }

    private fun notifySkuDetails(
        callback: ((Map<String, ProductDetailAgent>) -> Unit)?,
        billingResult: BillingResult,
        skuDetailsList: List<ProductDetails>
    ) {
        // Every returned product is cached, even when callback is null, because purchase
        // only looks products up in ProductCache.
        ProductCache.cacheProducts(skuDetailsList)
        // The map is keyed by productId, so a repeated id keeps the last product.
        callback?.let {
            val detailMap = mutableMapOf<String, ProductDetailAgent>()
            skuDetailsList.forEach {
                // 解析数据
                // the raw JSON sits between "jsonString='" and "', parsedJson=" in toString()
                val toString = it.toString()
                val start = toString.indexOf("jsonString='")
                val end = toString.indexOf("', parsedJson=")
                // start must be at least 1 and before end. If either marker is missing, that
                // product is left out of the map. The 12 added to start is the length of
                // "jsonString='", so for a string such as "X{jsonString='{...}', parsedJson=..."
                // only the "{...}" between the quotes is kept.
                if (start in 1 until end)
                    detailMap[it.productId] = ProductDetailAgent(toString.substring(start + 12, end))
            }
            it(detailMap)
        }
    }
}
