package api

import com.jalsario.openapi.ResponseException
import com.jalsario.openapi.response.CommonResponse
import com.jalsario.openapi.response.ContentResponse
import kotlin.coroutines.cancellation.CancellationException

/** Requests the text style groups; any failure is turned into an error response. */
internal suspend fun ContentRequestServiceImpl.parseTextStyleGroup(): CommonResponse<ContentResponse> =
    try {
        getServiceOf().textStyleList()
    } catch (e: CancellationException) {
        throw e
    } catch (t: Throwable) {
        // Catching Throwable means every request failure, whatever its kind, comes back as a
        // ContentResponse-typed result, not a throw.
        ResponseException.factory.fromThrowable(t).toCommonResponse<ContentResponse>()
    }
