/*
 * Immutable data class holding one SCTE-35 splice event, typed by SpliceCommandType, where
 * nullable fields mark values that may be absent.
 */
package media.scte35

import com.sky.core.player.addon.common.metadata.MetadataValue

/**
 * spliceTimeAndAdjustment may be null, and so may either side of its pair.
 */
public data class SpliceEvent(
    val placementPosition: Long,
    val duration: Long,
    val hasElapsedProgress: Boolean,
    val id: Long,
    val cue: String,
    val segmentationType: Byte?, // Optional field
    val assetId: String?,         // Optional field
    val adBreakNumber: Int?,      // Optional field
    val isValid: Boolean,
    val messageType: SpliceCommandType,
    val spliceTimeAndAdjustment: Pair<Long?, Long?>?, // Optional field
    val scte35AdvertData: MetadataValue?                 // Optional field
)
