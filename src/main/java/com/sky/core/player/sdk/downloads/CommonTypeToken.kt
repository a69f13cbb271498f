/*
 * Super type token that lets Kodein bind or look up AudioTrackProvider by its runtime type.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.downloads

import com.sky.core.player.sdk.common.AudioTrackProvider
import org.kodein.type.TypeReference

class CommonTypeToken : TypeReference<AudioTrackProvider>()
