/*
 * Joins the value (null appends "null") with the owner's playback, buffer and track summaries, in
 * that order, between fixed separators.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

internal class StateSummarySupplier(val value: Int?, val owner: PlayerEngineItemImpl) : () -> String { override fun invoke(): String = StringBuilder(cl.i_2.a(24072)).append(value).append(cl.i_2.a(24073)).append(owner.playbackSummary()).append(cl.i_2.a(24074)).append(owner.bufferSummary()).append(cl.i_2.a(24075)).append(owner.trackSummary()).toString() }
