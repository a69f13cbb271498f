/*
 * Per-scheme helpers that read and write string properties on a MediaDrm through
 * MediaDrmProperties, and map each scheme to its media3 UUID. ensureSecurityLevel and
 * ensureHdcpLevel first ask isSecurityLevelSet or isHdcpLevelSet, and write a property only when
 * that check returns false, so a value already in place is not written again. Each when over
 * DrmScheme is exhaustive, so adding a scheme makes every helper handle it.
 */
package com.comcast.helio.drm

import androidx.media3.common.C
import java.util.UUID

internal fun DrmScheme.ensureSecurityLevel(wrapper: MediaDrmProperties) {
    if (!isSecurityLevelSet(wrapper)){
        val propertyName = cl.i_2.a(30402)
        val stringProperty =
            when (this) {
                DrmScheme.Widevine -> cl.i_2.a(30404)
                DrmScheme.PlayReady -> cl.i_2.a(30403)
            }
        wrapper.setProperty(propertyName, stringProperty)
    }
}

internal fun DrmScheme.ensureHdcpLevel(wrapper: MediaDrmProperties) {
    // The value written is chosen per scheme, after the check above reports the level as not set.
    if (!isHdcpLevelSet(wrapper)) {
        val propertyName = cl.i_2.a(30407)
        val value =
            when (this) {
                DrmScheme.Widevine -> cl.i_2.a(30409)
                DrmScheme.PlayReady -> cl.i_2.a(30408)
            }
        wrapper.setProperty(propertyName, value)
    }
}

internal val DrmScheme.hdcpLevelProperty: String
    get() = when (this) {
        // Both schemes share one property name here, and in the two getters below.
        DrmScheme.Widevine,
        DrmScheme.PlayReady -> cl.i_2.a(30411)
    }

internal val DrmScheme.maxHdcpLevelProperty: String
    get() = when (this) {
        DrmScheme.Widevine,
        DrmScheme.PlayReady -> cl.i_2.a(30413)
    }

internal val DrmScheme.securityLevelProperty: String
    get() = when (this) {
        DrmScheme.Widevine,
        DrmScheme.PlayReady -> cl.i_2.a(30415)
    }

/**
 * DrmScheme.fromUuid compares against these two UUIDs to map a UUID back to a scheme.
 */
internal val DrmScheme.uuid: UUID
    get() = when (this) {
        DrmScheme.Widevine -> C.WIDEVINE_UUID
        DrmScheme.PlayReady -> C.PLAYREADY_UUID
    }

internal fun DrmScheme.isSecurityLevelSet(wrapper: MediaDrmProperties): Boolean {
    val propertyName = cl.i_2.a(30421)
    return when (this) {
        // A null from getProperty never equals the expected string, so a missing property counts
        // as not set.
        DrmScheme.Widevine -> wrapper.getProperty(propertyName) == cl.i_2.a(30423)
        DrmScheme.PlayReady -> wrapper.getProperty(propertyName) == cl.i_2.a(30422)
    }
}

internal fun DrmScheme.isHdcpLevelSet(wrapper: MediaDrmProperties): Boolean {
    val propertyName = cl.i_2.a(30426)
    return when (this) {
        // Same null rule as isSecurityLevelSet: a missing property means ensureHdcpLevel will
        // write it.
        DrmScheme.Widevine -> wrapper.getProperty(propertyName) == cl.i_2.a(30428)
        DrmScheme.PlayReady -> wrapper.getProperty(propertyName) == cl.i_2.a(30427)
    }
}
