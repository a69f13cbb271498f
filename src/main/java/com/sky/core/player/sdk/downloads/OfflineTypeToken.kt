@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.downloads

import com.comcast.helio.offline.DownloadTracker
import org.kodein.type.TypeReference

/** Kodein type token for [DownloadTracker]. */
class OfflineTypeToken: TypeReference<DownloadTracker>()
