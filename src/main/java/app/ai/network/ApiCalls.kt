/*
 * Wraps the video-upscaling backend calls as extension functions on an activity. Each call
 * launches a coroutine on the activity's lifecycleScope and fills an ArrayMap of request fields.
 * It then builds an ApiRequest for an endpoint path passed to apiUrl, sets the matching TypeToken
 * object so the response can be parsed, and passes the result to a ResultCallback. The two suspend
 * helpers return the cached subscription purchase token and order id. If either is not cached, the
 * helper takes it from the newest monthly or yearly purchase and caches it. The order-submit and
 * voucher-list calls run both helpers first to build a SubscriptionInfo. Work is tied to
 * lifecycleScope, so destroying the activity cancels the coroutine and a callback may never run.
 */
package app.ai.network

import android.content.DialogInterface
import android.util.ArrayMap
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.billing.PaymentDelegate
import app.common2.SubscriptionPrefs
import app.feature.SettingsPrefs
import callback.ResultCallback
import com.hjq.toast.ToastUtils
import com.jalsario.video.R
import com.jalsario.video.feature.ai.bean.ElmeToOrderBean
import com.jalsario.video.feature.ai.bean.CreditResult
import com.jalsario.video.feature.ai.bean.VideoMetadata
import com.jalsario.video.feature.ai.network.PriceInfo
import com.jalsario.video.feature.ai.network.SubscriptionInfo
import kotlinx.coroutines.launch
import ui.buildDialog

/**
 * 获取会员订阅的购买凭证，本地没有缓存时取最近一笔订阅购买
 */
suspend fun getVipPurchaseToken(): String? {
    val token = SettingsPrefs.getPurchaseToken()
    // An empty cached string counts as absent, so the billing query runs instead.
    if (token.isNotEmpty()) {
        return token
    }
    // Only purchases whose first product id is one of the two subscription ids qualify. Sorting by
    // purchaseTime descending picks the newest, so purchases at times 100 and 200 yield the one at
    // 200. A null list or no match returns null and caches nothing.
    return PaymentDelegate.queryPurchases(true)?.filter { purchase ->
        purchase.products.getOrNull(0) == "subscription_month" ||
                purchase.products.getOrNull(0) == "subscription_year"
    }?.sortedByDescending { it.purchaseTime }?.getOrNull(0)?.let { purchase ->
        purchase.purchaseToken.also {
            // Once cached, any non-empty token is returned without querying billing again.
            SettingsPrefs.setPurchaseToken(it)
        }
    }
}

/**
 * 获取会员订阅的订单号，本地没有缓存时取最近一笔订阅购买
 */
suspend fun getVipOrderId(): String? {
    val token = SettingsPrefs.getOrderId()
    if (token.isNotEmpty()) {
        return token
    }
    // Same lookup as the token helper but for orderId, cached under its own key.
    return PaymentDelegate.queryPurchases(true)?.filter { purchase ->
        purchase.products.getOrNull(0) == "subscription_month" ||
                purchase.products.getOrNull(0) == "subscription_year"
    }?.sortedByDescending { it.purchaseTime }?.getOrNull(0)?.let { purchase ->
        purchase.orderId.also {
            SettingsPrefs.setOrderId(it)
        }
    }
}

/**
 * 举报
 */
fun AppCompatActivity.showContentReportDialog(
    url: String,
    token: String?,
    reason: String?,
    orderId: Int?,
): AlertDialog = buildDialog(this) {
    onClickListener = DialogInterface.OnClickListener { dialog, which ->
        when (which) {
            // Only the positive button sends the report; any other button triggers no request.
            DialogInterface.BUTTON_POSITIVE -> {
                lifecycleScope.launch {
                    val params = ArrayMap<String, Any?>(8)
                    params["url"] = url
                    params["orderId"] = orderId
                    params["token"] = token
                    params["reason"] = reason
                    val request = ApiRequest(apiUrl("report/image"))
                    request.params(params)
                    request.type(ReportImageType.type)
                    // A true result shows the uploaded tip, null shows the network error, and
                    // false shows nothing.
                    when (request.execute<Boolean>().second) {
                        true -> ToastUtils.show(R.string.ktx_tip_uploaded)
                        null -> ToastUtils.show(R.string.error_no_network)
                        else -> {}
                    }
                }
            }
        }
    }
    message = R.string.tool_dlg_confirm_report
    setButtons(R.string.switch_button_yes, R.string.switch_button_no)
    widthDP = 270f
}

/**
 * 提交AI增强订单
 */
