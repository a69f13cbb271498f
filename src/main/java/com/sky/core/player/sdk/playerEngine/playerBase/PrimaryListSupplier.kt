/*
 * Describes a value next to the audio track index range; a missing controller or track info
 * appends "null".
 */
package com.sky.core.player.sdk.playerEngine.playerBase

internal class PrimaryListSupplier(val value: Int, val owner: PlayerEngineItemImpl) : () -> String { override fun invoke(): String = StringBuilder(cl.i_2.a(8581)).append(value).append(cl.i_2.a(8582)).append(owner.helioController?.trackInfo?.audioTracks?.indices).toString() }
