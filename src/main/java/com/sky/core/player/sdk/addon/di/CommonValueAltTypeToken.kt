/*
 * Keeps BoundedBuffer<TrackingEvent> as a Kodein type token, so the TrackingEvent argument
 * survives generic erasure at runtime.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.addon.di

import com.sky.core.player.addon.common.util.BoundedBuffer
import ralnetix.TrackingEvent
import org.kodein.type.TypeReference

internal object CommonValueAltTypeToken : TypeReference<BoundedBuffer<TrackingEvent>>()
