/*
 * Starts suspend lambdas right away in the calling thread, with no dispatch. The two
 * startCoroutineUndispatched variants pass the completion through probeCoroutineCreated and
 * bracket the call with y_2.c and y_2.a on its context. They resume the completion themselves only
 * when the lambda returns without suspending.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.g0_2
import kotlinx.coroutines.internal.s_2
import kotlinx.coroutines.internal.t_2
import kotlinx.coroutines.internal.y_2
import kotlinx.coroutines.j1_2
import kotlinx.coroutines.r_2

@Suppress("UNCHECKED_CAST")
public fun <T> (suspend () -> T).startCoroutineUndispatched(completion: Continuation<T>) {
    val actualCompletion = probeCoroutineCreated(completion)
    val value = try {
        val context = completion.context
        val oldValue = y_2.c(context, null)
        try {
            (this as (Continuation<T>) -> Any?).invoke(actualCompletion)
        } finally {
            // Running in finally hands oldValue back to y_2.a even when the lambda throws.
            y_2.a(context, oldValue)
        }
    } catch (e: Throwable) {
        actualCompletion.resumeWithException(e)
        // Returning here keeps a failed start from also reaching the resume below, so the
        // completion is resumed only once.
        return
    }
    if (value !== COROUTINE_SUSPENDED) {
        actualCompletion.resume(value as T)
    }
}

@Suppress("UNCHECKED_CAST")
internal fun <R, T> (suspend R.() -> T).startCoroutineUndispatched(
    receiver: R, completion: Continuation<T>
) {
    val actualCompletion = probeCoroutineCreated(completion)
    val value = try {
        val context = completion.context
        val oldValue = y_2.c(context, null)
        try {
            (this as (R, Continuation<T>) -> Any?).invoke(receiver, actualCompletion)
        } finally {
            y_2.a(context, oldValue)
        }
    } catch (e: Throwable) {
        actualCompletion.resumeWithException(e)
        return
    }
    if (value !== COROUTINE_SUSPENDED) {
        actualCompletion.resume(value as T)
    }
}

@Suppress("NOTHING_TO_INLINE", "UNCHECKED_CAST")
internal inline fun <T, R> s_2<T>.startUndispatchedOrReturn(receiver: R, noinline block: suspend R.() -> T): Any? {
    o0()
    // Calls block directly with this as its continuation; a thrown exception is wrapped in r_2 so
    // it takes the same path through P as a normal result.
    var result = try {
        (block as (R, Continuation<T>) -> Any?).invoke(receiver, this)
    } catch (e: Throwable) {
        r_2(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = P(result)
    // When P's state is j1_2.b the caller is told to suspend; an r_2 state is rethrown, and any
    // other state is unwrapped by j1_2.h as the return value.
    return if (state === j1_2.b) COROUTINE_SUSPENDED else {
        if (state is r_2) {
            val cause = state.a
            val continuation = j
            // the stack trace is only recovered when enabled and the continuation is a stack frame
            throw if (g0_2.d() && continuation is CoroutineStackFrame) t_2.a(cause, continuation) else cause
        }
        j1_2.h(state)
    }
}
