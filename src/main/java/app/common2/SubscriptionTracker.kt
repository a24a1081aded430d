/*
 * Maps a server subscription record to one of the SubscriptionState values, then reports that
 * value as an analytics event and stores it in preferences. Call it after a record lookup. When no
 * record came back but a purchase token exists, nothing is reported or stored.
 */
package app.common2

import app.analytics.TrackingManager
import app.config.PrefHelper
import com.jalsario.video.R
import com.jalsario.video.app.VideoApplication
import com.jalsario.video.feature.server.respnse.SubscriptionRecordResponse

/**
 * 订阅状态追踪
 */
object SubscriptionTracker {

    enum class SubscriptionState(val value: String) {
        None("none"),
        Monthly("monthly_subscription"),
        MonthlyExpired("monthly_expired"),
        YearlyTrial("yearly_trial"),
        Yearly("yearly_subscription"),
        YearlyTrialExpired("yearly_trial_expired"),
        YearlyExpired("yearly_expired");
    }
    fun trackSubscriptionState(
        purchaseToken: String?,
        data: SubscriptionRecordResponse.DataBean?,
    ) {
        // No record and no token means None. A token without a record returns early, so the
        // previously stored state stays.
        val state = if (data == null) {
            if (purchaseToken.isNullOrEmpty()) {
                SubscriptionState.None
            } else {
                return
            }
        } else {
            val productId = data.productId
            val isSubscribing = data.subscribing

            // Only the monthly product is matched by id. Any other product id falls to the yearly
            // branches, where isRealPaid separates paid from trial. Example: productId
            // subscription_year, isRealPaid false and subscribing false give yearly_trial_expired.
            if (productId == "subscription_month") {
                if (isSubscribing) {
                    SubscriptionState.Monthly
                } else {
                    SubscriptionState.MonthlyExpired
                }
            } else if (data.isRealPaid) {
                if (isSubscribing) {
                    SubscriptionState.Yearly
                } else {
                    SubscriptionState.YearlyExpired
                }
            } else {
                if (isSubscribing) {
                    SubscriptionState.YearlyTrial
                } else {
                    SubscriptionState.YearlyTrialExpired
                }
            }
        }
        TrackingManager.getInstance().trackEvent(
            VideoApplication.getInstance().getString(R.string.pro_info),
            state.value
        )
        // Written under "record" / "subscription_state", replacing whatever state was stored
        // before.
        PrefHelper.setString(
            VideoApplication.getInstance(),
            "record",
            "subscription_state",
            state.value
        )
    }
}
