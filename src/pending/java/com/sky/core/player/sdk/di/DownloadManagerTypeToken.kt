package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.downloads.DownloadManager
import org.kodein.type.n_2

/**
 * Records DownloadManager as the supertype argument so it survives erasure.
 */
class DownloadManagerTypeToken: n_2<DownloadManager>()
