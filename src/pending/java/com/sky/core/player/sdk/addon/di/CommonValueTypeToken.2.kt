/*
 * Kodein type token keeping the BoundedBuffer<TrackingEvent> generic type at runtime.
 */
package com.sky.core.player.sdk.addon.di

import com.sky.core.player.addon.common.util.BoundedBuffer
import ralnetix.TrackingEvent
import org.kodein.type.TypeReference

internal object CommonValueTypeToken : TypeReference<BoundedBuffer<TrackingEvent>>()
