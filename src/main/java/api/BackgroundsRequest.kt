/*
 * Loads backgrounds content as a CommonResponse; an error thrown while getting the service or
 * making the call is converted rather than thrown, except for cancellation.
 */
package api

import com.jalsario.openapi.ResponseException
import com.jalsario.openapi.response.CommonResponse
import com.jalsario.openapi.response.ContentResponse
import kotlin.coroutines.cancellation.CancellationException

internal class BackgroundsRequest(private val service: ContentRequestServiceImpl) {

    suspend operator fun invoke(): CommonResponse<ContentResponse> {
        return try {
            service.getServiceOf().backgrounds()
        } catch (e: CancellationException) {
            // Listed before Throwable, which would also match it, so cancelling the caller still
            // cancels.
            throw e
        } catch (e: Throwable) {
            return ResponseException.factory.fromThrowable(e).toCommonResponse()
        }
    }
}
