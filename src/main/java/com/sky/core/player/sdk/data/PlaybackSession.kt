/*
 * Bundles one playback session's item, configuration and metadata, an optional session listener
 * and prefetching controller, ad listeners (empty by default) and a clearSession callback into one
 * value.
 */
package com.sky.core.player.sdk.data

import ads2.AdEventListener
import com.sky.core.player.sdk.prefetch.PrefetchingController
import com.sky.core.player.sdk.sessionController.SessionEventListener

data class PlaybackSession(
    val sessionItem: SessionItem,
    val sessionOptions: PlayerConfiguration,
    val sessionMetadata: SessionMetadata,
    val sessionEventListener: SessionEventListener?,
    val prefetchingController: PrefetchingController?,
    val adListeners: List<AdEventListener> = emptyList(),
    val clearSession: () -> Unit
)
