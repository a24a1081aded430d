/*
 * Gets the font list through the service from getServiceOf(); a thrown failure other than
 * cancellation is returned as a CommonResponse made by ResponseException.
 */
package api

import com.jalsario.openapi.ResponseException
import com.jalsario.openapi.response.CommonResponse
import com.jalsario.openapi.response.ContentResponse
import kotlin.coroutines.cancellation.CancellationException

internal class FontsGroupRequest(private val service: ContentRequestServiceImpl) {

    suspend operator fun invoke(): CommonResponse<ContentResponse> {
        return try {
            // getServiceOf() sits inside the try, so failing to get the service is handled like a
            // failed request.
            service.getServiceOf().fontList()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            return ResponseException.factory.fromThrowable(e).toCommonResponse()
        }
    }
}
