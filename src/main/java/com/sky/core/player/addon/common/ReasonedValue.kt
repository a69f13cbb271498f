package com.sky.core.player.addon.common

/**
 * Pairs a value with the reason given for it.
 *
 * @property value The value.
 * @property reason The reason for the value.
 */
data class ReasonedValue(
    val value: String,
    val reason: String
)
