package com.sky.core.player.sdk.playerEngine.playerBase

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

/** Hands every queued listener action to the owner, then reports the position while the scope is still active. */
internal class PlaybackTimeNotifier(val listeners: List<(PlayerEventListener) -> Unit>, val owner: PlayerEngineItemImpl, val playbackTimeMs: Long) { fun notifyListeners(scope: CoroutineScope) { listeners.forEach { owner.forEachItem(ListenerInvoker(it)) }; if (scope.isActive)owner.reportPlaybackPosition(playbackTimeMs) } }
