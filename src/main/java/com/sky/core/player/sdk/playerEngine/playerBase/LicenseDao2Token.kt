/*
 * Captures the nullable LicenseDao2 type at runtime through Kodein's TypeReference, so the
 * nullability is part of the key.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.playerEngine.playerBase

import com.comcast.helio.offline.LicenseDao2
import org.kodein.type.TypeReference

class LicenseDao2Token : TypeReference<LicenseDao2?>()
