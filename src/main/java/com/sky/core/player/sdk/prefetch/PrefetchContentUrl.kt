/*
 * Value type wrapping a content URL; equality compares the URL string.
 */
package com.sky.core.player.sdk.prefetch

data class PrefetchContentUrl(
    override val contentUrl: String,
) : ContentUrlProvider
