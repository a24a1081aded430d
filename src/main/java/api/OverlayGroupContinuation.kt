package api

import com.jalsario.openapi.ResponseException
import com.jalsario.openapi.response.CommonResponse
import com.jalsario.openapi.response.ContentResponse
import kotlin.coroutines.cancellation.CancellationException

/** Requests the overlay groups; any failure is turned into an error response. */
internal suspend fun ContentRequestServiceImpl.parseOverlayGroup(): CommonResponse<ContentResponse> =
    try {
        getServiceOf().overlayList()
    } catch (e: CancellationException) {
        throw e
    } catch (t: Throwable) {
        // Catching Throwable turns every failure of the request, not only network ones, into a
        // ContentResponse-typed result rather than a throw.
        ResponseException.factory.fromThrowable(t).toCommonResponse<ContentResponse>()
    }
