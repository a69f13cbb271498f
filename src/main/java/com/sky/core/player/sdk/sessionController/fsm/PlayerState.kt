package com.sky.core.player.sdk.sessionController.fsm

import com.sky.core.player.sdk.cvLogger.CvLogger
import app.error.PlayerError2
import strings.StringDecoder

/**
 * Interface representing the contract between the [StateMachine] and each defined [PlayerState].
 * Each function is a message that may cause a state transition; a state that does not handle a
 * message reports it as an [InvalidTransitionException].
 */
internal interface PlayerState {

    /**
     * States override this. PendingState keeps MIN_VALUE, LoadingState gives null, ErrorState
     * gives the current position.
     */
    val errorCode: Int?
        get() = Int.MIN_VALUE

    fun load() = throwOrLog()

    /**
     * Forced, so prepare is only logged, even in strict mode.
     */
    fun prepare() = throwOrLog(force = true)

    fun close() = throwOrLog()

    fun finish() = throwOrLog()

    fun release() = throwOrLog()

    fun pause() = throwOrLog()

    fun resume() = throwOrLog()

    fun abort() = throwOrLog()

    fun play() = throwOrLog()

    fun start() = throwOrLog()

    fun seek() = throwOrLog()

    fun halt() = throwOrLog()

    fun startSeek() = throwOrLog()

    fun startLoading() = throwOrLog()

    fun cancel() = throwOrLog()

    fun stop() = throwOrLog()

    fun reset() = throwOrLog()

    fun respond() = throwOrLog()

    fun fail(playerError: PlayerError2) = throwOrLog()

    fun onError(playerError: PlayerError2) = throwOrLog()

    fun retry() = throwOrLog()

    fun setListener(e: InvalidTransitionException? = null) {
        // With no exception given, it is built from the stack at this point.
        CvLogger.log(name(), e ?: buildTransitionError()) { StringDecoder.decode(20862) }
    }

    fun name(): String = javaClass.simpleName

    // Throws the invalid transition in strict mode unless forced, otherwise passes it on
    private fun throwOrLog(force: Boolean = false) {
        val e = buildTransitionError()

        // strictMode is a constant false, so this branch never runs and every rejected message
        // goes to setListener.
        if (strictMode && !force) {
            throw e
        }

        setListener(e)
    }

    // Gets the calling function from the calling object
    private fun buildTransitionError(): InvalidTransitionException {
        // Index 3 depends on the exact call depth to this point. Adding or removing a wrapper
        // frame changes which class and method get reported.
        return Exception().stackTrace[3].run {
            InvalidTransitionException(
                currentState = className.substringAfterLast(StringDecoder.decode(19372), StringDecoder.decode(19373)),
                transition = methodName
            )
        }
    }

    companion object {

        private val strictMode: Boolean = false

        fun PlayerState.logTag(): String {
            return "${StringDecoder.decode(19452)}${name()})"
        }
    }
}
