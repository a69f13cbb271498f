/*
 * Captures HighQualityBiasAudioTrackFilter as a Kodein TypeReference so the injector can key
 * bindings by that type.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.common.HighQualityBiasAudioTrackFilter
import org.kodein.type.TypeReference

internal class AudioTrackFilterTypeToken : TypeReference<HighQualityBiasAudioTrackFilter>()
