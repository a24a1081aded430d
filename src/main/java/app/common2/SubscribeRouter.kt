/*
 * Opens the subscription page and passes its route result back to the caller. A remote-config flag
 * picks which of two page paths is used. The page is launched with a source string and request
 * code 10, and the navigator's callback is forwarded to the optional consumer.
 */
package app.common2

import android.app.Activity
import app.core.RemoteConfig
import com.jalsario.video.feature.route.RouteNavigator
import com.jalsario.video.feature.route.RouteResult
import java.util.function.Consumer

/**
 * 订阅页路由与结果回调。
 *
 * 职责：
 * - 根据 [RemoteConfig] 的开关选择 /subscribe 或 /subscribeOld 页面
 * - 以 requestCode 10 发起跳转，并把 [RouteResult] 转发给调用方
 */
object SubscribeRouter {

    /**
     * 启动订阅页面，requestCode 为 10。
     */
    @JvmStatic
    fun launchSubscribe(
        activity: Activity,
        source: String,
        onResult: Consumer<RouteResult?>?
    ) {
        // When the config flag is true, the old page path is used; otherwise the current page path
        // is used.
        val path = if (RemoteConfig.getInstance().isAndroidPlusPageTest()) {
            "/feature/makeup/subscribeOld"
        } else {
            "/feature/makeup/subscribe"
        }
        RouteNavigator.PostcardBuilder(path)
            .putString("source", source)
            .withRequestCode(10)
            .setCallback { result -> notifyResult(onResult, result) }
            .build()
            .launch(activity)
    }

    /**
     * A null consumer is skipped, so callers that pass no callback still launch the page.
     */
    private fun notifyResult(onResult: Consumer<RouteResult?>?, routeResult: RouteResult?) {
        if (onResult != null) {
            onResult.accept(routeResult)
        }
    }
}
