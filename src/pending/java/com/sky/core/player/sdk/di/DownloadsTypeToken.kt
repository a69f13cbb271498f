package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.downloads.DownloadEventManagerImpl
import org.kodein.type.n_2

/**
 * Records DownloadEventManagerImpl as the supertype argument, kept past erasure.
 */
class DownloadsTypeToken: n_2<DownloadEventManagerImpl>()
