/*
 * Fetches version configs as a CommonResponse of ContentVersionResponse; a failure from
 * getServiceOf() or the call becomes a response, while cancellation is rethrown.
 */
package api

import com.jalsario.openapi.ResponseException
import com.jalsario.openapi.response.CommonResponse
import com.jalsario.openapi.response.ContentVersionResponse
import kotlin.coroutines.cancellation.CancellationException

internal class ContentVersionsRequest(private val service: ContentRequestServiceImpl) {

    suspend operator fun invoke(): CommonResponse<ContentVersionResponse> {
        return try {
            service.getServiceOf().versionConfigs()
        } catch (e: CancellationException) {
            // Rethrown before the catch-all so a cancelled coroutine ends instead of getting a
            // failure response.
            throw e
        } catch (e: Throwable) {
            return ResponseException.factory.fromThrowable(e).toCommonResponse()
        }
    }
}
