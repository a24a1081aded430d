// Stand-in for Google Play Billing (com.android.billingclient, not served by a reachable registry):
// the store is never reachable for a sale. It connects, offers no products, reports no purchases
// (the user is UNPAID), and every purchase flow answers BILLING_UNAVAILABLE.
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
