/*
 * Adapts the older constructor shape onto `ProgrammeMetadata2`. Of the constructor arguments, only
 * `programmeName` is passed to the superclass; the others go null and are kept in overriding
 * properties here.
 */
package com.sky.core.player.addon.common.metadata

import java.util.Date

class ProgrammeMetadata(
    programmeId :String? = null,
    programmeUuid:String?= null,
    programmeStarted:Date? = null,
    currentContentSegmentEpochStartTimeInSeconds:Long? = null,
    channelName:String? = null,
    programmeName:String?= null,
) :
    ProgrammeMetadata2(null, null, null, null, programmeName) {
    /**
     * The constructor values are stored in these overrides, so the superclass receives null for
     * them.
     */
    override var programmeStarted: Date? = programmeStarted
    override var programmeUuid: String?= programmeUuid
    /**
     * The getter returns the inherited `identifier`, or "" when it is null.
     */
    var programmeIdentifier: String
        get() = identifier.orEmpty()
        set(value) {
            // Assigning here writes `programmeName`.
            programmeName = value
        }
    override var channelName: String?= channelName
    override var currentContentSegmentEpochStartTimeInSeconds: Long? =
        currentContentSegmentEpochStartTimeInSeconds
    override var programmeId: String?= programmeId
}