fun AppCompatActivity.submitElmeToOrder(
    url: String,
    metadata: VideoMetadata,
    isVip: Boolean,
    voucher: String,
    onCallback: ResultCallback<Pair<Int, ElmeToOrderBean?>>
) {
    lifecycleScope.launch {
        // Both lookups run one after the other before the request, and each may query billing.
        val subscription = SubscriptionInfo(
            getVipPurchaseToken(),
            getVipOrderId(),
            SubscriptionPrefs.getSubItem(this@submitElmeToOrder)
        )
        val params = ArrayMap<String, Any?>(8)
        params["url"] = url
        params["subscription"] = subscription
        // The first PriceInfo argument is 1 for VIP users and 2 otherwise.
        params["price"] = PriceInfo(if (isVip) 1 else 2, 0)
        params["metadata"] = metadata
        params["voucher"] = voucher
        val request = ApiRequest(apiUrl("upscaleVideo/submitWithVoucher"))
        request.params(params)
        request.type(SubmitOrderType.type)
        // The whole pair is passed on, so the caller also receives the Int alongside the parsed
        // order.
        onCallback.accept(
            request.execute<ElmeToOrderBean>()
        )
    }
}

/**
 * 获取优惠券列表
 */
fun AppCompatActivity.getCreditList(
    onCallback: ResultCallback<CreditResult?>
) {
    lifecycleScope.launch {
        val subscription = SubscriptionInfo(
            getVipPurchaseToken(),
            getVipOrderId(),
            SubscriptionPrefs.getSubItem(this@getCreditList)
        )
        val params = ArrayMap<String, Any?>(8)
        params["productId"] = "upscaleVideo"
        params["subscription"] = subscription
        val request = ApiRequest(apiUrl("assets/voucher"))
        request.params(params)
        request.type(CreditResultType.type)
        // Only the parsed result is forwarded; the pair's Int is dropped.
        onCallback.accept(
            request.execute<CreditResult>().second
        )
    }
}

/**
 * 获取AI增强订单列表
 */
fun AppCompatActivity.getOrderList(
    onCallback: ResultCallback<List<ElmeToOrderBean>?>
) {
    lifecycleScope.launch {
        // The map stays empty, so this request sends no fields.
        val params = ArrayMap<String, Any?>(8)
        val request = ApiRequest(apiUrl("upscaleVideo/list"))
        request.params(params)
        request.type(ElmeToOrderListType.type)
        onCallback.accept(request.execute<List<ElmeToOrderBean>>().second)
    }
}

/**
 * 批量删除订单
 */
fun AppCompatActivity.deleteOrders(
    ids: Array<Long>,
    onCallback: ResultCallback<Boolean?>
) {
    lifecycleScope.launch {
        val params = ArrayMap<String, Any?>(8)
        // The ids are sent together in one request.
        params["ids"] = ids
        val request = ApiRequest(apiUrl("orders/delete"))
        request.params(params)
        request.type(DeleteOrdersType.type)
        onCallback.accept(request.execute<Boolean>().second)
    }
}

/**
 * 获取AI增强订单详情
 */
fun AppCompatActivity.getOrderDetail(
    orderId: Int,
    onCallback: ResultCallback<ElmeToOrderBean?>
) {
    lifecycleScope.launch {
        val params = ArrayMap<String, Any?>(8)
        params["orderId"] = orderId
        val request = ApiRequest(apiUrl("upscaleVideo/detail"))
        request.params(params)
        request.type(ElmeToOrderType.type)
        onCallback.accept(request.execute<ElmeToOrderBean>().second)
    }
}

/**
 * 获取价格信息
 */
fun AppCompatActivity.getPriceInfo(
    metadata: VideoMetadata,
    onCallback: ResultCallback<Pair<Int, List<PriceInfo>?>>
) {
    lifecycleScope.launch {
        val params = ArrayMap<String, Any?>(8)
        // Only these six metadata fields are sent, not the whole object as in submitElmeToOrder.
        params["height"] = metadata.height
        params["width"] = metadata.width
        params["fps"] = metadata.fps
        params["videoTime"] = metadata.videoTime
        params["size"] = metadata.size
        params["extension"] = metadata.extension
        val request = ApiRequest(apiUrl("upscaleVideo/getPrice"))
        request.params(params)
        request.type(PriceInfoListType.type)
        // As in submitElmeToOrder, the full pair reaches the caller.
        onCallback.accept(
            request.execute<List<PriceInfo>>()
        )
    }
}
