package com.sky.core.player.addon.common.metadata

/**
 * Represents a flexible String wrapper.
 *
 * [value] The value hold by this object.
 */
data class ValueWrapper(val value: String? = null)
