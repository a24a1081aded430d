/*
 * Wraps a SKU detail JSON string and exposes each field as a getter that reads the parsed object
 * on every access. Missing keys yield empty strings or 0. The two original-price getters fall back
 * to the current price fields when their own keys are absent.
 */
package com.jalsario.billing.api

import androidx.annotation.Keep
import org.json.JSONObject

@Keep
data class SkuDetailAgent(val originalJson: String) {
    /**
     * Parsed at construction, so invalid JSON makes the constructor throw JSONException.
     */
    private val originalJsonObj = JSONObject(originalJson)

    /**
     * Prints the raw JSON after the label and a space.
     */
    override fun toString(): String {
        return "SkuDetail Json: ${if (originalJson.isNotEmpty()) { " $originalJson" } else { "" }}"
    }

    val sku: String
        get() {
            return originalJsonObj.optString("productId")
        }

    val skuType: String
        get() {
            return originalJsonObj.optString("type")
        }

    val price: String
        get() {
            return originalJsonObj.optString("price")
        }

    val priceAmountMicros: Long
        get() {
            // This key is snake_case while the introductory micros key is camelCase; both read 0
            // when absent.
            return originalJsonObj.optLong("price_amount_micros")
        }

    val priceCurrencyCode: String
        get() {
            return originalJsonObj.optString("price_currency_code")
        }

    val title: String
        get() {
            return originalJsonObj.optString("title")
        }

    val description: String
        get() {
            return originalJsonObj.optString("description")
        }

    val subscriptionPeriod: String
        get() {
            return originalJsonObj.optString("subscriptionPeriod")
        }

    val freeTrialPeriod: String
        get() {
            return originalJsonObj.optString("freeTrialPeriod")
        }

    val introductoryPrice: String
        get() {
            return originalJsonObj.optString("introductoryPrice")
        }

    val introductoryPricePeriod: String
        get() {
            return originalJsonObj.optString("introductoryPricePeriod")
        }

    val introductoryPriceCycles: Int
        get() {
            return originalJsonObj.optInt("introductoryPriceCycles")
        }

    val introductoryPriceAmountMicros: Long
        get() {
            return originalJsonObj.optLong("introductoryPriceAmountMicros")
        }

    val iconUrl: String
        get() {
            return originalJsonObj.optString("iconUrl")
        }

    val originalPrice: String
        get() = if (originalJsonObj.has("original_price")) {
            originalJsonObj.optString("original_price")
        } else price

    val originalPriceAmountMicros: Long
        get() = if (originalJsonObj.has("original_price_micros")) {
            originalJsonObj.optLong("original_price_micros")
        } else priceAmountMicros

    val packageName: String
        get() {
            return originalJsonObj.optString("packageName")
        }
}
