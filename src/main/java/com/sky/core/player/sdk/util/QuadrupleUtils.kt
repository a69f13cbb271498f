/*
 * Flattens a Quadruple whose four values share one type into a list, in order from first to
 * fourth.
 */
package com.sky.core.player.sdk.util

public fun <T> Quadruple<T, T, T, T>.toList(): List<T> = listOf(first, second, third, fourth)
