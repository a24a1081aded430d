package api

import com.jalsario.openapi.ResponseException
import com.jalsario.openapi.response.CommonResponse
import com.jalsario.openapi.response.ContentResponse
import kotlin.coroutines.cancellation.CancellationException

internal class FiltersGroupRequest(private val service: ContentRequestServiceImpl) {

    /**
     * Any Throwable but a cancellation from resolving the service or fetching is returned as a CommonResponse, not
     * thrown.
     */
    suspend operator fun invoke(): CommonResponse<ContentResponse> {
        return try {
            service.getServiceOf().filterList()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            return ResponseException.factory.fromThrowable(e).toCommonResponse()
        }
    }
}
