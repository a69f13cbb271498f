/*
 * Supplies the player with a DRM session manager for each media item, built from DrmConfig, the
 * MediaDrm provider and the license callback. The session manager is either a plain
 * DefaultDrmSessionManager or one wrapped in HelioDrmSessionManager, depending on
 * useWrappedDrmSessionManager. Items without a URI, and SDK levels below 18, get DRM_UNSUPPORTED.
 * The builder allows multiple sessions, plays clear samples before keys arrive and keeps released
 * sessions for 300000 ms. When an offline key set id is set, the session manager uses playback
 * mode with that key set.
 */
package com.comcast.helio.drm

import android.net.Uri
import android.os.Build
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager
import androidx.media3.exoplayer.drm.DrmSessionManager
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider
import androidx.media3.exoplayer.drm.MediaDrmCallback
import com.comcast.helio.api.player.PlayerComponents
import com.comcast.helio.source.CustomErrorHandlingPolicy
import java.util.UUID

class HelioDrmSessionManagerProvider internal constructor(
        private val drmConfig: DrmConfig,
        private val mediaDrmProvider: MediaDrmProvider,
        private val drmCallback: MediaDrmCallback,
        private val playerComponentFactory: PlayerComponents
) : DrmSessionManagerProvider {

    /**
     * Only the latest URI is remembered, so switching back and forth between two URIs rebuilds the
     * session manager each time; both fields are guarded by the synchronized get.
     */
    private var cachedUri: Uri? = null
    private var cachedDrmSessionManager: DrmSessionManager? = null

    private fun createSessionManager(drmSessionManager: DefaultDrmSessionManager): HelioDrmSessionManager {
        return HelioDrmSessionManager(drmSessionManager, mediaDrmProvider)
    }

    // Keeps one DRM session manager per content URI and builds a new one whenever the URI changes
    @Suppress("WeakerAccess")
    @Synchronized
    override fun get(mediaItem: MediaItem): DrmSessionManager {
        return mediaItem.localConfiguration?.uri?.let { uri ->
                if (Util.SDK_INT < 18) return DrmSessionManager.DRM_UNSUPPORTED
                if (!Util.areEqual(cachedUri, uri)) {
                    cachedUri = uri
                    cachedDrmSessionManager = if (drmConfig.useWrappedDrmSessionManager) {
                        createSessionManager(createDrmSessionManager())
                    } else {
                        createDrmSessionManager()
                    }
                }
                // Never null here: cachedUri starts null and uri is non-null, so the first call
                // always builds a session manager.
                cachedDrmSessionManager!!
            } ?: DrmSessionManager.DRM_UNSUPPORTED
    }

    // Track types that use DRM sessions for clear content; the listed devices get video only
    private val drmModes: IntArray
        get() = if (cl.i_2.a(30349) == Build.MANUFACTURER && (cl.i_2.a(30350) == Build.MODEL || cl.i_2.a(30351) == Build.MODEL || cl.i_2.a(30352) == Build.MODEL || cl.i_2.a(30353) == Build.MODEL)) {
            intArrayOf(C.TRACK_TYPE_VIDEO)
        } else {
            intArrayOf(
                    C.TRACK_TYPE_VIDEO,
                    C.TRACK_TYPE_AUDIO
            )
        }

    fun createDrmSessionManager(): DefaultDrmSessionManager = DefaultDrmSessionManager.Builder()
            .setUuidAndExoMediaDrmProvider(drmConfig.keySystem.uuid) { _: UUID -> mediaDrmProvider.acquire() }
            .setMultiSession(true)
            .setPlayClearSamplesWithoutKeys(true)
            .setUseDrmSessionsForClearContent(*drmModes)
            .setLoadErrorHandlingPolicy(
                    CustomErrorHandlingPolicy(playerComponentFactory)
            ).setSessionKeepaliveMs(300000L)
            .setKeyRequestParameters(drmConfig.optionalKeyRequestParameters)
            .build(drmCallback)
            .also {
                // With a stored key set id, playback uses that offline license.
                drmConfig.offlineLicenseKeySetId?.also { keySet ->
                    it.setMode(DefaultDrmSessionManager.MODE_PLAYBACK, keySet)
                }
            }

}
