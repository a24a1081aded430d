package api

import com.jalsario.openapi.ResponseException
import com.jalsario.openapi.response.CommonResponse
import com.jalsario.openapi.response.SplashResponse
import kotlin.coroutines.cancellation.CancellationException

/** Requests the splash content; any failure is turned into an error response. */
internal suspend fun ContentRequestServiceImpl.parseSplash(): CommonResponse<SplashResponse> =
    try {
        getServiceOf().splash()
    } catch (e: CancellationException) {
        throw e
    } catch (t: Throwable) {
        // Any Throwable but a cancellation from the request is converted into a SplashResponse-typed error rather
        // than propagating to the caller.
        ResponseException.factory.fromThrowable(t).toCommonResponse<SplashResponse>()
    }
