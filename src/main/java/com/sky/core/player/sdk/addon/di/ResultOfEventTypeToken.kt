/*
 * Kodein type reference that keeps the BoundedBuffer<AddonResult> type argument, which a plain
 * class literal would erase.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.addon.di

import com.sky.core.player.addon.common.AddonResult
import com.sky.core.player.addon.common.util.BoundedBuffer
import org.kodein.type.TypeReference

class ResultOfEventTypeToken : TypeReference<BoundedBuffer<AddonResult>>()
