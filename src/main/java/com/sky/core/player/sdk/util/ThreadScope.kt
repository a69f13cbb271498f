package com.sky.core.player.sdk.util

import android.os.Looper
import app.error.IllegalPlayerStateException
import app.error.describe
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.sync.Mutex
import com.sky.core.player.sdk.common.SingleShotCallback
import com.sky.core.player.sdk.cvLogger.CvLogger
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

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

/**
 * Configurable "scheduler" of coroutine-related cross-thread operations.
 */
class ThreadScope(
        val mainCoroutineDispatcher: CoroutineDispatcher = Dispatchers.Main,
        private val asyncCoroutineDispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    // region Synchronous launchers

    fun <T> runWithThreadCheck(quiet: Boolean = false, something: () -> T) {
        // The warning is only logged, and quiet only silences it; the block runs through
        // runInForeground in every case.
        if (!isMainThread() && !quiet) CvLogger.warn(
                cl.i_2.a(10758),
                IllegalPlayerStateException(cl.i_2.a(10757)),
                DebugMessageSupplier
        )
        runInForeground(something)
    }

    /** Runs something asynchronously with a job returned that you can kill off. */
    fun runCancellable(something: suspend () -> Unit): Job {
        // Each call gets its own scope with a SupervisorJob, so the returned Job has no parent:
        // cancelling it stops only this block, and a failure here cancels nothing else.
        return CoroutineScope(asyncCoroutineDispatcher + SupervisorJob()).launch {
            something()
        }
    }

    /** Runs something on a background thread */
    fun runInBackground(something: () -> Unit) {
        // A fresh scope per call, with no Job handed back, so this work cannot be cancelled from
        // here.
        CoroutineScope(asyncCoroutineDispatcher).launch {
            something()
        }
    }

    fun <T> runInBackgroundBlocking(something: () -> T): T? {
        var result: T? = null
        runBlocking {
            val job = CoroutineScope(asyncCoroutineDispatcher).launch {
                result = something()
            }
            // Joining before the read means result holds the block's value; if the block throws,
            // result stays null.
            job.join()
        }
        return result
    }

    /**
     * Runs something on UI thread, if already on UI thread jumps in the same line of execution.
     *
     * If not on UI, it launches it on the main dispatcher without waiting for the result.
     */
    fun <T> runInForeground(something: () -> T): T? {
        // On the main thread the block runs inline and its value is returned directly.
        return if (isMainThread()) {
            something()
        } else {
            runInForegroundImmediately(something)
        }
    }

    /**
     * Runs something on a UI thread and BLOCKS (!!!CAREFUL!!!) the calling thread until
     * the result is returned.
     */
    fun <T : Any> runInForegroundBlocking(something: () -> T): T {
        // The caller waits until the main dispatcher has run the block, so that dispatcher must be
        // free to run it while this thread is held.
        return runBlocking {
            withContext(mainCoroutineDispatcher) {
                something()
            }
        }
    }



    // endregion

    // region Private functions

    private fun <T> runInForegroundImmediately(something: () -> T): T? {
        var result: T? = null
        CoroutineScope(mainCoroutineDispatcher).launch {
            result = withContext(mainCoroutineDispatcher) {
                something()
            }
        }
        return result
    }

    // endregion


    // region helper classes

    /** Allows part of the callback to run on a background thread. */
    internal class BackgroundResultHandler<T : Any, E : Throwable>(
            private val threadScope: ThreadScope,
            onSuccess: (T) -> Unit,
            onFailure: (E) -> Unit
    ) : SingleShotCallback<T, E>(
            onSuccess = { threadScope.runInBackground { onSuccess(it) } },
            onError = { threadScope.runInBackground { onFailure(it) } }
    )

    /** Allows part of the callback to run on a foreground thread. */
    internal class ForegroundResultHandler<T : Any, E : Throwable>(
            private val threadScope: ThreadScope,
            onSuccess: (T) -> Unit,
            onFailure: (E) -> Unit
    ) : SingleShotCallback<T, E>(
            onSuccess = { threadScope.runInForeground { onSuccess(it) } },
            onError = { threadScope.runInForeground { onFailure(it) } }
    )

    // endregion

    // region Helper functions

    /** Supplies the debug message for the wrong-thread warning. */
    private object DebugMessageSupplier : () -> String? {
        override fun invoke(): String? = cl.i_2.a(29230)
        fun getMessage(): String? = cl.i_2.a(29229)
    }

    // endregion
}
