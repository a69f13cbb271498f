/*
 * Captures timing.TimeRange as a Kodein TypeReference for type-keyed DI bindings.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import org.kodein.type.TypeReference
import timing.TimeRange

internal class PlayerEventTypeToken : TypeReference<TimeRange>()
