package com.sky.core.player.sdk.playerEngine.playerBase

import ads.stitch.StitchedAdState

/** Forwards the ad progress held in [state] to a listener. */
internal class ConfigApplier(val state: StitchedAdState) : (PlayerEventListener) -> Unit { override fun invoke(it: PlayerEventListener) { it.onAdProgress(state.adPlaybackTimeMS, state.adBreakPlaybackTimeMS, state.ad, state.adBreak) } }
