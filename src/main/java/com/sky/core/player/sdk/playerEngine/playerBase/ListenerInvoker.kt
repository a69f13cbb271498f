/*
 * Wraps a listener action; invoke and invokeListener both just run the wrapped callback on the
 * listener.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

internal class ListenerInvoker(val callback: (PlayerEventListener) -> Unit) : (PlayerEventListener) -> Unit { fun invokeListener(listener: PlayerEventListener) { callback(listener) }; override fun invoke(listener: PlayerEventListener) = invokeListener(listener) }
