/*
 * Captures BoundedBuffer<AddonResult> as a Kodein TypeReference subclass, so the AddonResult
 * element type is kept.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonResult
import com.sky.core.player.addon.common.util.BoundedBuffer
import org.kodein.type.TypeReference

class BoundedBufferAddonResultToken : TypeReference<BoundedBuffer<AddonResult>>()
