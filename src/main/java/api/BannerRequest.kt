/*
 * Retrieves banner data typed as BannerResponse, unlike its ContentResponse siblings, with the
 * same handling: cancellation is rethrown and any other Throwable is mapped by ResponseException.
 */
package api

import com.jalsario.openapi.ResponseException
import com.jalsario.openapi.response.BannerResponse
import com.jalsario.openapi.response.CommonResponse
import kotlin.coroutines.cancellation.CancellationException

internal class BannerRequest(private val service: ContentRequestServiceImpl) {

    suspend operator fun invoke(): CommonResponse<BannerResponse> {
        return try {
            service.getServiceOf().banner()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // The Throwable is wrapped and then turned into a CommonResponse, so the failure
            // reaches the caller as a value, not an exception.
            return ResponseException.factory.fromThrowable(e).toCommonResponse()
        }
    }
}
