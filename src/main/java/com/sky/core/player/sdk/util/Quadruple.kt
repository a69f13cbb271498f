/*
 * Immutable holder for four values of independent covariant types, with data-class equality, copy
 * and destructuring.
 */
package com.sky.core.player.sdk.util

data class Quadruple<out A, out B, out C, out D>(
    val first: A,
    val second: B,
    val third: C,
    val fourth: D,
)
