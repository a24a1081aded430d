/*
 * Turns each Play Billing purchase update into PurchaseAgent objects holding the original JSON and
 * signature, and passes them with the response code to a PurchasesResultListener.
 */
package app.billing

import billing.callback.PurchasesResultListener

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.jalsario.billing.api.PurchaseAgent

import java.lang.ref.WeakReference

/**
 * Adapter that bridges billing-api callback interface to Play Billing's PurchasesUpdatedListener.
 * Holds the listener through a weak reference.
 */
class PurchaseListenerAdapter(listener: PurchasesResultListener) : PurchasesUpdatedListener {
    /**
     * The weak reference lets the listener be garbage collected while this adapter stays
     * registered.
     */
    private val listener = WeakReference(listener)
    
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        val responseCode = billingResult.responseCode
        val transformedList = mutableListOf<PurchaseAgent>()
        
        // A null purchases list yields an empty list, not null.
        purchases?.forEach { purchase ->
            transformedList.add(
                PurchaseAgent(
                    purchase.originalJson,
                    purchase.signature
                )
            )
        }
        
        // If the listener has been collected, the update is dropped.
        listener.get()?.onPurchasesResult(
            responseCode,
            transformedList
        )
    }
}
