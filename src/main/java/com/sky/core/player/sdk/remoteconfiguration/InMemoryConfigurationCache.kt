/*
 * Holds the current configuration and the last fetch error as one atomically swapped pair, seeded
 * from the default stream. fetch marks the cached configuration with a MissingSourceException,
 * then starts a background job that asks the service for a new one. A forced fetch restarts that
 * job if one is already running. Every outcome goes through storeResult, which parks results in
 * pendingResult while the cache is locked. unlock then publishes the parked result, and readers
 * take the pair without synchronization.
 */
package com.sky.core.player.sdk.remoteconfiguration

import com.google.gson.Gson
import com.sky.core.player.sdk.cvLogger.CvLogger
import com.sky.core.player.sdk.remoteconfiguration.exception.RemoteConfigurationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import strings.StringDecoder
import java.io.InputStream
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

internal class InMemoryConfigurationCache(
    private val service: RemoteConfigurationService,
    private val defaultConfiguration: InputStream,
    private val coroutineScope: CoroutineScope,
    private val gson: Gson
) : ConfigurationCache {
    private val locked = AtomicBoolean()
    private var fetchJob: Job? = null
    /**
     * Seeded at construction with no error; if the default stream fails to parse, fromStream
     * throws and the cache is never built.
     */
    private val configRef = AtomicReference(
        Pair<RemoteConfiguration, RemoteConfigurationException?>(
            loadDefaultConfiguration(), null
        )
    )
    private var pendingResult: Pair<RemoteConfiguration, RemoteConfigurationException?>? = null

    private fun loadDefaultConfiguration() =
        RemoteConfiguration.fromStream(gson, defaultConfiguration, RemoteConfiguration.Source.DEFAULT)

    private fun doFetch(forceFetch: Boolean): Job =
        (coroutineScope + SupervisorJob()).launch {
            try {
                service.fetchConfiguration(forceFetch)?.also { config ->
                    storeResult(config to null)
                } ?: run {
                    // A null result from the service keeps the current configuration and clears
                    // any recorded error.
                    val cachedConfig = configRef.get().first
                    storeResult(cachedConfig to null)
                }
            } catch (re: RemoteConfigurationException) {
                val cachedConfig = configRef.get().first
                CvLogger.warn(StringDecoder.decode(15303), re) { "${StringDecoder.decode(29027)}${cachedConfig.source}${StringDecoder.decode(29028)}" }
                storeResult(cachedConfig to re)
            }
        }

    @Synchronized
    private fun storeResult(result: Pair<RemoteConfiguration, RemoteConfigurationException?>) {
        // While locked, each new result overwrites pendingResult, so only the latest one is
        // published on unlock.
        if (locked.get()) {
            pendingResult = result
        } else {
            configRef.set(result)
        }
    }

    @Synchronized
    override fun fetch(forceRefetch: Boolean) {
        val cachedConfig = configRef.get().first
        // Until the fetch completes, the cached configuration is reported together with a MissingSourceException
        storeResult(cachedConfig to RemoteConfigurationException.MissingSourceException(cachedConfig.source))
        val fetchJob = this.fetchJob
        when {
            // A non-forced call during an active fetch leaves that job running; the marker set
            // above stays until the job finishes.
            fetchJob?.isActive == true -> if (forceRefetch) {
                this.fetchJob?.cancel()
                this.fetchJob = doFetch(true)
            } else {
                CvLogger.info(StringDecoder.decode(20993)) { StringDecoder.decode(15289) }
            }

            else -> this.fetchJob = doFetch(forceRefetch)
        }
    }

    override fun getConfigAndFailure() = configRef.get()

    override fun lock() {
        locked.set(true)
    }

    @Synchronized
    override fun unlock() {
        val pendingResult = this.pendingResult
        if (pendingResult != null) {
            configRef.set(pendingResult)
            this.pendingResult = null
        }
        locked.set(false)
    }

    private companion object {
        init {
            StringDecoder.register(InMemoryConfigurationCache::class.java, 345)
        }
    }
}
