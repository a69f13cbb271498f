package com.comcast.helio.api.player.trackselection

import androidx.media3.common.Format
import androidx.media3.common.TrackGroup

/**
 * Interface to provide the decision logic to set a specific bitrate
 */
interface BitrateSelector {

    /**
     * Return the index of the selected bitrate in [bitrates]
     */
    fun selectBitrate(bitrates: List<Int>): Int

    /**
     * Return the Format to select from the TrackGroup [trackGroup]
     */
    fun createTrackSelection(trackGroup: TrackGroup): Format
}
