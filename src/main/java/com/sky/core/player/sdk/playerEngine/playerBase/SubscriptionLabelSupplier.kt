/*
 * Builds a label from a fixed prefix plus the event's current playback state.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import com.comcast.helio.subscription.PlaybackStateChanged

internal class SubscriptionLabelSupplier(val state: PlaybackStateChanged) : () -> String? { override fun invoke(): String? = (cl.i_2.a(29912) + state.playbackState) }
