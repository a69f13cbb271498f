/*
 * Flattens a map of slot parameters into one string-to-string map. A StringParameter is copied
 * under its own key. Each entry of a MapParameter is lifted to the top level, and any other
 * parameter kind is skipped. When two keys collide, the later put overwrites the earlier one.
 */
package com.sky.core.player.addon.common.playout

fun Map<String, VideoAdsConfigurationResponse.SlotParameter>.flattenNestedConfig(
                        shouldPrefixKeyForNestedObjects: Boolean): Map<String, String> =
    buildMap {
        this@flattenNestedConfig.forEach { slot ->
            (slot.value as? VideoAdsConfigurationResponse.SlotParameter.StringParameter)
                ?.let { put(slot.key, it.value)  }
                ?: (slot.value as? VideoAdsConfigurationResponse.SlotParameter.MapParameter)
                    ?.let { configuration ->
                        configuration.value.forEach { entry ->
                            val key =
                                entry.key.let {
                                    // With prefixing on, slot "a" holding {"b" to "c"} yields
                                    // "a_b" to "c"; with it off, it yields "b" to "c", which can
                                    // clash with another slot's keys.
                                    if (!shouldPrefixKeyForNestedObjects) it
                                    else "${slot.key}_$it"
                                }

                            put(key, entry.value)
                        }
                    }
        }
    }
