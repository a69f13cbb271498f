/*
 * Holds a position in milliseconds as a Long, and equality compares that value.
 */
package com.welravel.skystore.ui.plugins.videoplayercvsdk.fluttersync

data class PositionMs(val value: Long)
