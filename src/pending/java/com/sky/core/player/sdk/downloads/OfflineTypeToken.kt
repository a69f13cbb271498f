package com.sky.core.player.sdk.downloads

import com.comcast.helio.offline.DownloadTracker
import org.kodein.type.n_2

/** Kodein type token for [DownloadTracker]. */
class OfflineTypeToken: n_2<DownloadTracker>()
