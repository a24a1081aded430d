/*
 * Wraps a product JSON string and exposes its fields as getters that read the parsed object on
 * every access. Title, name, description and skuDetailsToken return null unless both productId and
 * type are non-empty. Subscription offers are built only for non-"inapp" types, and the one-time
 * offer is built whenever its object exists. The nested classes read their JSON eagerly in their
 * constructors, so a subscription offer that lacks a required key throws JSONException when the
 * list is built.
 */
package com.jalsario.billing.api

import android.text.TextUtils
import androidx.annotation.Keep
import org.json.JSONArray
import org.json.JSONObject

@Keep
data class ProductDetailAgent(val originalJson: String) {
    /**
     * The string is parsed once, at construction, so a malformed string makes the constructor
     * throw JSONException rather than a later getter.
     */
    private val originalJsonObj = JSONObject(originalJson)

    /**
     * A missing type reads as an empty string, so it counts as not in-app.
     */
    val isInAppType: Boolean
        get() = productType == "inapp"
    val productId get() = originalJsonObj.optString("productId")
    val productType get() = originalJsonObj.optString("type")
    /**
     * The guard checks only productId and type, so when both are set but title is absent the
     * result is an empty string, not null. For example, {"productId":"a"} yields null because type
     * is empty.
     */
    val title get() = if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(productType)) null else  originalJsonObj.optString("title")
    val name get() = if (TextUtils.isEmpty( productId) || TextUtils.isEmpty(productType)) null else  originalJsonObj.optString("name")
    val description get() = if (TextUtils.isEmpty( productId) || TextUtils.isEmpty(productType)) null else  originalJsonObj.optString("description")
    val skuDetailsToken get() = if (TextUtils.isEmpty( productId) || TextUtils.isEmpty(productType)) null else  originalJsonObj.optString("skuDetailsToken")

    /**
     * Builds a new list on each read. It is null for "inapp" or when the array is absent, and an
     * empty list when the array is empty. A non-object element makes getJSONObject throw.
     */
    val subscriptionOfferDetails
        get() = run {
            var offerDetailsList: ArrayList<SubscriptionOfferDetails>? = null
            if (!isInAppType) {
                val offerDetailsJsonArray = originalJsonObj.optJSONArray("subscriptionOfferDetails")
                if (offerDetailsJsonArray != null) {
                    offerDetailsList = ArrayList()
                    for (i in 0 until offerDetailsJsonArray.length()) {
                        val offerDetailsJson = offerDetailsJsonArray.getJSONObject(i)
                        offerDetailsList.add(SubscriptionOfferDetails(offerDetailsJson))
                    }
                }
            }
            offerDetailsList
        }
    val oneTimePurchaseOfferDetails
        get() = run {
            val offerDetailsJson = originalJsonObj.optJSONObject("oneTimePurchaseOfferDetails")
            if (offerDetailsJson != null) {
                OneTimePurchaseOfferDetails(offerDetailsJson)
            } else {
                null
            }
        }

    /**
     * All fields are read in the constructor. basePlanId, offerIdToken, pricingPhases and
     * offerTags are required, and a missing one throws JSONException, while offerId becomes null
     * when absent.
     */
    @Keep
    data class SubscriptionOfferDetails(val offerDetailsJson: JSONObject) {
        val basePlanId = offerDetailsJson.getString("basePlanId")
        val offerId =
            if (offerDetailsJson.has("offerId")) offerDetailsJson.getString("offerId") else null
        val offerToken: String = offerDetailsJson.getString("offerIdToken")
        val pricingPhases = PricingPhases(offerDetailsJson.getJSONArray("pricingPhases"))
        val offerTags = offerDetailsJson.getJSONArray("offerTags").run {
            ArrayList<String>().apply {
                for (i in 0 until length()) {
                    add(getString(i))
                }
            }
        }
    }

    @Keep
    data class PricingPhases(val pricingPhaseJsonArray: JSONArray?) {
        /**
         * Null only when constructed with a null array. Elements that are not JSON objects are
         * skipped rather than failing.
         */
        val pricingPhaseList: ArrayList<PricingPhase>? = if (pricingPhaseJsonArray != null) {
            ArrayList<PricingPhase>().apply {
                for (i in 0 until pricingPhaseJsonArray.length()) {
                    val json = pricingPhaseJsonArray.optJSONObject(i)
                    if (json != null) {
                        add(PricingPhase(json))
                    }
                }
            }
        } else null
    }

    @Keep
    data class PricingPhase(val pricingPhaseJson: JSONObject) {
        val billingPeriod = pricingPhaseJson.optString("billingPeriod")
        val priceCurrencyCode = pricingPhaseJson.optString("priceCurrencyCode")
        val formattedPrice = pricingPhaseJson.optString("formattedPrice")
        /**
         * Price in millionths of the currency unit, so 990000 means 0.99. Missing numeric keys
         * read as 0 and missing strings as empty.
         */
        val priceAmountMicros = pricingPhaseJson.optLong("priceAmountMicros")
        val recurrenceMode = pricingPhaseJson.optInt("recurrenceMode")
        val billingCycleCount = pricingPhaseJson.optInt("billingCycleCount")
    }

    @Keep
    data class OneTimePurchaseOfferDetails(val jsonObject: JSONObject) {
        /**
         * Unlike the subscription offer, every key here is optional and falls back to an empty
         * string or 0.
         */
        val formattedPrice: String = jsonObject.optString("formattedPrice")
        val priceAmountMicros: Long = jsonObject.optLong("priceAmountMicros")
        val priceCurrencyCode: String = jsonObject.optString("priceCurrencyCode")
        val offerIdToken: String = jsonObject.optString("offerIdToken")
        val offerId: String = jsonObject.optString("offerId")
        val offerType: Int = jsonObject.optInt("offerType")
    }
}
