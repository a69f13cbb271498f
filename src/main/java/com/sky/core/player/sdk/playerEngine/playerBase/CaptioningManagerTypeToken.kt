/*
 * Kodein type token that keeps the full CaptioningManager type at runtime, with visibility checks
 * suppressed.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.playerEngine.playerBase

import android.view.accessibility.CaptioningManager
import org.kodein.type.TypeReference

class CaptioningManagerTypeToken : TypeReference<CaptioningManager>()
