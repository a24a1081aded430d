/*
 * Keeps ProductDetails in a process-wide in-memory map, so details cached once can be fetched
 * later by product id.
 */
package app.billing

import com.android.billingclient.api.ProductDetails

/**
 * Cache of ProductDetails keyed by product id.
 */
object ProductCache {
    private val products = mutableMapOf<String, ProductDetails>()

    fun cacheProducts(newSkus: List<ProductDetails>) {
        newSkus.forEach {
            val productId = it.productId
            // A repeated product id overwrites the earlier entry.
            products[productId] = it
        }
    }
    
    fun getProduct(skuId: String): ProductDetails? {
        return products[skuId]
    }
}
