/*
 * Another MediaDrmCapabilities token with the same type argument as DrmHelperTypeToken.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.util.MediaDrmCapabilities
import org.kodein.type.TypeReference

class DrmHelperTypeTokenAlt: TypeReference<MediaDrmCapabilities>()
