/*
 * Starts suspend lambdas by creating the coroutine unintercepted, wrapping it with the context's
 * interceptor and resuming it with Unit. Any exception thrown while starting goes to the
 * completion instead of escaping to the caller.
 */
@file:OptIn(InternalCoroutinesApi::class)

package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.resumeCancellableWith

public fun <T> (suspend () -> T).startCoroutine(completion: Continuation<T>) {
    try {
        createCoroutineUnintercepted(completion).intercepted().resumeCancellableWith(
            Result.success(Unit)
        )
    } catch (e: Throwable) {
        completion.resumeWithException(e)
    }
}

/**
 * Receiver variant with the same error routing, plus an optional onCancellation that is passed
 * through to the resume.
 */
internal fun <R, T> (suspend R.() -> T).startCoroutine(
    receiver: R, completion: Continuation<T>,
    onCancellation: ((Throwable) -> Unit)? = null
) {
    try {
        createCoroutineUnintercepted(receiver, completion).intercepted().resumeCancellableWith(
            Result.success(Unit),
            onCancellation
        )
    } catch (e: Throwable) {
        completion.resumeWithException(e)
    }
}

@Suppress("NOTHING_TO_INLINE")
internal inline fun startCoroutineUnchecked(completion: Continuation<Unit>, failureCompletion: Continuation<*>) {
    // Resumes an existing continuation, so no coroutine is created here; failures go to
    // failureCompletion, which need not be the continuation being resumed.
    try {
        completion.intercepted().resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {
        failureCompletion.resumeWithException(e)
    }
}
