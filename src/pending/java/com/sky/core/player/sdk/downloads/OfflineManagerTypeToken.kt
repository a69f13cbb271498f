package com.sky.core.player.sdk.downloads

import com.comcast.helio.offline.LicenseDao2
import org.kodein.type.n_2

/** Kodein type token for [LicenseDao2]. */
class OfflineManagerTypeToken: n_2<LicenseDao2>()
