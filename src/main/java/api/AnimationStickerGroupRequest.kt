/*
 * Fetches the animated sticker list through the service from getServiceOf(); any other Throwable,
 * whether from getting the service or from the call, becomes a CommonResponse through
 * ResponseException.
 */
package api

import com.jalsario.openapi.ResponseException
import com.jalsario.openapi.response.CommonResponse
import com.jalsario.openapi.response.ContentResponse
import kotlin.coroutines.cancellation.CancellationException

internal class AnimationStickerGroupRequest(private val service: ContentRequestServiceImpl) {

    suspend operator fun invoke(): CommonResponse<ContentResponse> {
        return try {
            service.getServiceOf().animatedStickerList()
        } catch (e: CancellationException) {
            // Caught first because it is also a Throwable; rethrowing it lets coroutine
            // cancellation reach the caller.
            throw e
        } catch (e: Throwable) {
            return ResponseException.factory.fromThrowable(e).toCommonResponse()
        }
    }
}
