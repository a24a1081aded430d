/*
 * Passed to restorePurchases; receives a response code and a purchase list that may be null.
 */
package billing.callback

import com.jalsario.billing.api.PurchaseAgent

interface PurchasesResultListener{

    fun onPurchasesResult(responseCode:Int,purchases:List<PurchaseAgent>?)
}
