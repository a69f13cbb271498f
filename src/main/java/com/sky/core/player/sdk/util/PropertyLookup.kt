package com.sky.core.player.sdk.util

/**
 * Interface for looking up property values by key.
 */
interface PropertyLookup {
    /**
     * Gets a property value.
     *
     * @param key The property key to look up.
     * @return The property value, or null if not found.
     */
    fun get(key: String): String?
}
