// Stand-in for Google Play Billing (com.android.billingclient, not served by a reachable registry):
// the store connects and lists this app's two subscriptions with their prices, but the account it
// sells to is UNPAID: it owns nothing and every purchase flow answers BILLING_UNAVAILABLE. Only code
// among the tests hands in another account (setAccount), one that pays.
package com.android.billingclient.api

import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/** Result of [queryPurchasesAsync]. */
data class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>)

/** Suspending form of [BillingClient.queryPurchasesAsync]. */
suspend fun BillingClient.queryPurchasesAsync(params: QueryPurchasesParams): PurchasesResult =
    suspendCancellableCoroutine { continuation ->
        queryPurchasesAsync(params) { billingResult, purchases ->
            if (continuation.isActive) {
                continuation.resume(PurchasesResult(billingResult, purchases))
            }
        }
    }
