/*
 * Forwards log calls at five priorities to whatever delegate LogDelegateRegistry currently holds.
 * Each level method passes its priority, tag, optional throwable and lazy message to dispatch.
 * dispatch reads the registry's delegate, evaluates the message lambda, merges the message with
 * the throwable's stack trace through formatMessage and hands the result to the delegate.
 */
package com.sky.core.player.sdk.cvLogger

/**
 * A logger class for logging messages with different priorities (verbose, debug, info, warn, error).
 * The log messages are forwarded to an external delegate - [LogDelegate], which can be set using [LogDelegateRegistry].
 */
object CvLogger {
    fun debug(tag: String, throwable: Throwable? = null, message: () -> String? = { null }) {
        dispatch(LogPriority.DEBUG, tag, throwable, message)
    }

    fun error(tag: String, throwable: Throwable? = null, message: () -> String? = { null }) {
        dispatch(LogPriority.ERROR, tag, throwable, message)
    }

    /**
     * When there is both a message and a throwable, they are joined with a newline. When there is
     * only one, it is used alone. When there is neither, the result is null and nothing is logged.
     */
    private fun formatMessage(throwable: Throwable?, message: String?) = when {
        throwable != null && message != null -> "$message\n${throwable.stackTraceToString()}"
        throwable != null -> throwable.stackTraceToString()
        message != null -> message
        else -> null
    }

    fun info(tag: String, throwable: Throwable? = null, message: () -> String? = { null }) {
        dispatch(LogPriority.INFO, tag, throwable, message)
    }

    private fun dispatch(
        priority: LogPriority,
        tag: String,
        throwable: Throwable? = null,
        message: () -> String?,
    ) {
        // The message lambda runs only when a delegate is registered, so building an expensive
        // string costs nothing while logging is unconfigured. Priority filtering is left to the
        // delegate, which receives every priority.
        LogDelegateRegistry.delegate?.let { logDelegate ->
            val formattedMessage = formatMessage(throwable, message())

            formattedMessage?.let {
                logDelegate.log(priority, tag, formattedMessage)
            }
        }
    }

    fun logWithPriority(
        priority: LogPriority,
        tag: String,
        throwable: Throwable? = null,
        message: () -> String? = { null },
    ) {
        // The when is exhaustive over LogPriority, so adding an enum value requires a new branch
        // here.
        when (priority) {
            LogPriority.VERBOSE -> verbose(tag, throwable, message)
            LogPriority.DEBUG -> debug(tag, throwable, message)
            LogPriority.INFO -> info(tag, throwable, message)
            LogPriority.WARN -> warn(tag, throwable, message)
            LogPriority.ERROR -> error(tag, throwable, message)
        }
    }

    /**
     * A general log line (the session controller's and the state machine's), at debug priority.
     */
    fun log(tag: String, throwable: Throwable? = null, message: () -> String? = { null }) =
        debug(tag, throwable, message)

    fun verbose(tag: String, throwable: Throwable? = null, message: () -> String? = { null }) {
        dispatch(LogPriority.VERBOSE, tag, throwable, message)
    }

    fun warn(tag: String, throwable: Throwable? = null, message: () -> String? = { null }) {
        dispatch(LogPriority.WARN, tag, throwable, message)
    }
}
