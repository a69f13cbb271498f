/*
 * Declares a contract for reading received and transmitted byte and packet counts.
 */
package com.sky.core.player.sdk.debug.stats

interface DebugInfo {
    fun getRxBytes(): Long
    fun getTxBytes(): Long
    fun getRxPackets(): Long
    fun getTxPackets(): Long
}
