/*
 * Kodein type token for MediaDrmCapabilities, recorded in its TypeReference superclass so the type
 * survives erasure.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.util.MediaDrmCapabilities
import org.kodein.type.TypeReference

class DrmHelperTypeToken: TypeReference<MediaDrmCapabilities>()
