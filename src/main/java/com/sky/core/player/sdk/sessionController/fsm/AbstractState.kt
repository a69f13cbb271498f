package com.sky.core.player.sdk.sessionController.fsm

import app.error.PlayerError2

/**
 * A base class implementing [PlayerState] in which, unless a sub-class overrides it, a message
 * calls [setListener] with no exception instead of the [PlayerState] default.
 *
 * [finish] and [abort] keep the [PlayerState] defaults.
 */
internal sealed class AbstractState : PlayerState {

    /**
     * Every message here ends in setListener, so a rejected message is only logged and never
     * thrown, even in strict mode.
     */
    final override fun load() = setListener()

    final override fun prepare() = setListener()

    final override fun close() = setListener()

    final override fun release() = setListener()

    final override fun pause() = setListener()

    final override fun resume() = setListener()

    /**
     * abort keeps the throwOrLog default, so it would throw if strict mode were on.
     */
    final override fun abort() = super.abort()

    final override fun play() = setListener()

    final override fun start() = setListener()

    final override fun seek() = setListener()

    final override fun halt() = setListener()

    final override fun startSeek() = setListener()

    final override fun startLoading() = setListener()

    final override fun cancel() = setListener()

    final override fun stop() = setListener()

    final override fun retry() = setListener()

    final override fun name() = super.name()

    final override fun reset() = setListener()

    final override fun respond() = setListener()

    final override fun fail(playerError: PlayerError2) = setListener()

    /**
     * onError is the only message a subclass may still override.
     */
    override fun onError(playerError: PlayerError2) = setListener()

    /**
     * Final, so every rejected message ends in the same log call.
     */
    final override fun setListener(e: InvalidTransitionException?) = super.setListener(e)
}
