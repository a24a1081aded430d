/*
 * Starts or resumes a continuation through its interceptor in cancellable mode. If that throws,
 * the error is reported to a given continuation and then rethrown, so both that continuation and
 * the caller see it.
 */
package startup

import base.ApiResult
import continuation.Continuation2
import dispatch.resumeCancellableWith
import intrinsics.createCoroutineUnintercepted
import intrinsics.intercepted

// Reports the failure to [c] and then rethrows it.
private fun resumeWithFailure(c: Continuation2<*>, e: Throwable) {
    c.resumeWith(ApiResult.failure(e))
    throw e
}

fun resumeCancellableUnit(
    c: Continuation2<Unit>,
    caller: Continuation2<*>
) {
    try {
        val cc = c.intercepted()
        cc.resumeCancellableWith(ApiResult.success(Unit))
    } catch (e: Throwable) {
        // The failure goes to caller, not to c.
        resumeWithFailure(caller, e)
    }
}

public fun <R, T> ((R, Continuation2<T>) -> Any?).startCoroutineCancellable(
    receiver: R, completion: Continuation2<T>,
    onCancellation: ((cause: Throwable) -> Unit)? = null
): Unit = try {
    // The coroutine is created unintercepted and then intercepted, so its first step runs through
    // completion's interceptor. Resuming with Unit starts the body.
    createCoroutineUnintercepted(receiver, completion).intercepted().resumeCancellableWith(ApiResult.success(
        Unit), onCancellation)
} catch (e: Throwable) {
    resumeWithFailure(completion, e)
}
