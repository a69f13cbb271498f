package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.downloads.DownloadEventStream
import org.kodein.type.n_2

/**
 * Records DownloadEventStream as the supertype argument, kept past erasure.
 */
class DownloadTypeToken: n_2<DownloadEventStream>()
