/*
 * Picks which subscription offer and pricing phase to use from product details. selectOffer
 * prefers an offer whose id matches the requested one, then the free-trial offer, then the base
 * plan. selectPricingPhase prefers a paid phase with the given period.
 */
package app.common2

import android.text.TextUtils
import com.jalsario.billing.api.ProductDetailAgent

/**
 * 订阅 base plan + offer 的选择策略。
 *
 * 业务规则：
 * 1. 若某个 offer 的 offerId 与传入的 offerId 相同，优先选中
 * 2. 否则选 offerId="freetrial" 的试用 offer
 * 3. 再回退到 base plan（offerId 为空）
 *
 * 同时提供 pricingPhase 选择（selectPricingPhase）。
 */
object SubscriptionOfferUtils {
    /**
     * A single pass sorts each offer into a group, and if several offers fall into one group, the
     * last one wins. An empty or null offer id counts as the base plan first, so a null argument
     * never matches. Example: with offers base, freetrial and promo, requesting promo gives promo,
     * requesting null gives freetrial, and with no freetrial it gives the base plan.
     */
    fun selectOffer(
        offers: ArrayList<ProductDetailAgent.SubscriptionOfferDetails>,
        offerId: String? = null,
    ): ProductDetailAgent.SubscriptionOfferDetails? {
        var trial: ProductDetailAgent.SubscriptionOfferDetails? = null
        var base: ProductDetailAgent.SubscriptionOfferDetails? = null
        var matched: ProductDetailAgent.SubscriptionOfferDetails? = null
        for (offer in offers) {
            if (TextUtils.isEmpty(offer.offerId)) {
                base = offer
            } else if ("freetrial" == offer.offerId) {
                trial = offer
            } else if (offerId == offer.offerId) {
                matched = offer
            }
        }
        if (matched == null) {
            // The result is null only when the list has no matched, trial or base offer.
            matched = if (trial == null) base else trial
        }
        return matched
    }

    /**
     * 取价格大于 0 且 billingPeriod 与 [period] 相同（忽略大小写）的最后一个 phase；
     * 没有时取列表最后一个。
     */
    fun selectPricingPhase(
        pricingPhases: ProductDetailAgent.PricingPhases,
        period: String,
    ): ProductDetailAgent.PricingPhase? {
        val phases: MutableList<ProductDetailAgent.PricingPhase>? =
            pricingPhases.pricingPhaseList

        var target: ProductDetailAgent.PricingPhase? = null
        if (phases != null) {
            for (phase in phases) {
                // Free phases (price 0) are skipped even when their period matches. For example,
                // with period P1M and phases free P1W then paid P1M, the paid P1M phase is picked.
                if (phase.priceAmountMicros > 0 && period.equals(
                        phase.billingPeriod,
                        ignoreCase = true
                    )
                ) {
                    target = phase
                }
            }
        }
        var returned = target
        // Without a paid match, the last phase in the list is used; a null list returns null.
        if (returned == null && phases != null) {
            returned = phases.get(phases.size - 1)
        }
        return returned
    }
}
