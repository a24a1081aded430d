/*
 * Starts a function that takes a receiver on the calling thread, without dispatching.
 * startCoroutineDirect runs the block under the completion's thread context. Unless the block
 * suspends, it resumes the wrapped continuation with the block's result or with the error it
 * threw. runChannelCoroutine uses the channel as the block's continuation and offers any immediate
 * result to it.
 */
package startup

import base.ApiResult
import continuation.Continuation2
import coroutines.ChannelResults
import coroutines.CompletedExceptionally
import dispatch.Channel
import dispatch.restoreThreadContext
import dispatch.updateThreadContext
import intrinsics.COROUTINE_SUSPENDED
import intrinsics.wrapWithContinuationImpl
import kotlin.coroutines.jvm.internal.a_2
import kotlin.coroutines.jvm.internal.h_2

public fun<R, T> ((R, Continuation2<T>) -> Any?).startCoroutineDirect(receiver: R, completion: Continuation2<T>) {
    // The block gets this wrapper, not completion itself, as its continuation, so every resumption
    // goes through it.
    val coroutine = h_2.a(completion)
    var result: Any?
    try {
        val context = completion.context
        val oldValue = updateThreadContext(context, null)
        try {
            result = if (this !is a_2)
                wrapWithContinuationImpl(this, receiver, coroutine)
            else
                invoke(receiver, coroutine)
        } finally {
            // Restoring in finally keeps the updated thread context from staying on the caller's
            // thread when the block throws.
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        // A throw during start is reported as a failure of the coroutine and is not rethrown to
        // the caller.
        coroutine.resumeWith(ApiResult.failure(e))
        return
    }

    // COROUTINE_SUSPENDED means the block will resume coroutine later, so resuming it here as well
    // would resume it twice.
    if (result !== COROUTINE_SUSPENDED) {
        coroutine.resumeWith(ApiResult.success(result as T))
    }
}

fun <T, R> runChannelCoroutine(
    channel: Channel<T>,
    receiver: R,
    start: (R, Continuation2<T>) -> Any?
): Any? {
    val result = try {
        if (start !is a_2)
            wrapWithContinuationImpl(start, receiver, channel)
        else
            start(receiver, channel)
    } catch (throwable: Throwable) {
        // Wrapping the throwable lets a failure pass through offer in the same way as a normal
        // result.
        CompletedExceptionally(throwable)
    }

    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val result2 = channel.offer(result)
    // When offer answers with SENT_SENTINEL, the caller is told to suspend instead of receiving a
    // value.
    if (result2 === ChannelResults.SENT_SENTINEL) return COROUTINE_SUSPENDED
    // a failure the channel completed with is rethrown
    if (result2 is CompletedExceptionally) throw result2.cause
    return ChannelResults.success(result2)
}
