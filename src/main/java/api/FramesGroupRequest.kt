/*
 * Requests frames content via getServiceOf(), returning the service result unchanged or, for a
 * Throwable other than cancellation, a CommonResponse built from it.
 */
package api

import com.jalsario.openapi.ResponseException
import com.jalsario.openapi.response.CommonResponse
import com.jalsario.openapi.response.ContentResponse
import kotlin.coroutines.cancellation.CancellationException

internal class FramesGroupRequest(private val service: ContentRequestServiceImpl) {

    suspend operator fun invoke(): CommonResponse<ContentResponse> {
        return try {
            service.getServiceOf().frames()
        } catch (e: CancellationException) {
            // Cancellation is not a request failure; rethrowing it keeps the coroutine's
            // cancellation working.
            throw e
        } catch (e: Throwable) {
            return ResponseException.factory.fromThrowable(e).toCommonResponse()
        }
    }
}
