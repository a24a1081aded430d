package api

import com.jalsario.openapi.ResponseException
import com.jalsario.openapi.response.CommonResponse
import com.jalsario.openapi.response.ContentResponse
import kotlin.coroutines.cancellation.CancellationException

/** Requests the preset list; any failure is turned into an error response. */
internal suspend fun ContentRequestServiceImpl.parsePresetList(): CommonResponse<ContentResponse> =
    try {
        getServiceOf().presetList()
    } catch (e: CancellationException) {
        throw e
    } catch (t: Throwable) {
        // Every Throwable, not just network errors, is caught here and handed back as a
        // ContentResponse-typed result instead of thrown.
        ResponseException.factory.fromThrowable(t).toCommonResponse<ContentResponse>()
    }
