package com.sky.core.player.sdk.util

import android.os.Looper
import app.error.IllegalPlayerStateException
import app.error.describe
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.sync.Mutex

/**
 * Exceptions whose description contains the given text are swallowed; all others are rethrown.
 */
public val exceptionHandler: CoroutineExceptionHandler = MainThreadExceptionHandler()

public fun isMainThread(): Boolean = isOnMainThread()

/**
 * This throws unless the caller is on the main looper thread.
 */
public fun ensureMainThread() {
    if (!isOnMainThread()) {
        throw IllegalPlayerStateException(strings.StringDecoder.decode(10768))
    }
}


private class MainThreadExceptionHandler :
    AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        if (!exception.describe().contains(strings.StringDecoder.decode(9135))) {
            throw exception
        }
    }
}


private fun isOnMainThread(): Boolean {
    // A thread without a Looper gets null here, so it counts as not main.
    return Looper.myLooper() == Looper.getMainLooper()
}

/**
 * Releases this mutex if it's currently locked, ignoring an [IllegalStateException]
 * if it was already unlocked.
 *
 * @param owner optional owner
 */
public fun Mutex.unlockQuietly(owner: Any? = null) {
    // The catch also covers a mutex unlocked between the check and the call, and a mutex held by a
    // different owner.
    try {
        if (isLocked) unlock(owner)
    } catch (e: IllegalStateException) {
    }
}
