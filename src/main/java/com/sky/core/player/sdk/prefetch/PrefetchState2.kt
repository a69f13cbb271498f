/*
 * The states reported to a PrefetchEventListener, with Error carrying the throwable that caused
 * it.
 */
package com.sky.core.player.sdk.prefetch

sealed class PrefetchState2 {
    object Idle : PrefetchState2()
    object Loading : PrefetchState2()
    object Ready : PrefetchState2()
    object Started : PrefetchState2()
    object Stopped : PrefetchState2()

    data class Error(val error: Throwable) : PrefetchState2()

    /**
     * The objects here print a bare name such as Loading instead of the default class name with a
     * hash.
     */
    override fun toString(): String {
        return this::class.simpleName.toString()
    }
}
