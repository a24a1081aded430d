package api

import com.jalsario.openapi.ResponseException
import com.jalsario.openapi.response.CommonResponse
import com.jalsario.openapi.response.PopularToolsResponse
import kotlin.coroutines.cancellation.CancellationException

/** Requests the popular tools; any failure is turned into an error response. */
internal suspend fun ContentRequestServiceImpl.parsePopularTools(): CommonResponse<PopularToolsResponse> =
    try {
        getServiceOf().popularTools()
    } catch (e: CancellationException) {
        throw e
    } catch (t: Throwable) {
        // Any Throwable but a cancellation from the request is caught and returned as a PopularToolsResponse-typed
        // error, keeping the function's return type unchanged.
        ResponseException.factory.fromThrowable(t).toCommonResponse<PopularToolsResponse>()
    }
