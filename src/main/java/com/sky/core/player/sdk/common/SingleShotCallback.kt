package com.sky.core.player.sdk.common

import com.sky.core.player.sdk.cvLogger.CvLogger
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A pair of callbacks, that ensure that only one of them is called, only once
 *
 * @param onSuccess the method to call on success
 * @param onError the method to call on error
 */
open class SingleShotCallback<in T, in Error : Throwable>(
    onSuccess: (T) -> Unit,
    onError: (Error) -> Unit
) {
    private val tag = SingleShotCallback::class.java.simpleName

    /**
     * compareAndSet lets exactly one call of either callback through, even across threads. Every
     * later call is logged and dropped.
     */
    private var isFinished = AtomicBoolean(false)

    /**
     * In this initializer the constructor parameter shadows the property, so the call below
     * invokes the wrapped callback and does not recurse.
     */
    val onSuccess: (T) -> Unit = {
        if (isFinished.compareAndSet(false, true)) {
            onSuccess(it)
        } else {
            CvLogger.warn(tag = tag, message = SuccessAlreadyCalledMessage)
        }
    }

    val onError: (Error) -> Unit = {
        if (isFinished.compareAndSet(false, true)) {
            onError(it)
        } else {
            CvLogger.warn(tag = tag, message = ErrorAlreadyCalledMessage)
        }
    }

    private object SuccessAlreadyCalledMessage : () -> String? {
        override fun invoke() = cl.i_2.a(13179)
    }

    private object ErrorAlreadyCalledMessage : () -> String? {
        override fun invoke() = cl.i_2.a(29417)
    }
}
