/*
 * Requests the animations group from the service given by getServiceOf(), returning the result on
 * success and a CommonResponse built by ResponseException on any other failure.
 */
package api

import com.jalsario.openapi.ResponseException
import com.jalsario.openapi.response.CommonResponse
import com.jalsario.openapi.response.ContentResponse
import kotlin.coroutines.cancellation.CancellationException

internal class AnimationsGroupRequest(private val service: ContentRequestServiceImpl) {

    suspend operator fun invoke(): CommonResponse<ContentResponse> {
        return try {
            service.getServiceOf().animations()
        } catch (e: CancellationException) {
            // Cancellation must propagate, or the Throwable branch below would turn it into a
            // response.
            throw e
        } catch (e: Throwable) {
            return ResponseException.factory.fromThrowable(e).toCommonResponse()
        }
    }
}
