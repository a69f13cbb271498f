package com.sky.core.player.addon.common.internal.util

/**
 * Converts Actual Index to Zero Based Index
 */

internal fun toZeroBasedIndex(actualIndex: Int): Int = actualIndex - 1
