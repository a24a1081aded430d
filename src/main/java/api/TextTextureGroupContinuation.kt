package api

import com.jalsario.openapi.ResponseException
import com.jalsario.openapi.response.CommonResponse
import com.jalsario.openapi.response.ContentResponse
import kotlin.coroutines.cancellation.CancellationException

/** Requests the text texture groups; any failure is turned into an error response. */
internal suspend fun ContentRequestServiceImpl.parseTextTextureGroup(): CommonResponse<ContentResponse> =
    try {
        getServiceOf().textTextureList()
    } catch (e: CancellationException) {
        throw e
    } catch (t: Throwable) {
        // Any Throwable but a cancellation from the request is caught and turned into a ContentResponse-typed error
        // response instead of escaping.
        ResponseException.factory.fromThrowable(t).toCommonResponse<ContentResponse>()
    }
