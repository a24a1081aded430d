package api

import com.jalsario.openapi.ResponseException
import com.jalsario.openapi.response.CommonResponse
import com.jalsario.openapi.response.ContentResponse
import kotlin.coroutines.cancellation.CancellationException

/**
 * Any Throwable other than a CancellationException, including one from getServiceOf(), comes back as a CommonResponse instead of
 * propagating.
 */
internal class MelriVanListRequest(private val service: ContentRequestServiceImpl) {

    suspend operator fun invoke(): CommonResponse<ContentResponse> {
        return try {
            service.getServiceOf().melriVanList()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            return ResponseException.factory.fromThrowable(e).toCommonResponse()
        }
    }
}
