/*
 * Refreshes the configuration cache each time the observed lifecycle owner resumes. On ON_RESUME
 * it calls configurationCache.fetch(), and every other event is ignored.
 */
package com.sky.core.player.sdk.remoteconfiguration

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class ResumeRefreshObserver(private val configurationCache: ConfigurationCache) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            configurationCache.fetch()
        }
    }
}
