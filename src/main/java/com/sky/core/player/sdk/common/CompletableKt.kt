/*
 * Helpers that bridge SingleShotCallback to coroutines: one builds a callback that does nothing,
 * the other suspends until the callback passed to a block fires.
 */
package com.sky.core.player.sdk.common

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Both outcomes run an empty block, so the callback only records the single shot.
 */
inline fun <T, Error : Throwable> createCompletable(): SingleShotCallback<T, Error> = BlockCompletable({})

/**
 * Resumes with the success value or throws the error into the caller; suspends forever if the
 * block never invokes the callback.
 */
suspend inline fun <T, Error : Throwable> withCompletable(
    crossinline block: (SingleShotCallback<T, Error>) -> Unit
): T? = suspendCoroutine { cont ->
    block(SingleShotCallback(
        onSuccess = { cont.resume(it) },
        onError = { cont.resumeWithException(it) }
    ))
}
