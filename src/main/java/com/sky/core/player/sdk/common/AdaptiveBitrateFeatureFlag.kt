package com.sky.core.player.sdk.common

import java.util.EnumSet

/**
 * Feature flags of the adaptive bitrate system. Each flag is a single bit of an [Int] bitmask.
 */
enum class AdaptiveBitrateFeatureFlag(val id: Int) {

    /**
     * Each id must be a distinct single bit. A shared or multi-bit id would make toBitmask and
     * addFlagsIn confuse flags.
     */
    VOD_PLAYBACK_RATE(1),

    DYNAMIC_BUFFER_SIZE(1 shl 1),

    DYNAMIC_LIVE_PLAYBACK_RATE(1 shl 2),

    PANIC_MODE(1 shl 3),

    DYNAMIC_BOOKMARK(1 shl 4),

    OPTIMISE_LIVE_BITRATE_SWITCHES(1 shl 5);

    companion object {
        /**
         * Returns an [EnumSet] containing all the flags.
         *
         * @return The All [AdaptiveBitrateFeatureFlag]s
         */
        fun allFlags(): EnumSet<AdaptiveBitrateFeatureFlag> =
            EnumSet.allOf(AdaptiveBitrateFeatureFlag::class.java).clone()

        /**
         * Converts an [EnumSet] of [AdaptiveBitrateFeatureFlag] to an [Int] bitmask.
         *
         * @return The [Int] bitmask of the receiver's flags.
         */
        fun EnumSet<AdaptiveBitrateFeatureFlag>.toBitmask(): Int {
            // An empty set yields 0, and a set with every flag yields 63.
            var bitmask = 0
            forEach {
                bitmask = bitmask or it.id
            }
            return bitmask
        }

        /**
         * Adds to the receiver [EnumSet] every [AdaptiveBitrateFeatureFlag] whose bit is set in
         * the passed in [value] (an [Int] representation of the bitmask). Any non-matching
         * entries will not be affected.
         *
         * @param value The [Int] bitmask value of the flags to add.
         */
        fun EnumSet<AdaptiveBitrateFeatureFlag>.addFlagsIn(value: Int) {
            // Bits that match no flag are ignored, so a value of 0 adds nothing. For example, 37
            // (1 + 4 + 32) adds VOD_PLAYBACK_RATE, DYNAMIC_LIVE_PLAYBACK_RATE and
            // OPTIMISE_LIVE_BITRATE_SWITCHES.
            allFlags().filter { (it.id and value) == it.id }.apply {
                this@addFlagsIn.addAll(this)
            }
        }

        /**
         * Returns an empty set of [AdaptiveBitrateFeatureFlag]s.
         *
         * @returns An empty set of [AdaptiveBitrateFeatureFlag]s.
         */
        fun emptyFlags(): EnumSet<AdaptiveBitrateFeatureFlag> =
            EnumSet.noneOf(AdaptiveBitrateFeatureFlag::class.java).clone()
    }
}
