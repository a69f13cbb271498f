/*
 * Adds programme identifiers, start times and a name to asset metadata. It reports contentId as
 * the identifier and updates sourceKey each time a channel name is assigned.
 */
package com.sky.core.player.addon.common.metadata

import java.util.Date
import strings.StringDecoder

open class ProgrammeMetadata2(
    open var programmeId: String? = null,
    open var programmeUuid: String? = null,
    open var programmeStarted: Date? = null,
    open var currentContentSegmentEpochStartTimeInSeconds: Long? = null,
    var programmeName: String? = null
) : AssetMetadata() {

    /**
     * Read from contentId on every access, so it follows later changes to contentId.
     */
    override val identifier: String?
        get() = contentId

     /**
      * Only assignment touches sourceKey; reading returns the parent's value unchanged.
      */
     override var channelName: String?
        get() = super.channelName
        set(value) {
            super.channelName = value
            // Falls back to a fixed key when no channel name is set.
            this.sourceKey = value ?: StringDecoder.decode(14800)
        }
}
