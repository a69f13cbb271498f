/*
 * Captures the nullable SeekController type at runtime through Kodein's TypeReference, so the
 * nullability is part of the key.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.playerEngine.playerBase

import com.sky.core.player.sdk.playerEngine.playerBase.seek.SeekController
import org.kodein.type.TypeReference

class SeekControllerToken : TypeReference<SeekController?>()
