/*
 * Sealed contract for prefetch types that expose a content URL string.
 */
package com.sky.core.player.sdk.prefetch

sealed interface ContentUrlProvider {
    val contentUrl: String
}
