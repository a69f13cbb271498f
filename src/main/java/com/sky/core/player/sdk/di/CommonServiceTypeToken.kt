/*
 * Captures AudioTrackProvider as a Kodein TypeReference for use as a binding or lookup key.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.common.AudioTrackProvider
import org.kodein.type.TypeReference

internal class CommonServiceTypeToken : TypeReference<AudioTrackProvider>()
