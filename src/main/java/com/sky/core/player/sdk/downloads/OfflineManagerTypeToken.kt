@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.downloads

import com.comcast.helio.offline.LicenseDao2
import org.kodein.type.TypeReference

/** Kodein type token for [LicenseDao2]. */
class OfflineManagerTypeToken: TypeReference<LicenseDao2>()
