/*
 * Wraps a DefaultDrmSessionManager so that sessions are cached per event dispatcher and released
 * together. Most DrmSessionManager calls pass straight through. acquireSession returns the cached
 * HelioDrmSessionProxy for a dispatcher, or acquires a new session and wraps it. The proxy ignores
 * release calls from the player and counts its own acquires, so the underlying session stays open
 * until closeSessions calls releaseReferences on each cached proxy and empties the map.
 * releaseResources separately releases the wrapped manager and the MediaDrm provider.
 */
package com.comcast.helio.drm

import android.os.Looper
import android.util.Log
import androidx.media3.common.Format
import androidx.media3.decoder.CryptoConfig
import androidx.media3.exoplayer.analytics.PlayerId
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager
import androidx.media3.exoplayer.drm.DrmSession
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.drm.DrmSessionManager
import java.util.UUID

internal class HelioDrmSessionManager (
    private val drmSessionManager: DefaultDrmSessionManager,
    private val mediaDrmProvider: MediaDrmProvider
) : DrmSessionManager {

    companion object {
        private val TAG: String? = null

        init {
            cl.i_2.a(HelioDrmSessionManager::class.java, 854)
        }
    }

    /**
     * preacquireSession, getCryptoType, release, setPlayer and prepare all go to the wrapped
     * manager unchanged.
     */
    override fun preacquireSession(eventDispatcher: DrmSessionEventListener.EventDispatcher?, format: Format): DrmSessionManager.DrmSessionReference =
        drmSessionManager.preacquireSession(eventDispatcher, format)

    override fun getCryptoType(format: Format): Int {
        return drmSessionManager.getCryptoType(format)
    }

    override fun release() {
        return drmSessionManager.release()
    }

    override fun setPlayer(playbackLooper: Looper, playerId: PlayerId) {
        drmSessionManager.setPlayer(playbackLooper, playerId)
    }

    override fun prepare() {
        drmSessionManager.prepare()
    }

    /**
     * Keyed by dispatcher. A null dispatcher is never stored, so every acquire with a null
     * dispatcher gets a fresh proxy.
     */
    private val sessions = mutableMapOf<DrmSessionEventListener.EventDispatcher, HelioDrmSessionProxy?>()

    @Suppress("MissingPermission")
    override fun acquireSession(eventDispatcher: DrmSessionEventListener.EventDispatcher?, format: Format): DrmSession? {
        val session = when (val cachedSession = sessions[eventDispatcher]) {
            null -> {
                Log.i(TAG, cl.i_2.a(30298))
                drmSessionManager.acquireSession(eventDispatcher, format)?.let {
                    HelioDrmSessionProxy(it)
                        .also { proxy ->
                            // Counts the reference taken above so that releaseReferences returns it.
                            proxy.acquire(eventDispatcher)
                            // Example: acquireSession leaves 1 reference, proxy.acquire raises it
                            // to 2, and this release lowers it to 1, matching the proxy's refCount
                            // of 1.
                            it.release(eventDispatcher)
                            if (eventDispatcher != null) {
                                sessions[eventDispatcher] = proxy }
                        }
                }
            }
            else -> {
                Log.i(TAG, cl.i_2.a(30297))
                // A cache hit does not call acquire again, so the proxy's refCount keeps its value
                // from creation.
                cachedSession
            }
        }

        return session
    }

    /**
     * Does not touch the cached proxies; closeSessions releases those separately.
     */
    fun releaseResources() {
        drmSessionManager.release()
        mediaDrmProvider.release()
    }

    // This should be called to release any acquired references for sessions
    @Throws(DrmException::class)
    fun closeSessions() {
        Log.i(TAG, cl.i_2.a(30302))
        // A DrmException from one proxy leaves forEach before sessions.clear runs, so the map
        // stays filled.
        sessions.forEach { (_, session) ->
            session?.let {
                val actionTaken = it.releaseReferences()
                Log.i(TAG, "${cl.i_2.a(30303)}$session${cl.i_2.a(30304)}$actionTaken")
            }
        }
        sessions.clear()
    }

    /**
     * Wraps a DrmSession and counts how often it was acquired,
     * so that all of those references can be released at once through releaseReferences
     */
    internal class HelioDrmSessionProxy(val drmSession: DrmSession) : DrmSession {
        /**
         * Counts acquire calls not yet undone by releaseReferences.
         */
        private var refCount = 0
        /**
         * Only the dispatcher from the latest acquire is kept, and releaseReferences passes it to
         * every release.
         */
        private var eventDispatcher: DrmSessionEventListener.EventDispatcher? = null

        /**
         * Queries on the proxy read straight from the wrapped session.
         */
        override fun getError(): DrmSession.DrmSessionException? = drmSession.error
        override fun getState(): Int = drmSession.state

        override fun getSchemeUuid(): UUID = drmSession.schemeUuid

        override fun getOfflineLicenseKeySetId(): ByteArray? = drmSession.offlineLicenseKeySetId

        override fun getCryptoConfig(): CryptoConfig? = drmSession.cryptoConfig

        override fun release(eventDispatcher: DrmSessionEventListener.EventDispatcher?) {
            // NOP - We actually force the AddRef/Release in releaseReferences
        }

        override fun acquire(eventDispatcher: DrmSessionEventListener.EventDispatcher?) {
            this.eventDispatcher = eventDispatcher
            drmSession.acquire(eventDispatcher)
            refCount++
        }

        override fun queryKeyStatus(): Map<String, String>? = drmSession.queryKeyStatus()

        override fun requiresSecureDecoder(mimeType: String) = drmSession.requiresSecureDecoder(mimeType)

        @Throws(DrmException::class)
        fun releaseReferences() {
            try {
                // Pre-decrement: with refCount 2 the loop releases twice and leaves refCount at
                // -1, so a second call releases nothing.
                while (--refCount >= 0) {
                    drmSession.release(eventDispatcher)
                }
            } catch (illegalStateException: IllegalStateException) {
                // The IllegalStateException is logged, then wrapped in DrmException, the type
                // closeSessions declares.
                Log.i(TAG, "${cl.i_2.a(16618)}${illegalStateException.message}")
                throw DrmException(cl.i_2.a(16619), illegalStateException)
            }
        }
    }
}
