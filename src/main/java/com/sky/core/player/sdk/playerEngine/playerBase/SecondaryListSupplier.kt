/*
 * Describes a value next to the text track index range; a missing controller or track info appends
 * "null".
 */
package com.sky.core.player.sdk.playerEngine.playerBase

internal class SecondaryListSupplier(val value: Int, val owner: PlayerEngineItemImpl) : () -> String { override fun invoke(): String = StringBuilder(cl.i_2.a(41066)).append(value).append(cl.i_2.a(41067)).append(owner.helioController?.trackInfo?.textTracks?.indices).toString() }
