/*
 * Defines the billing operations: looking up product details, listing purchases, buying and
 * restoring. Each result comes back through an optional callback that callers may pass as null.
 */
package billing.callback

import android.app.Activity
import android.content.Context

import com.jalsario.billing.api.ProductDetailAgent
import com.jalsario.billing.api.PurchaseAgent

interface PurchaseCallbacks {

    // 查询商店内购信息
    fun queryProductDetails(productIds: List<String>, onResult: ((Map<String, ProductDetailAgent>) -> Unit)?)

    // 查询已购买数据
    fun queryPurchases(onResult: ((List<PurchaseAgent>) -> Unit)?)

    // 购买商品
    fun purchase(activity: Activity, productId: String, productType: String, payload: String, onResult: ((Boolean) -> Unit)?)

    //restorePurchases
    fun restorePurchases(context: Context, listener: PurchasesResultListener?, onResult: ((Boolean) -> Unit)?)
}
