/*
 * The outcome handed to a prefetch callback: a content URL provider on Success or Loaded, or the
 * throwable on Failure.
 */
package com.sky.core.player.sdk.prefetch

sealed class PrefetchResult {

    data class Success(val prefetchedItem: ContentUrlProvider) : PrefetchResult()

    data class Failure(val exception: Throwable) : PrefetchResult()

    data class Loaded(val prefetchedItem: ContentUrlProvider) : PrefetchResult()
}
