/*
 * An exception for prefetch errors whose message is the given text with a fixed suffix appended.
 */
package com.sky.core.player.sdk.prefetch

internal class PrefetchException(message: String) : Exception(message + cl.i_2.a(5855))
