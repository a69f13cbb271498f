package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.util.MediaDrmCapabilities
import org.kodein.type.n_2

/**
 * Records MediaDrmCapabilities as the key type of the provider binding.
 */
class DrmHelperTypeToken: n_2<MediaDrmCapabilities>()
