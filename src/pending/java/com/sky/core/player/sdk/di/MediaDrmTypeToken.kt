package com.sky.core.player.sdk.di

import android.media.MediaDrm
import org.kodein.type.n_2

/**
 * Records MediaDrm as the supertype argument so it survives erasure.
 */
class MediaDrmTypeToken: n_2<MediaDrm>()
