/*
 * Declares a prefetcher that exposes its session controller and starts loading.
 */
package com.sky.core.player.sdk.prefetch

import com.sky.core.player.sdk.sessionController.SessionController3

interface PrefetchingController : Prefetcher {
    fun getSessionController(): SessionController3?
    fun start()
}
