/*
 * Sends a listener an ad error built from two fixed strings, with a null ad and the captured
 * break.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import ads3.AdBreakData
import app.errors.PlayerError

internal class InitialLoadAction(val adBreak: AdBreakData) : (PlayerEventListener) -> Unit { override fun invoke(it: PlayerEventListener) { it.onAdError(PlayerError(cl.i_2.a(29063), cl.i_2.a(29064), false), null, adBreak) } }
