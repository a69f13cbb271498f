/*
 * An exception with a fixed message and no cause, for a failed prefetch.
 */
package com.sky.core.player.sdk.prefetch

internal class PrefetchFailedException : Exception(cl.i_2.a(5898))
