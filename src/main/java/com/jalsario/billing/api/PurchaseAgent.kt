/*
 * Wraps a purchase JSON string plus its signature and derives each purchase field from the parsed
 * object on every property read. Lookups are lenient, so absent keys give empty strings, false or
 * 0, except where a getter supplies its own default or a fallback key.
 */
package com.jalsario.billing.api

import androidx.annotation.Keep
import org.json.JSONObject

@Keep
data class PurchaseAgent(val originalJson: String, val signature: String) {
    /**
     * The string is parsed at construction, so invalid JSON throws from the constructor. The
     * signature is kept as given and is not read in this class.
     */
    private val originalJsonObj = JSONObject(originalJson)

    override fun toString(): String {
        return "Purchase Json: ${
            if (originalJson.isNotEmpty()) {
                " $originalJson"
            } else {
                ""
            }
        }"
    }

    /**
     * Source-retention marker for the purchaseState getter; its companion holds the two values
     * that getter can return.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class PurchaseState {
        companion object PurchaseStateValues {
            val defaultState: Int = 1
            val alternateState: Int = 2
        }
    }

    val orderId: String
        get() {
            return originalJsonObj.optString("orderId")
        }

    val packageName: String
        get() {
            return originalJsonObj.optString("packageName")
        }

    val skus: List<String>
        get() {
            // A present productIds key wins even when it is not an array, which gives an empty
            // list without falling back to productId. With neither key, the list is empty.
            val skus: MutableList<String> = ArrayList()
            if (originalJsonObj.has("productIds")) {
                val skusArray = originalJsonObj.optJSONArray("productIds")
                if (skusArray != null) {
                    for (i in 0 until skusArray.length()) {
                        val sku = skusArray.optString(i)
                        skus.add(sku)
                    }
                }
            } else if (originalJsonObj.has("productId")) {
                val sku = originalJsonObj.optString("productId")
                skus.add(sku)
            }
            return skus
        }

    val purchaseTime: Long
        get() {
            return originalJsonObj.optLong("purchaseTime")
        }

    @get:PurchaseState
    val purchaseState: Int
        get() {
            // Only a raw value of 4 maps to alternateState (2). Any other value, including the
            // default of 1 for an absent key, maps to defaultState (1); for example, raw 0 gives
            // 1.
            return if (originalJsonObj.optInt("purchaseState", PurchaseState.PurchaseStateValues.defaultState)
                == 4
            ) {
                PurchaseState.PurchaseStateValues.alternateState
            } else {
                PurchaseState.PurchaseStateValues.defaultState
            }
        }

    val developerPayload: String
        get() {
            return originalJsonObj.optString("developerPayload")
        }

    val purchaseToken: String
        get() {
            // Prefers token, then purchaseToken, then an empty string.
            return originalJsonObj.optString("token", originalJsonObj.optString("purchaseToken"))
        }

    val isAutoRenewing: Boolean
        get() {
            return originalJsonObj.optBoolean("autoRenewing")
        }

    val isAcknowledged: Boolean
        get() {
            // An absent key counts as acknowledged.
            return originalJsonObj.optBoolean("acknowledged", true)
        }

    val quantity: Int
        get() {
            // An absent quantity counts as 1, not 0.
            return originalJsonObj.optInt("quantity", 1)
        }
}
