/*
 * Subclassing Kodein's TypeReference captures AdBreakManager as a runtime generic type, serving as
 * a typed lookup key.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.playerEngine.playerBase

import com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager.AdBreakManager
import org.kodein.type.TypeReference

class AdBreakManagerToken : TypeReference<AdBreakManager>()
