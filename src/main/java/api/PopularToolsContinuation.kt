package api

import com.jalsario.openapi.ResponseException
import com.jalsario.openapi.response.CommonResponse
import com.jalsario.openapi.response.PopularToolsResponse

/** Requests the popular tools; any failure is turned into an error response. */
internal suspend fun ContentRequestServiceImpl.parsePopularTools(): CommonResponse<PopularToolsResponse> =
    try {
        val result = getServiceOf().popularTools()
        result
    } catch (t: Throwable) {
        // Any Throwable from the request is caught and returned as a PopularToolsResponse-typed
        // error, keeping the function's return type unchanged.
        val exception = ResponseException.factory.fromThrowable(t)
        exception.toCommonResponse<PopularToolsResponse>()
    }
