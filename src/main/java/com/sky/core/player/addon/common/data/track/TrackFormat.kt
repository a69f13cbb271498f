package com.sky.core.player.addon.common.data.track

/**
 * Interface representing a format/codec with a string description
 */
interface TrackFormat {
    /**
     * Lets TrackMetadata.toMap read a description from either audio or subtitle formats.
     */
    val description: String
}
