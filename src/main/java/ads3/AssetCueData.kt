package ads3

import media.scte35.CueTag

/**
 * Data class representing asset cue information.
 *
 * @property assetId Identifier of the asset
 * @property durationInSeconds Duration of the asset in seconds
 * @property midRollAdCount Mid-roll ad count of the asset
 * @property podBustersCueData Optional pod busters cue data
 */
data class AssetCueData(
    val assetId: String,
    val durationInSeconds: String,
    val midRollAdCount: String,
    val podBustersCueData: CueTag?
)
